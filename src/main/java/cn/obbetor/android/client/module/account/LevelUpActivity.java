/*
 * A level-up popup is launched by show from the app's current top activity, with an image address
 * in "level_content", a link in "url" and a "level" value. onCreate wires the background, image
 * and close views and registers with the global event bus. It reveals the layout once the image
 * load succeeds or fails, or at once with the levelup drawable when no image is given. Taps and
 * back presses all go through dismiss, which plays the exit animation once and then finishes, and
 * the image opens the link first. While the screen is resumed, a close-system-dialogs receiver
 * finishes it when the reason is the home key.
 */
package cn.obbetor.android.client.module.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.ImageLoader2;

public class LevelUpActivity extends BaseActivity implements View.OnClickListener {

    private View            bgView;
    private ImageView       levelImage;
    private ImageView       closeButton;
    private LinearLayout    levelRoot;
    /**
     * Set by the first dismiss and never cleared, so repeated taps during the exit animation start
     * it only once.
     */
    private boolean         dismissing  = false;
    private String          levelContent;
    private String          level;
    public String           url;
    private HomeWatcherReceiver homeReceiver = null;

    private void dismiss() {
        if (dismissing) {
            return;
        }
        dismissing = true;
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.levelup_view_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The transition override follows finish so that the window leaves with
                // levelup_activity_out instead of the default animation.
                finish();
                overridePendingTransition(0, R.anim.levelup_activity_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bgView.startAnimation(anim);
    }

    /**
     * super is not called here. The screen closes only when dismiss's animation ends.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.bg_view:
        case R.id.close:
            dismiss();
            break;
        // The link opens only when url is non-empty, and the popup is dismissed in both cases.
        case R.id.img:
            if (!TextUtils.isEmpty(url)) {
                AppConstants.DRIVER_SERVICE.openLink(this, url);
            }
            dismiss();
            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_up);

        levelRoot = (LinearLayout) findViewById(R.id.level_root);
        levelImage = (ImageView) findViewById(R.id.img);
        closeButton = (ImageView) findViewById(R.id.close);
        bgView = findViewById(R.id.bg_view);
        bgView.setOnClickListener(this);
        levelImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Paired with the unregister call in onDestroy.
        AppConstants.GLOBAL_EVENT_BUS.register(this);

        Intent intent = getIntent();
        // getExtras is used without a null check, so the intent must carry extras. show always
        // writes all three keys.
        levelContent = intent.getExtras().getString("level_content");
        url = intent.getExtras().getString("url");
        level = intent.getExtras().getString("level");
        if (!TextUtils.isEmpty(levelContent)) {
            // The root stays hidden until one of the callbacks runs. Success also puts the levelup
            // drawable behind the loaded image, and failure only reveals the layout.
            ImageLoader2.load(levelImage, 0, levelContent, new ImageLoader2.ImageLoadListener(){
                @Override
                public void onLoadSucceeded() {
                    levelRoot.setVisibility(View.VISIBLE);
                    levelImage.setBackgroundResource(R.drawable.levelup);

                }

                @Override
                public void onLoadFailed() {
                    levelRoot.setVisibility(View.VISIBLE);
                }
            });
        } else {
            levelRoot.setVisibility(View.VISIBLE);
            levelImage.setBackgroundResource(R.drawable.levelup);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    @Override
    protected void onPause() {
        // Unregisters the receiver created in onResume, so home presses are watched only while the
        // screen is in the foreground.
        unregisterHomeReceiver(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created and registered on every resume, matching the unregister in
        // onPause.
        registerHomeReceiver(this);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.levelup_view_in);
        // setAnimation attaches the entry animation to the background each time the screen
        // resumes.
        bgView.setAnimation(anim);
    }

    private void registerHomeReceiver(Context context) {
        homeReceiver = new HomeWatcherReceiver();
        final IntentFilter intentfilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // It is registered with the context, so the system close-dialogs broadcast arrives here.
        context.registerReceiver(homeReceiver, intentfilter);
    }

    // Closes this screen when the home key is pressed.
    public class HomeWatcherReceiver extends BroadcastReceiver {
        private final static String TAG = "HomeReceiver";
        private static final String REASON_KEY = "reason";
        private static final String RECENT_APPS = "recentapps";
        private static final String HOME_KEY = "homekey";
        private static final String LOCK = "lock";
        private static final String ASSIST = "assist";

        /**
         * Only reason "homekey" finishes the screen. "recentapps", "lock" and "assist" are only
         * logged, and other reasons are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            EdjLogger.info(TAG, "onReceive: action: " + action);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(REASON_KEY);
                EdjLogger.info(TAG, "reason: " + reason);
                if (HOME_KEY.equals(reason)) {
                    EdjLogger.info(TAG, "homekey");
                    finish();
                } else if (RECENT_APPS.equals(reason)) {
                    EdjLogger.info(TAG, "long press home key or activity switch");// 最近显示
                } else if (LOCK.equals(reason)) {
                    EdjLogger.info(TAG, "lock");// 锁屏
                } else if (ASSIST.equals(reason)) {
                    EdjLogger.info(TAG, "assist");
                }
            }

        }
    }

    private void unregisterHomeReceiver(Context context) {
        // Guards against onPause running before any receiver was created.
        if (homeReceiver != null) {
            context.unregisterReceiver(homeReceiver);
        }
    }

    /**
     * Does nothing when the app has no top activity. The transition override is applied to the top
     * activity that starts the popup.
     */
    public static void show(String levelContent, String url, String level) {
        if (EDJApp.getInstance().getTopActivity() != null) {
            Intent intent = new Intent();
            intent.setClass(EDJApp.getInstance().getTopActivity(), LevelUpActivity.class);
            intent.putExtra("level_content", levelContent);
            intent.putExtra("url", url);
            intent.putExtra("level", level);
            EDJApp.getInstance().getTopActivity().startActivity(intent);
            EDJApp.getInstance().getTopActivity()
                    .overridePendingTransition(R.anim.levelup_activity_in, R.anim.levelup_activity_out);
        }
    }
}
