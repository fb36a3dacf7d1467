/*
 * Shows a placeholder made of an icon and an action button, inflated into this FrameLayout when
 * the view is built. A tap on the button is forwarded to the optional OnActionListener. Callers
 * change the button text and the icon image through the two setters.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.obbetor.android.client.R;

public class PlaceHolderView extends FrameLayout implements View.OnClickListener {
    private ImageView iconView;
    private Button actionButton;

    public interface OnActionListener {
        void onAction();
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Public and also set through setListener; while it is null, button taps are ignored.
     */
    public OnActionListener listener;

    public PlaceHolderView(@NonNull Context context) {
        this(context, null);
    }

    public PlaceHolderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        // Because this view is passed as the root, the layout is attached to it and the returned
        // view is this view itself, so the lookups below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_placeholder, this);
        this.iconView = ((ImageView) view.findViewById(R.id.icon_placeholder));
        this.actionButton = ((Button) view.findViewById(R.id.btn_placeholder));
        this.actionButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the placeholder button is registered with this listener; any other id falls into
        // default and does nothing.
        switch (v.getId()) {
            default:
                return;
            case R.id.btn_placeholder:

                if (this.listener != null) {
                    this.listener.onAction();
                }
                return;
        }
    }


    public void setButtonText(String title) {
        actionButton.setText(title);
    }

    /**
     * The argument is a drawable resource id passed straight to setImageResource.
     */
    public void setIcon(int id) {
        iconView.setImageResource(id);
    }


}
