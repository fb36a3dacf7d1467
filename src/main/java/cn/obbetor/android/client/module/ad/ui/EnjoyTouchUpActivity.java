/*
 * Shows a touch-up overlay that is opened through the static launch method. launch keeps a dismiss
 * callback in a static field, starts the activity over the current top activity, and stores a
 * per-user preference flag. The content fades and scales in after layout. The close button, or a
 * destroy, plays the reverse animation once, then finishes, runs the pending callback and clears
 * it. Every destroy posts ShowNextEvent(true).
 */
package cn.obbetor.android.client.module.ad.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.dialog.ShowNextEvent;

@ViewMapping(R.layout.activity_enjoy_touch)
public class EnjoyTouchUpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so only one callback can be pending. A second launch before the first overlay is
     * dismissed replaces it.
     */
    private static DismissListener pendingCallback;

    private View rootView;

    /**
     * Guards closeWithAnimation so that the close-button path and the onDestroy path do not
     * animate or notify twice.
     */
    private boolean closing = false;

    @ViewMapping(R.id.rl_touch_up)
    protected RelativeLayout touchLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.btn_close:
                closeWithAnimation();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // 加载界面
        setContentView(rootView = ViewMapUtil.map(this));
        findViewById(R.id.btn_close).setOnClickListener(this);
        // Deferred until the decor view is attached, so the entry animation starts after layout.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                animateOpen();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The event is posted on every destroy, and before the close guard is checked.
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
        closeWithAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    private void closeWithAnimation() {
        if (closing) {
            return;
        }

        closing = true;

        // A 250 ms fade of the root combined with a 250 ms scale of the touch layout. fillAfter
        // holds the final frame until finish.
        final Animation rootAlphaAnim = AnimationUtils.loadAnimation(this, R.anim.pop_alpha_out);
        rootAlphaAnim.setDuration(250);
        rootAlphaAnim.setFillAfter(true);

        final Animation routScaleAnim = AnimationUtils.loadAnimation(this, R.anim.enjoy_scale_top_right);
        routScaleAnim.setFillAfter(true);
        routScaleAnim.setDuration(250);

        routScaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs at the end of the scale animation, which has the same length as the fade.
                finishAndNotify();
            }
        });
        rootView.startAnimation(rootAlphaAnim);
        touchLayout.startAnimation(routScaleAnim);
    }

    private void finishAndNotify() {
        finish();
        overridePendingTransition(0, 0);

        // The callback is read into a local, invoked, then cleared, so it fires at most once per
        // launch.
        DismissListener callback = pendingCallback;
        if (callback != null) {
            callback.onDismissed();
            pendingCallback = null;
        }
    }


    private void animateOpen() {
        // Logs the start and end of the entry animation online under the same tag.
        EdjLogger.logOnline("AD_Slideshow","doOpenAnimate");
        final Animation rootAlphaAnim = AnimationUtils.loadAnimation(this, R.anim.fadein);
        rootAlphaAnim.setDuration(250);
        rootAlphaAnim.setFillAfter(true);

        final Animation routScaleAnim = AnimationUtils.loadAnimation(this, R.anim.enjoy_scale_bottom_left);
        routScaleAnim.setFillAfter(true);
        routScaleAnim.setDuration(250);

        routScaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                EdjLogger.logOnline("AD_Slideshow","doOpenAnimate end");
            }
        });
        rootView.startAnimation(rootAlphaAnim);
        touchLayout.startAnimation(routScaleAnim);
    }

    public static void launch(DismissListener callback) {
        // If there is no top activity, nothing happens: the callback is not stored and the flag is
        // not written.
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity != null) {
            pendingCallback = callback;
            activity.startActivity(new Intent(activity, EnjoyTouchUpActivity.class));

            // The key is the current user's phone followed by "showArrivalPage". For a phone value
            // P, the key is P + "showArrivalPage", stored as true.
            String key = AccountManager.getUserInfo().phone + "showArrivalPage";
            SharedPreferences preferences = AppConstants.APP_CONFIG_PREFS;
            preferences.edit().putBoolean(key, true).apply();
        }
    }

    /**
     * Called once after the overlay has closed and finished.
     */
    public interface DismissListener {
        void onDismissed();
    }
}
