package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import app.art.android.eplus.callback.functional.Consumer1;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.ui.BaseActivity;

/**
 * Remark page of the submit screen: the text opens with the current remark and goes back through
 * the callback given to launch when the right title button is tapped.
 */
public class AppointmentRemarksActivity extends BaseActivity {

    /**
     * Static so launch can hand the callback to the instance it starts; onDestroy clears it once the
     * page finishes, so a page recreated after a rotation still hands the remark back.
     */
    private static Consumer1<String> callback;

    private static String source;

    private static String channel;

    private EditText remarkEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remarkEdit = new EditText(this);
        // With an id the box keeps what was typed when the page is recreated, as after a rotation.
        remarkEdit.setId(android.R.id.edit);
        remarkEdit.setText(getIntent().getStringExtra("remark"));
        addContentView(remarkEdit);
        setLeftButtonIcon(R.drawable.btn_title_back);
        setTitleText("备注");
        setRightButtonText("完成");
    }

    @Override
    public void onRightButtonClick() {
        EventUploader.logEvent(source, channel, AnalyticsEvent.RemarkFinish.getCode(), ViewAction.Click.getValue());
        if (callback != null) {
            callback.accept(remarkEdit.getText().toString());
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            callback = null;
        }
    }

    /**
     * product is the source the order is tracked under; the item gives the booking type.
     */
    public static void launch(SubmitOrderConfig.SubmitOrderConfigItem item, String product, String remark, Consumer1<String> resultCallback) {
        callback = resultCallback;
        source = product;
        channel = item.bookingType;
        Activity activity = EDJApp.getInstance().getTopActivity();
        Intent intent = new Intent(activity, AppointmentRemarksActivity.class);
        intent.putExtra("remark", remark);
        activity.startActivity(intent);
        EventUploader.logEvent(source, channel, AnalyticsEvent.RemarkPage.getCode(), ViewAction.Visit.getValue());
    }
}
