/*
 * Builds a keyboard-like grid of plate prefix keys from a map of text to city id, nine cells per
 * row. The last row ends with a key that hides the whole view. Each key carries its text and id as
 * view tags and gets the listener held at build time, so setItemClickListener must be called
 * before showCities.
 */
package cn.obbetor.android.client.module.weizhang;

import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.client.R;

import java.util.Map;

/**
 * 车牌前缀汉字
 */
public class ChepaiCityView extends LinearLayout {
	private OnClickListener itemClickListener;

	public ChepaiCityView(Context context) {
		super(context);
	}

	public void setItemClickListener(OnClickListener l) {
		this.itemClickListener = l;
	}

	public ChepaiCityView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("UnnecessaryLocalVariable")
	public void showCities(Map<String, Integer> cites) {
		// A null or empty map leaves the previous keys in place instead of clearing them.
		if (cites == null || cites.size() == 0) {
			return;
		}

		// 先清除之前视图
		removeAllViews();

		// 每个item水平间距
		final int marginh = DensityUtils.dpToPx(getContext(), 4);
		// 每个item水平间距
		final int marginv = DensityUtils.dpToPx(getContext(), 4);
		// 每个item上下间距
		final int paddingTD = DensityUtils.dpToPx(getContext(), 8);
		// 每个item上下间距
		final int paddingBottom = DensityUtils.dpToPx(getContext(), 8);

		int i = 0;
		LinearLayout line = null;
		// Keys follow the map's iteration order; with the HashMap that WeizhangActivity passes,
		// that order is not sorted.
		for (String text : cites.keySet()) {

			// Every ninth key starts a new row, and its weightSum of 9 gives each weight-1 key one
			// ninth of the width.
			if (i % 9 == 0) {
				line = new LinearLayout(getContext());
				line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				line.setOrientation(LinearLayout.HORIZONTAL);
				line.setPadding(0, paddingTD, 0, paddingBottom);
				line.setWeightSum(9);
				addView(line);
			}

			TextView tv = new TextView(getContext());
			LayoutParams lp = (LayoutParams) tv.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
			}
			lp.width = 0;
			lp.weight = 1f;
			lp.gravity = Gravity.CENTER;
			lp.setMargins(marginh, 0, marginv, 0);
			tv.setLayoutParams(lp);
			tv.setTag(text);
			// The plain tag holds the displayed text and the keyed tag holds the city id; click
			// listeners read both back from the clicked view.
			tv.setTag(R.id.id_weizhang_chepai_cityid, cites.get(text));
			tv.setText(text);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, paddingTD, 0, paddingBottom);
			tv.setBackgroundResource(R.drawable.icon_key);
			if (itemClickListener != null) {
				tv.setOnClickListener(itemClickListener);
			}

			line.addView(tv);
			i++;
		}

		// 剩余的空格数
		int remain = 9 - (i % 9);
		// remain is 9 minus i % 9, so it lies between 1 and 9; for example, 30 keys leave 3 on the
		// last row and remain is 6.
		if (remain < 0) {
			return;
		}

		// With remain 6, the spacer takes weight 4 and the close key weight 2, so 3 + 4 + 2 fills
		// the nine-unit row. With remain 2 or less, no spacer is added.
		if (remain > 2) {
			// 占位块
			TextView tv = new TextView(getContext());
			LayoutParams lp = (LayoutParams) tv.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
			}
			lp.width = 0;
			lp.weight = remain - 2;
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.setMargins((int) (marginh * lp.weight), 0, (int) (marginv * lp.weight), 0);
			tv.setLayoutParams(lp);
			line.addView(tv);
		}

		// 点击后隐藏本视图的按钮块
		{
			TextView tv = new TextView(getContext());
			LayoutParams lp = (LayoutParams) tv.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
			}
			lp.width = 0;
			// The close key takes at most two units and shrinks to one when only one unit is left
			// on the row.
			lp.weight = remain <= 2 ? remain : 2;
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.setMargins(0, 0, marginv * 2, 0);
			tv.setLayoutParams(lp);
			tv.setText("");
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, paddingTD, 0, paddingBottom);
			tv.setBackgroundResource(R.drawable.rectangle_blue_2dp_corner_bg);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChepaiCityView.this.setVisibility(GONE);
				}
			});
			line.addView(tv);
		}
	}
}
