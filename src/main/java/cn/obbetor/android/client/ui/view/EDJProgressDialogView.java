/*
 * Linear layout that inflates view_edj_progress_dialog and shows a message in its tv_title text
 * view. The text is set through setMessage.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;

public class EDJProgressDialogView extends LinearLayout {
    private String message;
    private TextView titleView;

    public EDJProgressDialogView(Context context) {
        this(context, null);
    }

    public EDJProgressDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edj_progress_dialog, this, true);

        // titleView is looked up once here. setMessage relies on it being set already, which the
        // constructor guarantees.
        titleView = (TextView) findViewById(R.id.tv_title);

        if(!TextUtils.isEmpty(message)){
            titleView.setText(message);
        }
    }

    public void setMessage(String message){
        // The message is stored and also written straight to the title, so a later call replaces
        // the text shown.
        this.message = message;
        titleView.setText(message);
    }
}
