/*
 * Marker interface with no members, bounding the view types that presenters attach to.
 */
package cn.obbetor.android.client.module.mvp;

public interface MvpView {
}
