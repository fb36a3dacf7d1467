/*
 * Holds a weakly referenced view between attachView and detachView, so subclasses reach the view
 * only through getView, which returns null once it is detached or collected.
 */
package cn.obbetor.android.client.module.mvp;

import java.lang.ref.WeakReference;

public class Presenter<T> {
    protected WeakReference<T> viewRef;

    public void attachView(T view) {
        viewRef = new WeakReference<>(view);
    }

    protected T getView() {
        if (isViewAttached()) {
            return viewRef.get();
        } else {
            return null;
        }
    }

    public boolean isViewAttached(){
        return viewRef != null && viewRef.get() != null;
    }

    /**
     * Calling it again after detaching does nothing.
     */
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }
}
