/*
 * Hosts the home-screen ordering panel: it maps its layout, then reacts to global event-bus
 * events, all delivered on the main thread, by showing, hiding or filling its child sections. Ad
 * data flows from onBannerEvent through setAdData into showBanners, which picks a single card or a
 * rotating carousel, while a delayed post reveals the ad area. The unfinished-order card and the
 * ad area depend on two stored fields, unfinishedVisible and orderType, which the switch and
 * order-type events update in either order. Map-scroll events recolour the panel background using
 * the static contentOffset.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UnpaidOrderState;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.d.events.ActivityInfoEvent;
import cn.obbetor.android.client.d.events.IntegerEventOne;
import cn.obbetor.android.client.d.events.ObjectEventThree;
import cn.obbetor.android.client.d.events.ObjectEventTwo;
import cn.obbetor.android.client.d.events.SafeCenterEvent;
import cn.obbetor.android.client.d.events.SwitchEvent;
import cn.obbetor.android.client.d.events.ToastEvent;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.location.event.LocationNoteEvent;
import cn.obbetor.android.client.map.AdLoopInfo;
import cn.obbetor.android.client.map.HomeBlock;
import cn.obbetor.android.client.map.StatusMessage;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeDiscoveryAdView;
import cn.obbetor.android.client.module.order.ui.submit.DaiJiaOrderView;
import cn.obbetor.android.client.module.order.ui.submit.EsimateRecommendView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitNeedEndAddressView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitPresenter;
import cn.obbetor.android.client.module.order.ui.submit.UnFinishedOrderView;
import cn.obbetor.android.client.module.safecenter.SafeCenterDialog;
import cn.obbetor.android.client.module.safecenter.SafeCenterEnterView;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import app.art.android.eplus.ui.util.DisplayUtils;
import cn.obbetor.android.client.util.ScreenUtil;

import com.bumptech.glide.Glide;

import java.util.List;

@ViewMapping(R.layout.view_content_daijia)
public class DaijiaContentView extends FrameLayout {
    private Context context;
    @ViewMapping(R.id.ll_daijia_order)
    public LinearLayout orderLayout;
    @ViewMapping(R.id.view_location)
    public EDJLocationView locationView;
    @ViewMapping(R.id.view_daijia_order)
    public DaiJiaOrderView orderView;
    @ViewMapping(R.id.rl_daijia_content)
    public RelativeLayout contentLayout;

    /**
     * 订单广告区域
     */
    @ViewMapping(R.id.order_ad_rl)
    public RelativeLayout orderAdLayout;

    @ViewMapping(R.id.banner)
    public VerticalBannerView bannerView;
    @ViewMapping(R.id.single_banner)
    public View singleBanner;
    @ViewMapping(R.id.esimate_recommend)
    public EsimateRecommendView estimateRecommendView;
    @ViewMapping(R.id.unfinished_order_rl)
    public UnFinishedOrderView unfinishedOrderView;
    @ViewMapping(R.id.view_tab_container)
    public SubmitTabLayout tabContainer;
    @ViewMapping(R.id.safe_view)
    public SafeCenterEnterView safeCenterView;
    @ViewMapping(R.id.view_discovery_ad)
    public HomeDiscoveryAdView discoveryAdView;

    //订单区域在状态栏下方的纵向偏移
    public static int contentOffset;

    /**
     * Latest ad data; the delayed runnable in setAdData re-reads this field, so a later null or
     * empty update changes what it will reveal.
     */
    private AdLoopInfo adInfo;
    private DisplayMetrics displayMetrics;
    //按屏幕高度相对2340等比缩放
    private int heightScale=0;
    /**
     * Set by SwitchEvent; starts true so the ad area can appear before any switch event arrives.
     */
    private boolean unfinishedVisible=true;
    /**
     * Status code from the latest order-type event; together with unfinishedVisible it decides
     * whether the unfinished-order card shows.
     */
    private int orderType = UnpaidOrderState.NO_UNFINISHED.code;


    public DaijiaContentView(@NonNull Context context) {
        this(context,null);
    }

    public DaijiaContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Subscribes this view's @Event methods to the global bus for as long as the view is
        // attached to a window.
        AppConstants.GLOBAL_EVENT_BUS.registerWhileAttached(this);
        init();
    }

    public void init(){
        // Builds the content view through ViewMapUtil.map and adds it as a child of this frame.
        View view = ViewMapUtil.map(this);
        addView(view);
        displayMetrics = DisplayUtils.getDisplayMetrics(getContext());
        int srcHeight= displayMetrics.heightPixels;
        if(srcHeight<2340){
            heightScale=srcHeight*heightScale/2340;
        }

    }

    /**
     * 更新订单广告区域的显示
     */
    public void setAdData(AdLoopInfo adInfo) {
        // A null update hides the ad and unfinished-order areas, resets heightScale and drops the
        // stored data, so a pending delayed reveal then finds null and leaves the ad area hidden.
        if (adInfo == null) {
            orderAdLayout.setVisibility(GONE);
            unfinishedOrderView.setVisibility(GONE);
            heightScale = 0;
            if (this.adInfo != null) {
                this.adInfo = null;
            }
            return;
        }
        this.adInfo = adInfo;
        if (this.adInfo == null || this.adInfo.loop == null || this.adInfo.loop.items == null || this.adInfo.loop.items.size() <= 0) {
            orderAdLayout.setVisibility(GONE);
        } else {
            // 延迟0.5s显示
            Globals.UI_HANDLER.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Reads the field again at run time instead of using the argument, so if a
                    // null or empty update arrives within the 500 ms, or the switch turns
                    // unfinishedVisible off, the ad area stays hidden.
                    AdLoopInfo current = DaijiaContentView.this.adInfo;
                    if (unfinishedVisible && current != null && current.loop != null && current.loop.items != null && current.loop.items.size() > 0) {
                        orderAdLayout.setVisibility(View.VISIBLE);
                    }

                }
            }, 500l);

            // Banners are bound at once, while their container only becomes visible after the
            // delay.
            showBanners(this.adInfo.loop.items, this.adInfo.loop.rate);

        }
    }
    /**
     * Unregisters the event subscriptions of the order, tab, unfinished-order and safety-center
     * child views; each one is null-checked first.
     */
    public void resetViews() {
        if (orderView != null) {
            orderView.unregisterBus();
        }
        if(tabContainer!=null){
            tabContainer.unregisterEvents();
        }
        if(unfinishedOrderView!=null){
            unfinishedOrderView.unregisterBus();
        }
        if(safeCenterView!=null){
            safeCenterView.unregisterEvents();
        }
    }


    /**
     * 计算订单区域的纵向偏移量
     */
    private void computeContentOffset() {
        orderLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                orderLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] location = new int[2];
                orderLayout.getLocationOnScreen(location);
                int offset = ScreenUtil.getStatusBarHeight(context);
                if (location[1] > offset) {
                    contentOffset = location[1] - offset;
                } else {
                    contentOffset = location[1];
                }
                contentOffset=adjustForOrderType(contentOffset);
                return true;
            }
        });
    }

    //代叫、预约和长途单的内容偏移增加50dp
    private int adjustForOrderType(int contentOffset) {
        if(!SubmitNeedEndAddressView.specialServiceOn){
            int configType= RouteType.parsePageId(SubmitPresenter.configItem.actionUrl);
            if(configType== RouteType.CallDriverForOther.getCode()||
                    (configType== RouteType.AppointmentOrder.getCode())||
                    (configType== RouteType.LongDistance.getCode())){
                contentOffset+= DensityUtils.dpToPx(context,50);
            }
        }
        return contentOffset;
    }

    @Event(runOn = ThreadType.MAIN)
    public void onSafeCenterUpdate(SafeCenterEvent event) {
        // Stores the payload in shared static state before touching the view, so other readers of
        // AddressSelectionState see the same data; a null payload hides the entry.
        AddressSelectionState.safeCenterData =event.getData();
        if (null == AddressSelectionState.safeCenterData)
            safeCenterView.setVisibility(GONE);
        else {
            safeCenterView.setVisibility(VISIBLE);
            safeCenterView.show(SafeCenterDialog.TYPE_DEFAULT, AddressSelectionState.safeCenterData, "");
        }
    }
    @Event(runOn = ThreadType.MAIN)
   public void onDataEvent(ToastEvent event) {
    }

    private boolean isToasted(){
        // Per-user flag: the key appends the current user's id, and a missing key counts as not
        // yet shown. Callers must ensure user info is non-null, as checkPopupEvent does before
        // calling this.
        return AppConstants.APP_CONFIG_PREFS.getBoolean("is_toasted"+AccountManager.getUserInfo().userId, false);
    }



    /**
     * Fills the single-banner card from one block; a null block leaves the card showing whatever
     * it showed before.
     */
    private void bindSingleBanner(final HomeBlock block){
        if (block == null) {
            return;
        }

        TextView title = (TextView) singleBanner.findViewById(R.id.title);
        TextView tvBtn = (TextView) singleBanner.findViewById(R.id.tvBtn);
        ImageView bannerImg = (ImageView) singleBanner.findViewById(R.id.banner_img);
        // An empty title keeps the previous text rather than clearing it.
        if (!TextUtils.isEmpty(block.blockTitle)) {
            title.setText(block.blockTitle);
        }
        if (TextUtils.isEmpty(block.buttonText)) {
            tvBtn.setVisibility(GONE);
        } else {
            tvBtn.setVisibility(VISIBLE);
            tvBtn.setText(block.buttonText);
        }
        // Loads through the application context with a circular crop, showing the default
        // background while loading or on error.
        if (!TextUtils.isEmpty(block.imageUrl)){
            Glide.with(BaseApplication.getGlobalContext()).load(block.imageUrl)
                    .transform(new CircleCrop())
                    .placeholder(R.drawable.ad_default_bg)
                    .error(R.drawable.ad_default_bg)
                    .into(bannerImg);
        } else {
            // Clearing cancels any earlier Glide request for this view, so an old image cannot
            // arrive after the card has switched to the default background.
            Glide.with(BaseApplication.getGlobalContext()).clear(bannerImg);
            bannerImg.setImageDrawable(null);
            bannerImg.setBackgroundResource(R.drawable.ad_default_bg);
        }

        // Each bind replaces the listener, so a click uses the latest block; it is ignored while
        // the home title layer is visible or the block has no URL.
        singleBanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HomeActivity.titleLayerVisible && !TextUtils.isEmpty(block.blockUrl)) {
                    AppConstants.DRIVER_SERVICE.openLink(EDJApp.getInstance(), block.blockUrl);
                }
            }
        });
    }

    private void showBanners(List<HomeBlock> items, int rate) {
        // Exactly one item uses the static card; null, empty or several items use the carousel.
        // When called from setAdData the list always has at least one item.
        if (items!=null && items.size() == 1) {
            singleBanner.setVisibility(VISIBLE);
            bannerView.setVisibility(GONE);
            HomeBlock block = items.get(0);
            bindSingleBanner(block);
        } else {
            singleBanner.setVisibility(GONE);
            bannerView.setVisibility(VISIBLE);
            // A non-positive rate falls back to 5; the interval is rate seconds, so 0 becomes 5000
            // ms and 3 becomes 3000 ms.
            rate = rate <= 0 ? 5 : rate;
            try {
                SubmitBannerAdapter bannerAdapter = new SubmitBannerAdapter(items);
                if (bannerView != null) {
                    // The carousel is stopped, given a new adapter and restarted on every update.
                    bannerView.stop();
                    bannerView.setAdapter(bannerAdapter, false, rate * 1000);
                    bannerView.start();
                }
            }catch (Exception e){
                // Any exception from rebuilding the carousel is logged and swallowed so it does
                // not propagate to the event bus.
                EdjLogger.error("订单流", "每次回调都刷新权益轮播控件，这时候会触发内部抛出异常");
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onBannerEvent(ActivityInfoEvent event) {
        // Banner events go straight into setAdData, including null payloads, which hide the ad
        // area.
        setAdData(event.getData());
    }

    @Event(runOn = ThreadType.MAIN)
    public void onEstimateEvent(ObjectEventTwo event) {
        // A null estimate hides the recommendation view; onUnfinishedVisibleEvent may also hide it
        // later.
        HomeBlock estimate = event.getData();
        if (estimate == null) {
            estimateRecommendView.setVisibility(GONE);
        } else {
            estimateRecommendView.setVisibility(VISIBLE);
            estimateRecommendView.bind(estimate);
        }
    }

    //按纵向位置返回地图遮罩颜色，上限阈值不低于900
    private int getLayerColor(int y) {
        // The lower edge of the shaded band moves with contentOffset but never drops below 900: an
        // offset of 1600 gives 1100, while 1000 or 0 give 900.
        int offsetY=contentOffset-500;
        if(offsetY<900){
            offsetY=900;
        }
        // Outside (0, offsetY] the panel is transparent; inside, each 100-pixel step toward the
        // top picks a higher-numbered layer colour, e.g. with offsetY 1100, y 1000 gives layer_45,
        // y 650 gives layer_65 and y 300 gives layer_95.
        if (y <= 0 || y > offsetY) {
            return R.color.transparent;
        }
        if (y <= offsetY) {
                if (y <= offsetY && y > 800) {
                    return R.color.home_map_layer_45;
                }

                if (y <= 800 && y > 700) {
                    return R.color.home_map_layer_55;
                }

                if (y <= 700 && y > 600) {
                    return R.color.home_map_layer_65;
                }

                if (y <= 600 && y > 500) {
                    return R.color.home_map_layer_75;
                }

                if (y <= 500 && y > 400) {
                    return R.color.home_map_layer_85;
                }

                if (y <= 400) {
                    return R.color.home_map_layer_95;
                }
            }
        return 0;
    }

    @Event(runOn = ThreadType.MAIN)
    public void onMapLayerEvent(IntegerEventOne event) {
        int y = event.getData();
        int colorId = getLayerColor(y);
        // The event's y value picks a colour resource that becomes the content area's background.
        contentLayout.setBackgroundResource(colorId);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onUnfinishedVisibleEvent(SwitchEvent event) {
        unfinishedVisible = event.getData();
        if (unfinishedOrderView != null) {
            EdjLogger.debug("UnFinishedOrderModel__","mOrderType2:"+orderType);
            // The card shows only when the switch is on and the stored order type is not
            // NO_UNFINISHED, so the result is the same whichever of the two events came last.
            unfinishedOrderView.setVisibility(unfinishedVisible && orderType!=UnpaidOrderState.NO_UNFINISHED.code? VISIBLE : GONE);
            EdjLogger.debug("UnFinishedOrderModel__",unfinishedOrderView.getVisibility()==VISIBLE?"1":"0");
        }
        // The ad area follows the switch only when stored ad data has items, so a cleared or empty
        // ad state is never revealed here.
        if (orderAdLayout != null && this.adInfo != null && this.adInfo.loop != null && this.adInfo.loop.items != null && this.adInfo.loop.items.size() > 0) {
            orderAdLayout.setVisibility(unfinishedVisible ? VISIBLE : GONE);
        }
        // Turning the switch on hides the estimate recommendation; turning it off leaves it as it
        // was.
        if (unfinishedVisible) {
            estimateRecommendView.setVisibility(GONE);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderTypeEvent(ObjectEventThree event) {
        StatusMessage msg = event.getData();
        // The code is stored before any view change so a later switch event applies the same
        // visibility rule.
        orderType=msg.code;
        EdjLogger.debug("UnFinishedOrderModel__","mOrderType1:"+orderType);
        // Both branches pass the message to the unfinished-order card; the showing branch makes it
        // visible first, the other updates it and then hides it.
        if (msg.code != UnpaidOrderState.NO_UNFINISHED.code && unfinishedVisible) {
            EdjLogger.debug("UnFinishedOrderModel__","1");
            unfinishedOrderView.setVisibility(VISIBLE);
            unfinishedOrderView.onOrderStatusUpdate((msg));

        } else{
            unfinishedOrderView.onOrderStatusUpdate(msg);
            unfinishedOrderView.setVisibility(GONE);
            EdjLogger.debug("UnFinishedOrderModel__","2");
            // Only when no unfinished order is shown does the trip-recording notice get a chance
            // to be posted.
            checkPopupEvent();
        }
    }
   //已登录、状态为"0"、首页已创建且尚未提示过时，发送提示事件
    private void checkPopupEvent(){
        // Checks login, then non-null user info, then a tripRecordingStatus of exactly "0"; the
        // notice also needs the home activity created and the per-user flag unset, and is posted
        // as a LocationNoteEvent with a null payload without setting that flag here.
        if(AccountManager.isLoggedIn()&&AccountManager.getUserInfo()!=null&&!TextUtils.isEmpty(AccountManager.getUserInfo().tripRecordingStatus)&&AccountManager.getUserInfo().tripRecordingStatus.equals("0")){
            if(HomeActivity.created&&!isToasted()){
                AppConstants.GLOBAL_EVENT_BUS.post(new LocationNoteEvent(null));
            }
        }
    }
}
