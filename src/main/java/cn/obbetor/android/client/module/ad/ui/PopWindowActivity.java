/*
 * Shows a pop-up image ad built from the intent extras "img" and "url". An Advertisement record
 * made in onCreate is reported on show, on close and on click. After layout, the image fades and
 * scales in. The close button plays the reverse animation, a tapped image follows its link, a home
 * press finishes at once, and back is swallowed. Every destroy posts ShowNextEvent(true).
 */
package cn.obbetor.android.client.module.ad.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.adtrack.Advertisement;
import cn.obbetor.android.client.adtrack.ClickEventType;
import cn.obbetor.android.client.adtrack.ClickPosition;
import cn.obbetor.android.client.adtrack.EventReporter;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.dialog.ShowNextEvent;
import cn.obbetor.android.client.util.HomeKeyWatcher;
import cn.obbetor.android.client.util.ImageLoader2;
import cn.obbetor.android.client.util.ScreenUtil;

@ViewMapping(R.layout.activity_pop_window)
public class PopWindowActivity extends BaseActivity implements View.OnClickListener {
    @ViewMapping(R.id.rl_touch_up)
    protected RelativeLayout touchLayout;

    @ViewMapping(R.id.iv_image)
    protected ImageView popImage;

    private View rootView;
    private String imageUrl;
    private String targetUrl;
    /**
     * Built only when an intent is present, and passed to every reported event.
     */
    private Advertisement trackingInfo;
    private HomeKeyWatcher homeKeyWatcher;

    /**
     * Makes closeWithAnimation run at most once per instance.
     */
    private boolean closing = false;

    private EdjLogger logger = EdjLogger.forTag("PopWindowActivity");

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                closeWithAnimation();
                // The close is reported as soon as the animation starts, not when it ends.
                EventReporter.reportAdEvent(trackingInfo, ClickPosition.C_POP_WINDOW, ClickEventType.Close);
                break;
            case R.id.iv_image:
                // A fast repeated tap returns before anything is reported.
                if (ScreenUtil.isFastClick()) {
                    return;
                }

                if (!TextUtils.isEmpty(targetUrl)) {
                    // The pop-up finishes without animation only if the link is handled. The click
                    // is reported either way.
                    boolean ok = AppConstants.DRIVER_SERVICE.handleLink(targetUrl);
                    if (ok) {
                        finishActivity();
                    }
                    EventReporter.reportAdEvent(trackingInfo, ClickPosition.C_POP_WINDOW, ClickEventType.Click);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // 加载界面
        setContentView(rootView = ViewMapUtil.map(this));

        Intent intent = getIntent();
        if (intent != null) {
            imageUrl = intent.getStringExtra("img");
            targetUrl = intent.getStringExtra("url");

            // The tracking record mirrors the pop-up's image and target URLs at the pop-window
            // position, with an empty title.
            Advertisement ad = Advertisement.createEdjShowAd();
            ad.adPosition = ClickPosition.C_POP_WINDOW.getValue();
            ad.title = "";
            ad.imageUrl = imageUrl;
            ad.url = targetUrl;
            trackingInfo = ad;
        }

        // With no image there is nothing to show, so the activity finishes before any listener is
        // set or any animation runs.
        if (TextUtils.isEmpty(imageUrl)) {
            finish();
            return;
        }

        ImageLoader2.load(popImage, R.drawable.adsdefault, imageUrl, null);
        EventReporter.reportAdEvent(trackingInfo, ClickPosition.C_POP_WINDOW, ClickEventType.Show);

        if (!TextUtils.isEmpty(targetUrl)) {
            // The image is clickable only when there is a target URL to follow.
            popImage.setOnClickListener(this);
        }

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
        // Posted on every destroy, including the early finish when no image is present.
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

    @Override
    protected void onStart() {
        super.onStart();
        initHomeKeyWatcher();
        // Created once and registered only while the activity is started.
        homeKeyWatcher.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        homeKeyWatcher.unregister();
    }

    private void initHomeKeyWatcher() {
        if (null == homeKeyWatcher) {
            homeKeyWatcher = new HomeKeyWatcher(this);
            homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
                @Override
                public void onPress() {
                    logger.debug("onHomeBtnPress");
                    // A home press finishes immediately, with no animation and no Close report.
                    finishActivity();
                }

                @Override
                public void onLongPress() {
                    logger.debug("onHomeBtnLongPress");
                }
            });
        }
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
                finishActivity();
            }
        });
        rootView.startAnimation(rootAlphaAnim);
        touchLayout.startAnimation(routScaleAnim);
    }

    /**
     * The (0, 0) transition suppresses the system animation after a custom one, or after an
     * immediate close.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(0, 0);
    }


    private void animateOpen() {
        EdjLogger.logOnline("AD_Slideshow", "doOpenAnimate");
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
                EdjLogger.logOnline("AD_Slideshow", "doOpenAnimate end");
            }
        });
        rootView.startAnimation(rootAlphaAnim);
        touchLayout.startAnimation(routScaleAnim);
    }

    public static void launch(String imageUrl, String targetUrl) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, PopWindowActivity.class);
            // NEW_TASK is added to the launch intent. If there is no top activity, nothing is
            // launched.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("img", imageUrl);
            intent.putExtra("url", targetUrl);
            activity.startActivity(intent);
        }
    }
}
