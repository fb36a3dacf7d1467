/*
 * Shows the verified name and ID card number passed in as intent extras, and lets the user start
 * over through the re-verify link.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.BaseActivity;

@ViewMapping(R.layout.activity_female_verified)
public class FemaleVerifiedActivity extends BaseActivity{

    @ViewMapping(R.id.tv_name)
    private TextView nameView;

    @ViewMapping(R.id.tv_card_number)
    private TextView cardNumberView;

    @ViewMapping(R.id.tv_re_verify)
    private TextView reVerifyView;

    /**
     * Reads the name and id_card_number extras set by FemaleIdentityVerifyActivity; a missing
     * extra gives setText a null, which leaves the view blank.
     */
    public void fillUserInfo(){
        if(getIntent() != null){
            String name = getIntent().getStringExtra("name");
            String id_card_number = getIntent().getStringExtra("id_card_number");
            nameView.setText(name);
            cardNumberView.setText(id_card_number);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setLeftButtonIcon(R.drawable.btn_title_back);
        setTitleText(getString(R.string.verify_name));
        fillUserInfo();
        reVerifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen, then reopens the entry form in non-home, re-verify mode so
                // it shows the re-entry prompt.
                finish();
                FemaleIdentityVerifyActivity.start(false,true);
            }
        });
    }
}
