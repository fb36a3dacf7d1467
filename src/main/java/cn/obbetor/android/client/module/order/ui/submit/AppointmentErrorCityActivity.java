/*
 * Shows a static screen from the activity_appointment_error_city layout, with a back icon and a
 * fixed title in the title bar. It reads no intent data and sets no click handlers.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.os.Bundle;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.BaseActivity;

@ViewMapping(R.layout.activity_appointment_error_city)
public class AppointmentErrorCityActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(ViewMapUtil.map(this));
		setLeftButtonIcon(R.drawable.btn_title_back);
		setTitleText("预约代驾");
	}

}
