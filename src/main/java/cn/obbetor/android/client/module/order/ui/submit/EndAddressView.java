/*
 * Shows the destination field of the order form together with a tappable suggestion that proposes
 * the first cached selected address. Tapping the field logs an analytics click and opens either a
 * city-based picker or the address list picker, depending on cityMode; the chosen address is
 * stored in endAddress, rendered, and handed to the AddressListener. The suggestion panel appears
 * only when the forced-destination config, a non-empty address cache, a home or call item and a
 * logged-in user all line up, and location status events on the global bus re-check this. Taking
 * or closing the suggestion reports "1" or "0" to the address-strategy service.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.art.android.eplus.ui.util.DensityUtils;
import app.art.android.eplus.ui.util.DisplayUtils;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AddressCache;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.location.event.LocationStatusEvent;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;
import cn.obbetor.android.client.util.ScreenUtil;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;

import com.android.volley.VolleyError;

import java.util.List;

/**
 * 终点地址输入框
 *
 */
@ViewMapping(R.layout.view_end_address)
public class EndAddressView extends FrameLayout implements View.OnClickListener {
    @ViewMapping(R.id.view_end_address)
    private View endAddressContainer;

    @ViewMapping(R.id.tv_end_address)
    private TextView endAddressText;

    @ViewMapping(R.id.tv_force_address_tip)
    private TextView forceAddressTip;

    @ViewMapping(R.id.fl_sugguest)
    private View suggestView;

    @ViewMapping(value = R.id.fl_close)
    private View closeView;

    /**
     * Receives onReset before a picker opens and onAddressSelected after a pick or a taken
     * suggestion; openCityChoice and notifyAddressSelected call it directly, so it has to be set
     * before the user can tap.
     */
    private AddressListener listener;

    private LocationInfo endAddress;

    /**
     * Set to the same value as endAddress only when the address list picker returns; reset,
     * setEndAddress, the city picker and the suggestion tap leave it unchanged.
     */
    private LocationInfo pendingAddress;

    /**
     * Comes from setCallItem or loadCallItem; passed to both pickers, used as analytics source and
     * booking type, and required for the suggestion panel to show.
     */
    private SubmitOrderConfig.SubmitOrderConfigItem callItem;

    /**
     * Chooses the picker a tap opens: true for the city choice screen, false for the address list.
     */
    private boolean cityMode;

    /**
     * When false, releasing a touch on the field shows a not-yet-open-city toast; setClickEnabled
     * also removes the field's click listener.
     */
    private boolean clickEnabled = true;

    public EndAddressView(@NonNull Context context) {
        this(context, null);
    }

    public EndAddressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The annotated view fields are used right below, so the mapped layout has to be built and
        // added before any listener is attached.
        addView(ViewMapUtil.map(this));

        // Registration lets onForceAddressEvent receive events; the owner must call
        // unregisterEventBus to stop delivery.
        AppConstants.GLOBAL_EVENT_BUS.register(this);

        endAddressContainer.setOnClickListener(this);
        suggestView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        initTouchListener();

        setHintColorDefault(true);

