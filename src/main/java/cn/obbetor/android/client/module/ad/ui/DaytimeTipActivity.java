/*
 * Shows a full-screen daytime tip made of banner images in a pager. Once the window has been laid
 * out it asks GuideDataLoader for service groups and builds one page per group that has an image.
 * It then fades and scales the tip in. A tap on the tip or the close button, a home-key press, or
 * a banner link the driver service accepts closes it. The pager field and the finished flag are
 * shared by the show, hide and close paths. Every destroy posts ShowNextEvent(true) on the global
 * bus.
 */
package cn.obbetor.android.client.module.ad.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.app.Activity;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.GuideDataLoader;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.ui.dialog.ShowNextEvent;
import cn.obbetor.android.client.ui.view.GuideTipView;
import cn.obbetor.android.client.ui.widgets.PageControl;
import cn.obbetor.android.client.util.HomeKeyWatcher;
import cn.obbetor.android.client.util.ImageLoader2;
import cn.obbetor.android.client.util.ScreenUtil;
import cn.obbetor.android.client.api.model.BannerInfo;
import cn.obbetor.android.client.route.home.homeview.ServiceGroups;

import java.util.ArrayList;
import java.util.List;

/**
 * 安替白天的tip界面提示
 */

@ViewMapping(R.layout.activity_daytime_tip)
public class DaytimeTipActivity extends Activity implements View.OnClickListener {

    /**
     * Tagged logger; only the home-key listener writes to it.
     */
    private EdjLogger logger = EdjLogger.forTag("DaytimeTipActivity");
    /**
     * Created lazily in onStart and kept for the activity's life, so register and unregister
     * always act on the same watcher.
     */
    private HomeKeyWatcher homeKeyWatcher;

    @ViewMapping(R.id.rl_daytime_tip)
    protected RelativeLayout tipLayout;
    private View rootView;

    /**
     * Stays null until showPager receives at least one page; the show and hide animations check it
     * before using it.
     */
    private GuideTipView pager;

