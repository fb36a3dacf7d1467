/*
 * Hosts a RechargeActivityView below the title bar, inside the layout_root container of an empty
 * root layout. The activity owns the view's lifetime: it builds the view in onCreate and calls
 * release in onDestroy. On each resume it refreshes the login and hides the keyboard.
 */
package cn.obbetor.android.client.module.account;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.art.android.eplus.callback.functional.Consumer2;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.ScreenUtil;
import cn.obbetor.android.client.util.StatusBarUtil;

public class RechargeActivity extends BaseActivity {

    private RechargeActivityView rechargeView;

    private void initRechargeView() {
        rechargeView = new RechargeActivityView(this, null);
        rechargeView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 together with MATCH_PARENT lets the view take all space left in the
        // LinearLayout.
        param.weight = 1;
        param.gravity = Gravity.CENTER;
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.layout_root);
        contentLayout.addView(rechargeView, param);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the pan mode is already on the window when the content is
        // built; the soft keyboard then shifts the page instead of resizing it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        setContentLayout(R.layout.activity_empty_root);
        setTitleText(getString(R.string.recharge_text));
        setLeftButtonIcon(R.drawable.btn_title_back);
        setTitleBar("", "");

        initRechargeView();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the view from the global event bus it joined when it was built.
        rechargeView.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Back finishes the screen with a custom exit animation; the super call below still
            // runs afterwards.
            overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AccountManager.refreshLogin((Consumer2) null);
        ScreenUtil.hideKeyboard(this);
    }

}
