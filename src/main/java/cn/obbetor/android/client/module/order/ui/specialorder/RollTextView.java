/*
 * TextView that reports itself focused at all times, so behaviour gated on focus, such as a
 * marquee started by ellipsize, keeps running while another view holds focus.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RollTextView extends TextView {

    public RollTextView(Context context) {
        super(context);
    }

    public RollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Always report focus so the text keeps rolling
    @Override
    public boolean isFocused() {
        return true;
    }
}
