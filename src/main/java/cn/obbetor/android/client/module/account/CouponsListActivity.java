/*
 * Shows the coupon list full-screen under the title bar. onCreate sets an empty root layout and
 * adds a CouponsListView to it, onResume reloads the list, and destroying the screen marks the
 * coupon manager for a refresh.
 */
package cn.obbetor.android.client.module.account;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CouponsListView;
import cn.obbetor.android.client.util.ScreenUtil;

public class CouponsListActivity extends BaseActivity {

	private CouponsListView couponsListView;
	private void setupCouponsList() {

		// The right title button is hidden and stripped of its background and icons, so this
		// screen has no right action.
		rightButton.setVisibility(View.GONE);
		rightButton.setBackgroundResource(R.color.transparent);
		rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
		
		couponsListView = new CouponsListView(this, null);
		// The meaning of type 1 is defined by CouponsListView.
		couponsListView.setType(1);
		couponsListView.setVisibility(View.VISIBLE);
		// onResume loads again, so the list loads twice when the screen opens.
		couponsListView.load();

		LinearLayout.LayoutParams couponsListLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		couponsListLayoutParams.weight = 1;
		couponsListLayoutParams.gravity = Gravity.CENTER;
		// layout_root comes from activity_empty_root, so setContentLayout must run before this
		// method.
		LinearLayout root = (LinearLayout) this.findViewById(R.id.layout_root);
		root.addView(couponsListView, couponsListLayoutParams);

		ScreenUtil.hideKeyboard(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_empty_root);

		this.setTitleText(getString(R.string.coupons));
		setLeftButtonIcon(R.drawable.btn_title_back);
		setTitleBar("", "");

		setupCouponsList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is set whenever this screen is destroyed, however it was left.
		CouponManager.getInstance().setNeedRefresh(true);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.activity_stick,
					R.anim.out_righttoleft);
		}

		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		couponsListView.load();
	}
	
}
