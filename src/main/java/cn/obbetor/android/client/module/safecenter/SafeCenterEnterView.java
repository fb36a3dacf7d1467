/*
 * Compact safety-center entry strip that shows one of three modes from SafeEnterData. It shows a
 * police notice when policeStatus is set, otherwise the first recommendation, otherwise a vertical
 * ad banner. Tapping the notice or the banner opens the safety-center dialog for logged-in users
 * and the login prompt for everyone else. Tapping a recommendation opens its link, asking for fine
 * location first when its key is location_protect. In banner mode the ad box width follows the
 * current item's text and is animated on each page change, with contentWidth holding the width
 * last applied. The view registers on the global event bus when constructed, and only
 * unregisterEvents removes it.
 */
package cn.obbetor.android.client.module.safecenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.art.android.eplus.callback.functional.Consumer2;
import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;
import cn.obbetor.android.client.module.safecenter.model.SafeItem;
import cn.obbetor.android.client.ui.view.VerticalBannerView;
import cn.obbetor.android.client.util.LoginPrompt;

import java.util.List;

@ViewMapping(R.layout.safe_enter)
public class SafeCenterEnterView extends FrameLayout implements VerticalBannerView.OnPageSelectedListener {

    @ViewMapping(R.id.safe_root_layout)
    private RelativeLayout rootLayout;

    @ViewMapping(R.id.safe_icon)
    private ImageView iconView;

    @ViewMapping(R.id.safe_ad)
    private RelativeLayout adLayout;

    @ViewMapping(R.id.safe_banner)
    private VerticalBannerView banner;

    @ViewMapping(R.id.safe_recommend)
    private RelativeLayout recommendLayout;

    @ViewMapping(R.id.tv_police_text)
    private TextView policeText;

    @ViewMapping(R.id.content)
    private TextView contentText;

    private SafeAdAdapter bannerAdapter;

    private Context context;

    /**
     * Passed through to SafeCenterDialog.showSafeCenter. It is null when the strip is shown via
     * show().
     */
    private Consumer2<SafeCenterDialog, Integer> callback;

    /**
     * Width in pixels last applied to the ad box. 0 means nothing has been measured yet.
     */
    private int contentWidth = 0;

    /**
     * The list object given to showBanner. For a single item it also holds the added duplicate.
     */
    private List<SafeItem> items = null;

    private int enterType = 0;

    private String source = "";

    /**
     * The pending delayed reveal of the banner. It is kept so that a later show call can cancel
     * it.
     */
    private Runnable showBannerTask;

