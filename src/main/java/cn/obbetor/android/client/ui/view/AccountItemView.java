/*
 * Wraps a centred TextView used as one tab. setSelected keeps the view's selected state and its
 * text colour in step, and the layout params give every tab an equal share of a horizontal
 * LinearLayout.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;

/**
 * One tab of a row of equal tabs: its title, highlighted while selected.
 */
public class AccountItemView {

    private final Context context;
    private final TextView view;

    public AccountItemView(Context context, String title) {
        this.context = context;
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(title);
        // Starts unselected, so the text colour is set before the tab is first shown.
        setSelected(false);
    }

    /** Equal share of the row's width, full height. */
    public static LinearLayout.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    public View getView() {
        return view;
    }

    public void setSelected(boolean selected) {
        view.setSelected(selected);
        // The colour resource is resolved on each call, which is the only use of the stored
        // context.
        view.setTextColor(context.getResources().getColor(selected ? R.color.color_09a6ed : R.color.c333));
    }

    public void setClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}
