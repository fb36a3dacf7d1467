/*
 * Displays one line of text in the order form's top area, preset at construction to the
 * daijiao_text string and replaceable through setText.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

/**
 * 下单输入好友手机号
 */
@ViewMapping(R.layout.submit_top_layout)
public class InputFriendPhoneView extends FrameLayout {

    @ViewMapping(R.id.tv_text)
    private TextView textView;

    public InputFriendPhoneView(@NonNull Context context) {
        this(context, null);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public InputFriendPhoneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        addView(ViewMapUtil.map(this));

        // Placed after the mapping call because textView is read here.
        this.setText(context.getResources().getString(R.string.daijiao_text));
    }
}
