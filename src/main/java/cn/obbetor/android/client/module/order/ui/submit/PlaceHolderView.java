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

/**
 * Empty-state view with an icon and one action button that forwards clicks to an optional
 * OnActionListener.
 */
public class PlaceHolderView extends FrameLayout implements View.OnClickListener {
    private ImageView iconView;
    private Button actionButton;

    public interface OnActionListener {
        void onAction();
    }

    public void setListener(OnActionListener paramActionListener) {
        this.listener = paramActionListener;
    }

    public OnActionListener listener;

    public PlaceHolderView(@NonNull Context paramContext) {
        this(paramContext, null);
    }

    public PlaceHolderView(@NonNull Context paramContext, @Nullable AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        initView(paramContext);
    }

    public void initView(Context paramContext) {
        // Inflating with this as root attaches the layout directly to this FrameLayout, so no
        // extra addView is needed.
        View localView = LayoutInflater.from(paramContext).inflate(R.layout.view_placeholder, this);
        this.iconView = ((ImageView) localView.findViewById(R.id.icon_placeholder));
        this.actionButton = ((Button) localView.findViewById(R.id.btn_placeholder));
        this.actionButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View paramView) {
        // Only the placeholder button is registered here, so other ids fall through to the default
        // and are ignored.
        switch (paramView.getId()) {
            default:
                return;
            case R.id.btn_placeholder:

                // Without a listener the click is dropped silently.
                if (this.listener != null) {
                    this.listener.onAction();
                }
                return;
        }
    }


    public void setButtonText(String title) {
        actionButton.setText(title);
    }

    public void setIcon(int id) {
        iconView.setImageResource(id);
    }


}
