/*
 * Empty abstract subtype of ControllerCallback that adds no members of its own.
 */
package cn.obbetor.android.client.share;

import cn.obbetor.android.base.controller.ControllerCallback;

public abstract class BaseControllerCallback<T> extends ControllerCallback<T> {
}