    @Override
    public void onClick(View v) {
        // Each of the three handled ids leads to the same animated close.
        switch (v.getId()) {
            case R.id.rl_daytime_tip:
                hideWithAnimation();
                break;
            case R.id.btn_close:
                hideWithAnimation();
                break;
            case R.id.id_daytime_container:
                hideWithAnimation();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // tipLayout is used a few lines further down, so this mapping has to fill the annotated
        // fields.
        rootView = ViewMapUtil.map(this);
        setContentView(rootView);

        rootView.setOnClickListener(this);
        tipLayout.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        // Posting to the decor view defers loading and the entry animation until the view is
        // attached. showWithAnimation only animates if pager has already been built by the time it
        // runs.
        getWindow().getDecorView().post(() -> {
            loadGuideData(DaytimeTipActivity.this);
            showWithAnimation();
        });
    }

    /**
     * Makes hideWithAnimation run only once. The later call from onDestroy, or a second tap during
     * the exit animation, returns immediately.
     */
    private boolean finished = false;

    private void hideWithAnimation() {
        if (finished) {
            return;
        }

        finished = true;

        // With no pager there is nothing to animate, so the tip closes at once.
        if (pager == null) {
            closeTip();
            return;
        }

        final View currentPageView = pager.getCurrentPageView();
        final PageControl pageControl = pager.getPageControl();

        if (currentPageView == null) {
            closeTip();
            return;
        }

        // The root fades while tipLayout scales. Both last 250 ms, and fillAfter holds the end
        // state so the views do not snap back before finish.
        final Animation rootAlphaAnim = AnimationUtils.loadAnimation(this, R.anim.pop_alpha_out);
        rootAlphaAnim.setDuration(250);
        rootAlphaAnim.setFillAfter(true);

        final Animation routScaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale_top_right);
        routScaleAnim.setFillAfter(true);
        routScaleAnim.setDuration(250);
        // Only the scale animation has a listener. Its end triggers closeTip, and because both
        // animations share the same duration the fade is already done by then.
        routScaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hides the page indicator so it does not stay visible while the page shrinks.
                pageControl.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closeTip();
            }
        });

        rootView.startAnimation(rootAlphaAnim);
        tipLayout.startAnimation(routScaleAnim);
    }

    /**
     * Reports RESULT_OK with an empty intent and finishes. The (0, 0) transition suppresses the
     * system animation because a custom one has already played.
     */
    private void closeTip() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
        overridePendingTransition(0, 0);
    }

    private void showWithAnimation() {
        // Nothing to animate when no pages were built.
        if (pager == null) {
            return;
        }

        final PageControl pageControl = pager.getPageControl();
        final Animation rootAlphaAnim = AnimationUtils.loadAnimation(this, R.anim.fadein);
        rootAlphaAnim.setDuration(250);
        rootAlphaAnim.setFillAfter(true);

        final Animation routScaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale_bottom_left);
        routScaleAnim.setFillAfter(true);
        routScaleAnim.setDuration(250);
        routScaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Keeps the page indicator hidden during the entry scale and shows it only once
                // the scale has finished.
                if (pageControl != null) {
                    pageControl.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (pageControl != null) {
                    pageControl.setVisibility(View.VISIBLE);
                }
            }
        });

        rootView.startAnimation(rootAlphaAnim);
        tipLayout.startAnimation(routScaleAnim);
    }

    /**
     * Back is swallowed, so the only ways out are a tap, the close button, the home key, a
     * followed link or a failed load.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After an earlier close, finished is already true and this call does nothing.
        hideWithAnimation();
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the home screen's map and clears its dim flag while this tip sits on top of it.
        if (HomeActivity.instance != null) {
            HomeActivity.mapView.resumeMap();
            HomeActivity.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so home presses are only heard while
        // the tip is visible.
        initHomeKeyWatcher();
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
                    // Sets the result before the animated close.
                    setResult(Activity.RESULT_OK, new Intent());
                    hideWithAnimation();
                }

                @Override
                public void onLongPress() {
                    logger.debug("onHomeBtnLongPress");
                }
            });
        }
    }

    /**
     * 加载引导数据
     */
    private void loadGuideData(final Context context) {
        // If the callback reports a first-item count of zero, nothing is built and the tip stays
        // up with its layout unchanged. A load failure finishes the activity with no animation.
        GuideDataLoader.getInstance().load(new GuideDataLoader.GuideDataCallback() {
            @Override
            public void onGuideData(ServiceGroups serviceGroups) {
                if (serviceGroups.firstItemCount() > 0) {
                    buildGuidePages(context, serviceGroups);
                }
            }

            @Override
            public void onLoadFailed() {
                finish();
            }
        });
    }

    public void buildGuidePages(Context context, ServiceGroups serviceGroups) {
        // Finishes at once if there is no data at all.
        if (serviceGroups == null || serviceGroups.firstItemCount() == 0) {
            finish();
            return;
        }

        List<View> viewList = new ArrayList<>();

        // Groups without an image are skipped, so the page count can be smaller than
        // firstItemCount.
        for (int i = 0; i < serviceGroups.firstItemCount(); i++) {
            // A view is inflated for every group, but it is only kept if it reaches viewList.add.
            View view = View.inflate(context, R.layout.daytime_guide_tip_pic, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_daytime_pic);
            iv.setVisibility(View.VISIBLE);

            String imageUrl = null;

            // Assumes buildFirstItems has at least firstItemCount entries, one banner per group.
            final BannerInfo bannerInfo = serviceGroups.buildFirstItems().get(i);

            if (bannerInfo != null) {
                // The URL is trimmed, so a whitespace-only value becomes empty and the check below
                // skips that page.
                if (!TextUtils.isEmpty(bannerInfo.getImg())) {
                    imageUrl = bannerInfo.getImg().trim();
                }

                if (TextUtils.isEmpty(imageUrl)) {
                    continue;
                }

                iv.setVisibility(View.VISIBLE);
                // A corner radius of 6 dp, converted to pixels for this device.
                int radius = DensityUtils.dpToPx(EDJApp.getInstance(), 6.0F);
                int defaultDrawableId = R.drawable.adsdefault;

                ImageLoader2.load(iv, radius, defaultDrawableId, imageUrl, new ImageLoader2.ImageLoadListener() {
                    @Override
                    public void onLoadSucceeded() {
                    }

                    @Override
                    public void onLoadFailed() {
                    }
                });
                // The view's tag records the URL that was loaded into it.
                iv.setTag(imageUrl);

                iv.setOnClickListener(v -> {
                    // Rapid repeated taps are ignored.
                    if (ScreenUtil.isFastClick()) {
                        return;
                    }

                    BannerInfo info = bannerInfo;
                    String href = info.getHref();
                    if (!TextUtils.isEmpty(href)) {
                        // The tip closes only when the driver service reports that it handled the
                        // link. It closes directly, without the exit animation.
                        boolean ok = AppConstants.DRIVER_SERVICE.handleLink(href);
                        if (ok) {
                            closeTip();
                        }
                    }
                });
                viewList.add(view);
            }
        }

        showPager(viewList);
    }

    private void showPager(List<View> viewList) {
        // With an empty list, pager stays null and tipLayout keeps its inflated content.
        if (viewList.size() > 0) {
            pager = new GuideTipView();
            RelativeLayout view = (RelativeLayout) pager.createView(DaytimeTipActivity.this, viewList, GuideTipView.GuideType.DAYTIME_TIP);
            // The pager view replaces whatever tipLayout held before.
            tipLayout.removeAllViews();
            tipLayout.addView(view);

            // The page listener is installed but ignores every page event.
            pager.setPageListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int index) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }
    }
}
