/*
 * Shows an appointment error screen whose icon is chosen from the integer "level_limit" intent
 * extra. Its button opens AccountActivity and logs an "appointment.level" event. levelButton and
 * errorIcon are not assigned anywhere else in this class, so ViewMapUtil.map(this) must run before
 * either is used.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.account.AccountActivity;
import cn.obbetor.android.client.ui.BaseActivity;

@ViewMapping(R.layout.activity_appointment_error_level)
public class AppointmentErrorLevelActivity extends BaseActivity {

    @ViewMapping(R.id.btn_to_mylevel)
    private Button levelButton;

    @ViewMapping(R.id.img_error_icon)
    private ImageView errorIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(ViewMapUtil.map(this));
        setLeftButtonIcon(R.drawable.btn_title_back);
        setTitleText("预约代驾");

        // A missing extra reads as -1. Only 1, 2 and 3 swap in the whitegold, gold or silver
        // drawable. Any other value, including -1, leaves the layout's own image.
        int level = getIntent().getIntExtra("level_limit", -1);

        switch (level) {
            case 1:
                errorIcon.setImageDrawable(getResources().getDrawable(R.drawable.appoint_error_level_whitegold));
                break;

            case 2:
                errorIcon.setImageDrawable(getResources().getDrawable(R.drawable.appoint_error_level_gold));
                break;

            case 3:
                errorIcon.setImageDrawable(getResources().getDrawable(R.drawable.appoint_error_level_silver));
                break;
        }

        levelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens AccountActivity with no extras, then records the event. This activity
                // stays on the back stack underneath.
                Intent intent = new Intent(AppointmentErrorLevelActivity.this, AccountActivity.class);
                startActivity(intent);

                cn.obbetor.android.client.f.util.EdjLogger.logEvent("appointment.level");
            }
        });


    }

}
