/*
 * Builds a button from an icon and a title inflated from view_edj_button_with_icon.
 * parseAttributes reads the un-namespaced XML attributes icon, background, title and textColor,
 * with btn_blue and white as defaults. The setters change the same parts later, and setEnabled
 * passes the state down to both children. The icon is capped at 20dp in each direction.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.client.R;

public class EDJButtonWithIcon extends LinearLayout {
	private int iconRes;
	
	private int backgroundRes;
	
	private ImageView iconView;
	
	private TextView titleView;
	
	private String title;
	
	private int textColor = 0;
	
	private ColorStateList textColorStateList;
	
	public EDJButtonWithIcon(Context context) {
		this(context, null);
	}
	
	public EDJButtonWithIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.view_edj_button_with_icon, this, true);
		iconView = findViewById(R.id.imagebutton_image);
		titleView = findViewById(R.id.imagebutton_text);
		
		if (attrs != null) {
			parseAttributes(context, attrs);
		}
	}
	
	/**
	 * Shows the icon even when parsing hid it for a missing icon attribute, and reapplies the 20dp
	 * cap.
	 */
	public void setIconRes(int res) {
		this.iconRes = res;
		iconView.setImageResource(res);
		iconView.setVisibility(View.VISIBLE);
		iconView.setMaxHeight(DensityUtils.dpToPx(getContext(), 20.0F));
		iconView.setMaxWidth(DensityUtils.dpToPx(getContext(), 20.0F));
	}

	public void setBackgroundRes(int res) {
		this.backgroundRes = res;
		setBackgroundResource(res);
	}

	/**
	 * Only the shown text changes; the title field keeps the parsed value.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTextColor(int textColor){ titleView.setTextColor(textColor);}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		titleView.setEnabled(enabled);
		iconView.setEnabled(enabled);
	}
	
	private void parseAttributes(Context context, AttributeSet attrs) {
		// Attributes are read with a null namespace, so they must be written without a prefix in
		// the layout XML.
		this.iconRes = attrs.getAttributeResourceValue(null, "icon", 0);
		this.backgroundRes = attrs.getAttributeResourceValue(null, "background", 0);
		if (backgroundRes == 0) {
			backgroundRes = R.drawable.btn_blue;
		}
		// A title given as a string resource wins; otherwise the literal attribute text is used,
		// which may be null.
		int res = attrs.getAttributeResourceValue(null, "title", 0);
		if (res != 0) {
			this.title = context.getString(res);
		} else {
			this.title = attrs.getAttributeValue(null, "title");
		}
		res = attrs.getAttributeResourceValue(null, "textColor", 0);
		if (res != 0) {
			this.textColor = context.getResources().getColor(res);
			// When a resource is given, its color state list is kept too and applied after the
			// plain color, so the state list wins.
			this.textColorStateList = context.getResources().getColorStateList(res);
		} else {
			String color = attrs.getAttributeValue(null, "textColor");
			if (!TextUtils.isEmpty(color)) {
				if (color.matches("^#[0-9A-Fa-f]+$")) {
					color = color.substring(1);
					// Example: "#FF8800" becomes 0xFF8800 and then 0xFFFF8800. An eight-digit
					// value such as "#80FF8800" keeps its own alpha through the long-to-int cast.
					// Values that are not '#' followed by hex digits are ignored.
					this.textColor = (int) Long.parseLong(color, 16);
					// six hex digits carry no alpha, so make the color opaque
					if (color.length() == 6) {
						this.textColor += 0xFF000000;
					}
				}
			}
		}
		// A parsed value of 0, such as "#00000000", is also replaced by white.
		if (textColor == 0) {
			textColor = context.getResources().getColor(R.color.white);
		}
		setBackgroundResource(backgroundRes);

		if (textColor != 0) {
			titleView.setTextColor(textColor);
		}
		if (textColorStateList != null) {
			titleView.setTextColor(textColorStateList);
		}
		// Without an icon attribute, the icon stays hidden until setIconRes shows it.
		if (iconRes != 0) {
			iconView.setImageResource(iconRes);
		} else {
			iconView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		iconView.setMaxHeight(DensityUtils.dpToPx(getContext(), 20.0F));
		iconView.setMaxWidth(DensityUtils.dpToPx(getContext(), 20.0F));
	}

}