        // Deferred with post so the text view has been laid out and getWidth returns a real width
        // when the tip's limit is computed.
        post(new Runnable() {
            @Override
            public void run() {
                updateMaxWidth();
                refreshForceAddress();
            }
        });
    }

    private void initTouchListener() {
        refreshEndAddressText();

        endAddressContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 验证支持城市开通

                    if (!clickEnabled) {
                        ToastUtil.showMessage("当前城市暂未开通约车");
                    }
                    // The click is dispatched by hand on ACTION_UP, after the disabled-city toast;
                    // returning false still lets the normal touch handling run.
                    v.performClick();
                }
                return false;
            }
        });
    }

    public AddressListener getListener() {
        return listener;
    }

    public void setContainerVisible(boolean isVisible) {
        endAddressContainer.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void unregisterEventBus() {
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    /**
     * Any location status event re-checks the suggestion panel on the main thread; the event's
     * content is not read.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onForceAddressEvent(LocationStatusEvent event) {
        refreshForceAddress();
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
        // Without a listener, onClick no longer runs for the field, while the touch listener still
        // shows the toast.
        endAddressContainer.setOnClickListener(clickEnabled ? this : null);
    }

    public void setHintColorDefault(boolean checkGray) {
        int color = getContext().getResources().getColor(R.color.color_1a1919);

        endAddressText.setHintTextColor(color);
    }

    /**
     * Clears the owner's state via onReset first, then opens the list picker; its callback stores
     * the pick in both address fields, renders it, notifies the listener and re-checks the
     * suggestion panel.
     */
    public void openSelectAddress() {
        if (listener != null) {
            listener.onReset();
        }

        SelectAddressActivity.startWithConfig(callItem, "您要去哪儿", 1, "FROM_ADDRESS_END"
                , new SelectAddressActivity.AddressCallback() {
            @Override
            public void onAddressSelected(LocationInfo addressInfo) {
                endAddress = addressInfo;

                pendingAddress = endAddress;

                refreshEndAddressText();

                notifyAddressSelected(addressInfo);

                refreshForceAddress();
            }
        });
    }

    public void setCallItem(SubmitOrderConfig.SubmitOrderConfigItem callItem) {
        this.callItem = callItem;
        callItem.isHomeItem();
    }

    public void setEndAddress(LocationInfo endAddress) {
        this.endAddress = endAddress;

        refreshEndAddressText();
    }

    public void setListener(AddressListener l) {
        this.listener = l;
    }

    public void setHint(String hint) {
        endAddressText.setHint(hint);
    }

    public LocationInfo getEndAddress() {
        return endAddress;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_end_address:

                if (ScreenUtil.isFastClick()) return;// 防止快速重复点击

                // Long-distance nearby info takes precedence and is logged under source "0" with
                // the Remote order type; otherwise the call item's source and booking type are
                // used, and with neither nothing is logged.
                if (AppConstants.ORDER_SERVICE.getNearbyInfo() != null && AppConstants.ORDER_SERVICE.getNearbyInfo().isLongDistance()) {
                    EventUploader.logEvent("0", OrderType.Remote.getCode(), AnalyticsEvent.EndAddress.getCode(), ViewAction.Click.getValue());
                } else if (callItem != null) {
                    EventUploader.logEvent(callItem.source, callItem.bookingType, AnalyticsEvent.EndAddress.getCode(), ViewAction.Click.getValue());
                }

                if (cityMode) {
                    openCityChoice();
                } else {
                    openSelectAddress();
                }
                break;
            case R.id.fl_sugguest:
                // Taking the suggestion makes the first cached address the destination; with an
                // empty cache the address is left as is, but the tap is still logged and reported.
                List<LocationInfo> addrrlst = AddressCache.getSelectedAddresses();
                if (addrrlst != null && addrrlst.size() > 0) {
                    endAddress = addrrlst.get(0);
                    refreshEndAddressText();
                    notifyAddressSelected(endAddress);
                }
                EventUploader.logEvent(AnalyticsEvent.DestButton.getCode(),ViewAction.Click.getValue());
                // A taken suggestion reports "1"; the close branch below reports "0".
                requestDestination("1");
                break;
            case R.id.fl_close:
                suggestView.setVisibility(GONE);
                EventUploader.logEvent(AnalyticsEvent.CloseDestButton.getCode(),ViewAction.Click.getValue());
                requestDestination("0");
                break;
        }
    }

    /**
     * 根据地址所在区域选择界面弹框后，把地址返回给首页UI展示，
     */
    private void openCityChoice() {
        listener.onReset();
        // Unlike the list picker, this callback leaves pendingAddress and the suggestion panel
        // untouched.
        CityChoiceActivity.startWithCallback(callItem, EditAddressWithCityActivity.AddressMode.DestinationAddress, new SelectAddressActivity.AddressCallback() {
            @Override
            public void onAddressSelected(LocationInfo addressInfo) {
                endAddress = addressInfo;

                refreshEndAddressText();

                notifyAddressSelected(addressInfo);

            }
        });
    }

    private void updateMaxWidth(){

        // Screen width minus the text width minus 70dp; e.g. a 1080 px screen, a 300 px text view
        // and density 3 (70dp = 210 px) give a 570 px limit.
        int width = DisplayUtils.getScreenWidth(getContext()) - endAddressText.getWidth() - DensityUtils.dpToPx(getContext(),70.0F);

        forceAddressTip.setMaxWidth(width);
    }

    private void refreshEndAddressText() {
        if (endAddress != null) {
            bindAddress(endAddressText, endAddress);
        } else {
            endAddressText.setText("");
        }
    }

    public View getSuggestView() {
        return suggestView;
    }

    /**
     * Reloads callItem from the current order config only when isNextLoad is true; otherwise the
     * existing item is kept.
     */
    public void loadCallItem(boolean isNextLoad) {

        if(isNextLoad) {
            callItem = SubmitOrderManager.getOrderConfig().getCallItem();

        }
    }

    public void setCityMode(boolean useCity) {
        this.cityMode = useCity;

        refreshEndAddressText();
    }

    public void refreshForceAddress(){
        // The tip needs both a forced-destination config and at least one cached address; its text
        // uses the first entry and updateVisibility makes the final show or hide decision.
        if(SubmitOrderConfig.forceEndAddress()){
            List<LocationInfo> res = AddressCache.getSelectedAddresses();
            if(res != null && res.size() > 0){
                forceAddressTip.setText("去: "+res.get(0).name);
                updateVisibility(true,false);
                EventUploader.logEvent(AnalyticsEvent.DestButton.getCode(), ViewAction.Visit.getValue());
            } else {
                updateVisibility(false,false);
            }

        } else {
            updateVisibility(false,false);
        }
    }


    /**
     * Shows the suggestion only when callItem is set, the cache is non-empty, the item is a home
     * or call item, showForceEndAddressSuggestView is true and the user is logged in; every other
     * combination hides it, and isReserve only decides whether a visit is logged.
     */
    public void updateVisibility(boolean showForceEndAddressSuggestView, boolean isReserve) {
        List<LocationInfo> res = AddressCache.getSelectedAddresses();
        if (null != callItem && null != res && res.size() != 0
                && (callItem.isHomeItem() || callItem.isCallItem())) {
            if (!showForceEndAddressSuggestView || !AccountManager.isLoggedIn()) {
                suggestView.setVisibility(GONE);
            } else {
                suggestView.setVisibility(VISIBLE);
                forceAddressTip.setText("去: "+res.get(0).name);

                if (isReserve) {
                    EventUploader.logEvent(AnalyticsEvent.DestButton.getCode(), ViewAction.Visit.getValue());
                }

                // Recomputed here so the tip's width limit follows the text view's current width.
                updateMaxWidth();
            }
        } else {
            suggestView.setVisibility(GONE);
        }
    }

    /**
     * Sends the status string to the address-strategy service; neither the response nor an error
     * changes the view.
     */
    private void requestDestination(String destinationStatus) {
        ServiceRequests.getAddressStrategy(destinationStatus, new ResponseCallback<String>() {
            @Override
            public void onSuccess(ApiRequest request, String response) {
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
            }
        });

    }

    /**
     * Logs a visit only while the suggestion is on screen, so callers can invoke it whenever the
     * page is shown.
     */
    public void reportDestVisit() {
        if (suggestView.getVisibility() == VISIBLE) {
            EventUploader.logEvent(AnalyticsEvent.DestButton.getCode(),
                    ViewAction.Visit.getValue());
        }
    }

    /**
     * A failed location shows an empty field instead of its display name.
     */
    private void bindAddress(TextView view, LocationInfo address) {
        String cacheAddress = address.getDisplayName();

        if (address.isLocateFailed()) {
            view.setText("");
        } else {
            if (cityMode && (!TextUtils.isEmpty(address.getCityName()))) {
                view.setText(cacheAddress);
            } else {
                view.setText(cacheAddress);
            }
        }
    }

    public void notifyAddressSelected(LocationInfo address) {
        listener.onAddressSelected(address);
    }

    /**
     * Returns the field to an empty, visible state: the container and the whole view are shown and
     * the address cleared; the suggestion panel is re-evaluated only when forceAddress is true.
     */
    public void reset(boolean forceAddress) {
        setContainerVisible(true);
        setEndAddress(null);
        onResetAddress(true);
        setVisibility(VISIBLE);

        if(forceAddress) {
            refreshForceAddress();
        }
    }

    public void onResetAddress(boolean isResetAddress) {
    }

    /**
     * Callbacks from the field to its owner: onReset fires just before either picker opens,
     * onAddressSelected after a pick or a taken suggestion.
     */
    public static interface AddressListener {
        void onReset();

        void onAddressSelected(LocationInfo address);


    }


}
