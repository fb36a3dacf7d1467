/*
 * Screen with two tappable rows. One shows the device UDID from DeviceInfo in a dialog with an OK
 * button; the other shows a toast and starts EDJUploadService with the offline-log upload action
 * string. onCreate sets the layout and title bar and registers the activity as click listener for
 * both rows, and onClick tells them apart by view ID.
 */
package cn.obbetor.android.client.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.component.service.EDJUploadService;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.DeviceInfo;
import cn.obbetor.android.client.util.DialogUtils;

public class DebugListActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.rl_get_udid:
			String udid = DeviceInfo.getInstance().getUdid();
			DialogUtils.showTextResourceDialog(this, "udid", udid,
                        1, 0, 0, R.string.dialog_ok, null);
			break;
		
		case R.id.rl_upload_log:
			ToastUtil.showMessage("将上传本地log日志,帮助我们优化产品,谢谢");
			Intent intent = new Intent(this, EDJUploadService.class);
			intent.setAction("cn.customer.android.ACTION_UPLOAD_OFFLINE_LOG");
			startService(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_debug_list);
		setTitleText(getString(R.string.debug_title));
		setTitleBar("", "");
		setLeftButtonIcon(R.drawable.btn_title_back);
		findViewById(R.id.rl_get_udid).setOnClickListener(this);
		findViewById(R.id.rl_upload_log).setOnClickListener(this);
	}
	
}
