/*
 * A progress dialog whose show overloads set the message and cancelability before showing; the
 * one-argument form leaves it cancelable by the user.
 */
package cn.obbetor.android.client.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The waiting dialog screens show while a request runs.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public void show(String message) {
        show(message, true);
    }

    public void show(String message, boolean cancelable) {
        setMessage(message);
        setCancelable(cancelable);
        show();
    }
}