    private String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };

    public SafeCenterEnterView(@NonNull Context context) {
        this(context, null);
    }

    public SafeCenterEnterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Inflates the layout named by the class's ViewMapping annotation, binds the annotated
        // fields, and adds the result as a child.
        addView(ViewMapUtil.map(this));

        AppConstants.GLOBAL_EVENT_BUS.register(this);

        contentWidth = 0;
    }

    /**
     * A nonempty URL is loaded with Glide, which shows the default drawable while loading and on
     * failure. An empty URL sets the default as the view's background rather than its image.
     */
    private void loadIcon(String icon) {
        if (!TextUtils.isEmpty(icon)) {
            com.bumptech.glide.Glide.with(BaseApplication.getGlobalContext())
                    .load(icon)
                    .placeholder(R.drawable.security_icon)
                    .error(R.drawable.security_icon)
                    .into(iconView);
        } else {
            iconView.setBackgroundResource(R.drawable.security_icon);
        }
    }

    /**
     * Measures the text as drawn at 12sp and adds 18dp of padding, which gives the ad box width;
     * empty text gives 0. For example, text 100 px wide at density 2 gives 100 + 36 = 136 px.
     */
    private int measureTextWidth(String content) {
        if (TextUtils.isEmpty(content)) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(DensityUtils.spToPx(context, 12f));

        Rect rect = new Rect();
        paint.getTextBounds(content, 0, content.length(), rect);
        return rect.width() + DensityUtils.dpToPx(context, 18f);
    }

    public void unregisterEvents() {
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    public void show(int enterType, SafeEnterData data, String source) {
        showWithCallback(enterType, data, source, null);
    }

    /**
     * data is read without a null check, so callers must pass one. The running banner is stopped
     * and any pending reveal is cancelled first, so an earlier showBanner cannot later show its ad
     * box over the new mode. If every list is empty and policeStatus is false, the views stay as
     * they were.
     */
    public void showWithCallback(int enterType, SafeEnterData data, String source, Consumer2<SafeCenterDialog, Integer> callback) {
        this.enterType = enterType;
        this.source = source;
        this.callback = callback;

        if (banner != null) {
            banner.stop();
        }
        if (showBannerTask != null) {
            Globals.UI_HANDLER.removeCallbacks(showBannerTask);
        }

        if (data.policeStatus) {
            showPolice(data.icon, data.policeList, callback);
        } else {
            if (data.recommendList != null && data.recommendList.size() > 0) {
                showRecommend(data.icon, data.recommendList.get(0));
            } else if (data.adList != null && data.adList.size() > 0) {
                showBanner(data.icon, data.adList,data.duration, context.getResources().getColor(R.color.safe_blue_text), callback);
            }
        }
    }

    /**
     * Before Android 6 the link opens directly. From Android 6 on, it opens at once when fine
     * location is granted, or after the user grants it. With no top activity nothing happens, and
     * a denial leaves the link unopened.
     */
    private void openUrl(final String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AppConstants.DRIVER_SERVICE.openWebLink(context, url);
        } else {
            Activity activity = EDJApp.getInstance().getTopActivity();
            if (activity == null) {
                return;
            }
            boolean hasPermission = (androidx.core.content.ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

            if (hasPermission) {
                AppConstants.DRIVER_SERVICE.openWebLink(context, url);
            } else {
                com.anthonycr.grant.PermissionsHelper.requestPermissions(activity, locationPermissions, 0, new com.anthonycr.grant.PermissionsCallback() {
                    @Override
                    public void onGranted(int code) {
                        AppConstants.DRIVER_SERVICE.openWebLink(context, url);
                    }

                    @Override
                    public void onDenied(int code, String permission) {

                    }
                });
            }
        }
    }

    /**
     * Animates the ad box width over 300 ms. Each frame builds new layout params with the same
     * 40dp height, 10dp left margin and positioning rules as showBanner, because setting new
     * params replaces the old ones entirely.
     */
    private void animateWidth(int from, int to) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int current = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(current,
                        DensityUtils.dpToPx(context, 40f));
                params.setMargins(DensityUtils.dpToPx(context, 10f), 0, 0, 0);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
                adLayout.setLayoutParams(params);
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    private void showBanner(final String icon, List<SafeItem> items, final int duration, final int textColor, final Consumer2<SafeCenterDialog, Integer> callback) {
        this.items = items;
        // 初始宽度取第二条内容的宽度
        if (items != null && items.size() > 0) {
            // The starting width is the width of the second item, not the first; a single item,
            // shown twice below, gives its own.
            contentWidth = measureTextWidth(this.items.get(Math.min(1, items.size() - 1)).content);
        }

        // The starting width applies at once, but the strip becomes visible only when the delayed
        // task runs.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth, DensityUtils.dpToPx(context, 40f));
        params.setMargins(DensityUtils.dpToPx(context, 10f), 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        adLayout.setLayoutParams(params);

        // Reveals the strip half a second later. The task is posted before the null check, so with
        // null items it still runs, but the whole view has already been set to GONE.
        showBannerTask = new Runnable() {
            @Override
            public void run() {
                rootLayout.setVisibility(View.VISIBLE);
                rootLayout.setBackgroundResource(R.drawable.security_popbg);

                loadIcon(icon);

                adLayout.setVisibility(View.VISIBLE);
                recommendLayout.setVisibility(View.GONE);
                policeText.setVisibility(View.GONE);

                adLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AccountManager.isLoggedIn()) {
                            SafeCenterDialog.showSafeCenter(context, enterType, source, callback, null);
                        } else {
                            LoginPrompt.show(EDJApp.getInstance().getTopActivity());
                        }
                    }
                });
            }
        };
        Globals.UI_HANDLER.postDelayed(showBannerTask, 500);

        if (items == null) {
            setVisibility(GONE);
            return;
        }
        boolean loop = false;
        // A single item is added a second time to the list that was passed in, giving two pages.
        // loop is true only in this case.
        if (items.size() == 1) {
            loop = true;
            items.add(items.get(0));
        }
        bannerAdapter = new SafeAdAdapter(context, items, textColor);

        // A non-positive duration falls back to 5. The value is multiplied by 1000 before
        // setAdapter, so for example 3 gives 3000.
        int bannerTime = duration > 0 ? duration : 5;
        if (banner != null) {
            banner.setAdapter(bannerAdapter, loop, bannerTime * 1000);

            // Each page change calls onPageSelected, which resizes the ad box.
            banner.setOnPageSelectedListener(this);
            banner.start();
        }
    }

    /**
     * Police mode uses the alarm background and the first item's text, or a fixed notice when that
     * text is missing. Unlike banner mode it is shown at once, with no delay.
     */
    private void showPolice(String icon, List<SafeItem> items, final Consumer2<SafeCenterDialog, Integer> callback) {
        rootLayout.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.GONE);
        policeText.setVisibility(View.VISIBLE);
        recommendLayout.setVisibility(View.GONE);
        rootLayout.setBackgroundResource(R.drawable.security_alarm_bg);

        loadIcon(icon);

        if (items != null && items.size() > 0 && !TextUtils.isEmpty(items.get(0).content)) {
            policeText.setText(items.get(0).content);
        } else {
            policeText.setText("您已110报警，请尽量避免冲突，远离危险");
        }

        policeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.isLoggedIn()) {
                    SafeCenterDialog.showSafeCenter(context, enterType, source, callback, null);
                } else {
                    LoginPrompt.show(EDJApp.getInstance().getTopActivity());
                }
            }
        });
    }

    /**
     * A null item returns before anything becomes visible.
     */
    private void showRecommend(String icon, SafeItem item) {
        if (item == null) {
            return;
        }
        rootLayout.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.GONE);
        policeText.setVisibility(View.GONE);
        recommendLayout.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundResource(R.drawable.security_popbg);

        loadIcon(icon);

        if (!TextUtils.isEmpty(item.content)) {
            contentText.setText(item.content);
        } else {
            contentText.setText("");
        }

        // The item is stored as the layout's tag and read back on click, so the shared listener
        // always sees the item from the latest call.
        recommendLayout.setTag(item);

        recommendLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SafeItem data = (SafeItem) v.getTag();

                // Only the location_protect key goes through the permission check in openUrl.
                // Every other key opens its link directly.
                if (!TextUtils.isEmpty(data.key) && data.key.equals("location_protect")) {
                    openUrl(data.url);
                } else {
                    AppConstants.DRIVER_SERVICE.openWebLink(context, data.url);
                }
            }
        });
    }

    @Override
    public void onPageSelected(int position) {
        // Resizes only while the ad box is visible and the list has more than one entry, and
        // ignores out-of-range positions. For example, with items [A, B] the box starts at
        // width(B). Selecting position 0 animates from width(B) to width(A), and contentWidth
        // becomes width(A) as the start of the next animation.
        if (adLayout != null && adLayout.getVisibility() != GONE && items.size() > 1 && position >= 0 && position < items.size()){
            int addressWidth = measureTextWidth(items.get(position).content);
            // 尚未记录宽度时以第二条内容的宽度为起点
            if (contentWidth == 0) {
                contentWidth = measureTextWidth(items.get(1).content);
            }
            animateWidth(contentWidth, addressWidth);
            contentWidth = addressWidth;
        }
    }
}
