/*
 * Slide-up picker for map Coupon objects, taking its list from
 * AddressSelectionState.availableCoupons and marking the one whose number start passed. Checking
 * the daijia box reports null through the static callback, and tapping a coupon reports that
 * coupon. Either way the panel slides out 500 ms later and the screen finishes once the animation
 * ends. onResume also refreshes HomeActivity's map markers and clears its dimming.
 */
package cn.obbetor.android.client.module.coupon.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.map.coupons.Coupon;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.MoreFooterListView;

import app.art.android.eplus.callback.functional.Consumer1;

import java.util.List;

@ViewMapping(R.layout.activity_coupon_choice)
public class CouponChoiceNewActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    @ViewMapping(R.id.root_view)
    private RelativeLayout rootView;

    @ViewMapping(R.id.coupon_view)
    private LinearLayout couponView;

    @ViewMapping(R.id.close)
    private ImageView closeButton; // 关闭按钮
    @ViewMapping(R.id.radio_daijia)
    private CheckBox daijiaCheckBox; // 代驾劵选择
    @ViewMapping(R.id.lv_coupon_choice)
    private MoreFooterListView listView;
    private CouponChoiceListAdapter adapter;
    @ViewMapping(R.id.emptyView)
    private EDJEmptyView emptyView;

    /**
     * Replaced in onCreate by the extra, which can be null; TextUtils.isEmpty treats null and ""
     * alike.
     */
    private String couponNo = "";

    /**
     * The same list object as AddressSelectionState.availableCoupons; onItemClick indexes into it,
     * so positions must line up with the adapter's items.
     */
    private List<Coupon> coupons = null;

    /**
     * Static and must be set by start before any selection; a direct launch leaves it null and a
     * pick is then not reported.
     */
    private static Consumer1<Coupon> callback;

    /**
     * 下滑退出动画结束后关闭页面
     */
    private void slideOutAndFinish() {
        // Hides the root and finishes only once the animation ends, so the slide is visible before
        // the screen closes.
        Animation out = AnimationUtils.loadAnimation(this,
                R.anim.push_bottom_out);
        // Forces 250 ms regardless of the animation resource.
        out.setDuration(250);
        out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.setVisibility(View.GONE);
                finish();
            }
        });
        couponView.startAnimation(out);
    }

    private void loadCoupons() {
        coupons = AddressSelectionState.availableCoupons;
        // A null or empty list leaves the adapter without items.
        if (coupons != null && coupons.size() > 0) {
            adapter.setItems(coupons, couponNo);
        }
    }

    private void slideIn() {
        Animation anim = AnimationUtils.loadAnimation(this,
                R.anim.push_bottom_in);
        anim.setDuration(250);
        couponView.startAnimation(anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        addContentView(ViewMapUtil.map(this));
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setupStatusBar();
        // The adapter must exist before loadCoupons, which fills it.
        adapter = new CouponChoiceListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        if (getIntent() != null) {
            couponNo = getIntent().getStringExtra("coupon_no");
        }
        // Set before the listener is attached, so the initial state reports nothing to the
        // callback.
        if (TextUtils.isEmpty(couponNo)) {
            daijiaCheckBox.setChecked(true);
        } else {
            daijiaCheckBox.setChecked(false);
        }
        daijiaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
                // Checked means no coupon: the selection is cleared and null is reported.
                // Unchecked restores a selection with selectFirst.
                if (flag) {
                    if (adapter != null) {
                        adapter.clearSelection();
                    }
                    if (callback != null) {
                        callback.accept(null);
                    }
                    // The 500 ms delay lets the change show before the panel slides out.
                    Globals.UI_HANDLER.postDelayed(CouponChoiceNewActivity.this::slideOutAndFinish, 500);
                } else {
                    if (adapter != null) {
                        adapter.selectFirst();
                    }
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slideOutAndFinish();
            }
        });
        loadCoupons();
        slideIn();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions outside the coupon list are ignored.
        if (coupons != null && position < coupons.size()) {
            // If the box was checked, this fires the listener's unchecked branch, which runs
            // selectFirst. selectItem comes afterwards, so the tapped row ends up selected.
            daijiaCheckBox.setChecked(false);
            adapter.selectItem(view, position);
            if (callback != null) {
                callback.accept(coupons.get(position));
            }
            Globals.UI_HANDLER.postDelayed(this::slideOutAndFinish, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only while HomeActivity.instance is set: refreshes the map markers and clears the
        // dim flag on its window.
        if (HomeActivity.instance != null) {
            HomeActivity.mapView.refreshMarkers();
            HomeActivity.instance.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * With no top activity, nothing is launched and the previous callback stays. Otherwise the
     * callback is stored before launching, so selections made on the new screen reach it.
     */
    public static void start(String couponNo, Consumer1<Coupon> callback) {

        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        CouponChoiceNewActivity.callback = callback;
        Intent intent = new Intent(activity, CouponChoiceNewActivity.class);
        intent.putExtra("coupon_no", couponNo);
        activity.startActivity(intent);

    }

}
