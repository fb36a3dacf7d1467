/*
 * Shows a waiting dialog over a frame layout for views that load their own data. The dialog is
 * made on the first showLoading call and reused after that, so showLoading, isLoading and
 * hideLoading all work on the same one. isLoading reports false until the dialog has been made and
 * while it is not showing.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.obbetor.android.client.util.LoadingDialog;

/**
 * Base of the views that load their own data: they show a waiting dialog while they load.
 */
public class BaseView extends FrameLayout {

    /**
     * Holds the same context as mContext, both set from the constructor argument.
     */
    protected Context context;
    protected Context mContext;

    private LoadingDialog loadingDialog;

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.mContext = context;
    }

    public void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        // A second call while the dialog is already up hands the new message to the same dialog
        // instead of opening another one.
        loadingDialog.show(message);
    }

    public boolean isLoading() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public void hideLoading() {
        // Hiding before any showLoading call does nothing, because no dialog exists yet.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
