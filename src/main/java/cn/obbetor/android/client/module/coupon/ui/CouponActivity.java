/*
 * Shows a screen holding one CouponsListView: it adds the list as content, sets the title and a
 * back icon in the title bar, then sets the list to type 2 and loads it.
 */
package cn.obbetor.android.client.module.coupon.ui;

import android.os.Bundle;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CouponsListView;

public class CouponActivity extends BaseActivity {
	private CouponsListView couponsListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		couponsListView = new CouponsListView(this, null);
		this.addContentView(couponsListView);
		this.setTitle("失效代驾券");

		setLeftButtonIcon(R.drawable.btn_title_back);
		setTitleBar("", "");
		couponsListView.setType(2);
		couponsListView.load();
	}
}
