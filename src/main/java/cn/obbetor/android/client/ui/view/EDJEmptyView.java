/*
 * Shows an empty-state placeholder made of an icon, a message, a refresh button and an optional
 * jump link, inflated from view_edj_empty_view. In parseAttributes, the un-namespaced XML
 * attributes image, background, title, textColor, refreshable, jumpable and jumpName set the first
 * look. The setters and showNetworkError change it later. Clicks go to the Listener as onRefresh
 * or onJump, and a jump click is dropped when ScreenUtil.isFastClick returns true.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.ScreenUtil;

public class EDJEmptyView extends LinearLayout {
	 private ImageView iconView;
	private TextView jumpView;
	private TextView messageView;
	private Button refreshButton;
	private String message;
	private int textColor = 0;

	 /**
	  * Kept for the dp conversion in setIconMargin.
	  */
	 private Context context;
     private Listener listener;
     /**
      * Callbacks for the two buttons; with no listener set, clicks do nothing.
      */
     public interface Listener {
        void onRefresh();
		void onJump();
     }

     public EDJEmptyView(Context context) {
        this(context, null);
     }

     public EDJEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.view_edj_empty_view, this, true);
		iconView = findViewById(R.id.img_empty_icon);
		messageView = findViewById(R.id.tv_empty_title);
		refreshButton = findViewById(R.id.btn_refresh);
		// The refresh click has no fast-click check, unlike the jump click.
		refreshButton.setOnClickListener(v -> onRefreshClicked());

		 jumpView = findViewById(R.id.id_btn_jump);
		jumpView.setOnClickListener(v -> {
			if(ScreenUtil.isFastClick()){
				return;
			}
			onJumpClicked();
		});
		this.context = context;
		if(attrs!=null) {
			parseAttributes(context, attrs);
		}

     }

     public void setListener(Listener l) {
        this.listener = l;
     }

     /**
      * -1 hides the icon. Any other value sets the image but does not make a hidden icon visible
      * again.
      */
     public void setIcon(int res) {
        if(res == -1){
			iconView.setVisibility(View.GONE);
		}else{
            iconView.setImageResource(res);
		}

     }

     /**
      * Unlike setTitle, this also updates the stored message.
      */
     public void setMessage(String message) {
        this.message = message;
        messageView.setText(message);
     }

     private void parseAttributes(Context context, AttributeSet attrs) {
        int image = attrs.getAttributeResourceValue(null, "image", 0);
        int background = attrs.getAttributeResourceValue(null, "background", 0);
        if (background != 0) {
            setBackgroundResource(background);
        }

		// A string resource wins over literal text.
		int res = attrs.getAttributeResourceValue(null, "title", 0);
		if (res != 0) {
			this.message = context.getString(res);
		} else {
			this.message = attrs.getAttributeValue(null, "title");
		}

		res = attrs.getAttributeResourceValue(null, "textColor", 0);
		if (res != 0) {
			this.textColor = context.getResources().getColor(res);
		} else {
			String color = attrs.getAttributeValue(null, "textColor");
			if (!TextUtils.isEmpty(color)) {
				if (color.matches("^#[0-9A-Fa-f]+$")) {
					color = color.substring(1);
					// Example: "#333333" parses to 0x333333 and becomes 0xFF333333.
					this.textColor = (int) Long.parseLong(color, 16);
					// six hex digits carry no alpha, so make the color opaque
					if (color.length() == 6) {
						this.textColor += 0xFF000000;
					}
				}
			}
		}

		boolean refreshable = attrs.getAttributeBooleanValue(null, "refreshable", false);

		// Falls back to c666 when no color was given or it parsed to 0, as "#00000000" does.
		if (textColor == 0) {
			textColor = context.getResources().getColor(R.color.c666);
		}

		if (textColor != 0) {
			messageView.setTextColor(textColor);
		}
		if (image != 0) {
			iconView.setImageResource(image);
		}
		if (!TextUtils.isEmpty(message)) {
			messageView.setText(message);
		}
		// Example: refreshable true with jumpable true and a non-empty jumpName shows only the
		// jump link, because the jump branch hides the refresh button afterwards.
		refreshButton.setVisibility(refreshable ? View.VISIBLE : View.GONE);

		 boolean jumpable = attrs.getAttributeBooleanValue(null, "jumpable", false);

		 String jumpName = attrs.getAttributeValue(null, "jumpName");
		 if(!TextUtils.isEmpty(jumpName)&&jumpable){
			 jumpView.setVisibility(View.VISIBLE);
			 jumpView.setText(jumpName);
			 refreshButton.setVisibility(View.GONE);
		 }else{
			 jumpView.setVisibility(View.GONE);
		 }

     }



     private void onRefreshClicked() {
        if (this.listener != null) {
            this.listener.onRefresh();
        }
     }

	 private void onJumpClicked() {
		 if (this.listener != null) {
			 this.listener.onJump();
		 }
	 }


	/**
	 * Only the text and image change; button visibility and a hidden icon stay as they were.
	 */
	public void showNetworkError(){
		messageView.setText(this.getContext().getResources().getString(R.string.network_error_emptyview));
    	iconView.setImageResource(R.drawable.placeholder_server_error);
	}

	public void setTitle(String title) {
		messageView.setText(title);
	}

	public void setIconMargin(int margin) {
		// The icon's parent must be a ConstraintLayout for this cast. The margin is in dp, so 20
		// at density 2 becomes 40 px.
		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)iconView.getLayoutParams();
		params.topMargin = DensityUtils.dpToPx(context, margin);
		iconView.setLayoutParams(params);
	}



}
