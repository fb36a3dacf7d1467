/*
 * Shows one tappable start-address row, built from its layout through ViewMapping, with an
 * optional icon and a driver-selection child view. The start address is seeded from the API
 * service's selected location, or its last location if there is none, and this runs again when a
 * LocationSourceEvent arrives on the main thread. Tapping the row logs an analytics click and
 * opens SelectAddressActivity with the current configItem. The picked address is stored, redrawn
 * and passed to the AddressChangeListener. A locating flag overrides the text until stopLocating,
 * and the constructor's event-bus registration is undone by release.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.location.event.LocationSourceEvent;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;
import cn.obbetor.android.client.util.ScreenUtil;
import app.art.android.eplus.ui.util.DensityUtils;

@ViewMapping(R.layout.view_start_address)
public class StartAddressView extends FrameLayout implements View.OnClickListener {

    @ViewMapping(R.id.view_start_address)
    private
    View startAddressLayout;

    @ViewMapping(R.id.tv_start_address)
    private
    TextView addressText;

    @ViewMapping(R.id.iv_daijiao)
    private
    ImageView daijiaoIcon;

    /**
     * Switches between VISIBLE and GONE, so a hidden icon takes no space in the row.
     */
    public void setDaijiaoVisible(boolean visible) {
        daijiaoIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Read by bindAddress along with the address's city name; setShowHint redraws at once, so a
     * change applies without a new address.
     */
    private boolean showHint = false;

    public void setShowHint(boolean b) {
        showHint = b;
        refreshAddressText();
    }

    /**
     * Swaps the row background between the half-radius and the plain clickable drawables.
     */
    public void setHighlighted(boolean highlighted) {
        startAddressLayout.setBackgroundResource(highlighted ? R.drawable.clickable_bg_half_radius : R.drawable.clickable_bg);
    }

    @ViewMapping(R.id.view_call_multi_driver)
    private
    SelectDriverView952 driverView;

    /**
     * The address being shown. It is null when neither service location exists, after
     * resetAddress(false), or after setStartAddress(null), and in each of those cases the text is
     * empty.
     */
    private LocationInfo startAddress;

    /**
     * Must be set before the row or icon can be tapped or a picker can return, because those paths
     * call it with no null check.
     */
    private AddressChangeListener listener;

    /**
     * 当前订单配置项，打开地址选择页时传入。
     */
    private SubmitOrderConfig.SubmitOrderConfigItem configItem;

    public interface DriverClickListener {
        void onDriverClick();
    }

    /**
     * Set through onSessionChanged; the driver view's click calls it unchecked, so it must be set
     * before that view can be tapped.
     */
    private DriverClickListener driverClickListener;


    /**
     * Passes no attributes to the two-argument constructor, which does all the setup.
     */
    public StartAddressView(@NonNull Context context) {
        this(context, null);
    }


    /**
     * Reports the current start, which after a pick is the new address; the listener must be
     * non-null.
     */
    private void notifyAddressChanged() {
        listener.onAddressChanged(startAddress);
    }

    /**
     * Opens the address editor in start-address mode. When it returns, the result is stored,
     * redrawn and reported, the same way openSelectAddress does it.
     */
    private void openEditAddress() {
        LocationInfo current = startAddress;
        String hint = getContext().getString(R.string.txt_input_address_start);
        // Falls back to the service's selected location when no start is set or it lacks a valid
        // coordinate, so the editor opens centred somewhere usable.
        LocationInfo target = (current != null && current.hasValidCoordinate()) ? current : AppConstants.API_SERVICE.getSelectedLocation();
        // The listener is told before the activity is launched, so the host hears of the picker
        // before it appears.
        listener.onPickerOpening();
        EditAddressWithCityActivity.startWithCallback(hint, target, EditAddressWithCityActivity.AddressMode.StartAddress, address -> {
            startAddress = address;
            refreshAddressText();
            notifyAddressChanged();
        });
    }

    /**
     * 使用 SelectAddressActivity 打开地址选择页，并携带 configItem。
     */
    private void openSelectAddress() {
        listener.onPickerOpening();
        String hint = getContext().getString(R.string.txt_input_address_start);
        // Passes index 0 and the FROM_ADDRESS_START tag with the config item. The callback assigns
        // before it notifies, so the listener receives the new address.
        SelectAddressActivity.startWithConfig(configItem, hint,
                0, "FROM_ADDRESS_START",
                new SelectAddressActivity.AddressCallback() {
                    @Override
                    public void onAddressSelected(LocationInfo address) {
                        startAddress = address;
                        refreshAddressText();
                        notifyAddressChanged();
                    }
                });
    }

    /**
     * While true, refreshAddressText shows a locating message in place of the address;
     * startLocating and stopLocating toggle it.
     */
    private boolean locating = false;

    /**
     * Picks the row text in priority order: the locating message first, then the bound address,
     * then empty text for a null start.
     */
    private void refreshAddressText() {
        if (locating) {
            addressText.setText("正在获取当前位置");
            return;
        }
        LocationInfo addr = startAddress;
        if (addr != null) {
            bindAddress(addressText, addr);
        } else {
            addressText.setText("");
        }
    }


    public StartAddressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));

        // Subscribes onLocationSourceChanged to the global bus; release must undo this.
        AppConstants.GLOBAL_EVENT_BUS.register(this);

        initAddress();
        // The row and the icon share this view's onClick, which tells them apart by view id.
        startAddressLayout.setOnClickListener(this);
        daijiaoIcon.setOnClickListener(this);


        // Driver-view clicks go straight to driverClickListener and skip the fast-click guard in
        // onClick.
        driverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                driverClickListener.onDriverClick();
            }
        });
    }

    /**
     * Fills the start only when it is empty, preferring the selected location over the last known
     * one. An existing start is kept, so a location event never overwrites an address already
     * chosen, and the text is redrawn either way.
     */
    private void initAddress() {
        if (startAddress == null) {
            if (AppConstants.API_SERVICE.getSelectedLocation() != null) {
                startAddress = AppConstants.API_SERVICE.getSelectedLocation();
            } else if (AppConstants.API_SERVICE.getLastLocation() != null) {
                startAddress = AppConstants.API_SERVICE.getLastLocation();
            }
        }
        refreshAddressText();
    }

    /**
     * Drops the chosen start address; with useLocation the current location fills it again.
     */
    public void resetAddress(boolean useLocation) {
        // Clearing first lets initAddress reseed from the service. Without useLocation the row
        // shows empty text, or the locating message while locating.
        startAddress = null;
        if (useLocation) {
            initAddress();
        } else {
            refreshAddressText();
        }
    }

    /**
     * With the driver view shown, the right padding is 100 dp instead of 13 dp; the left padding
     * stays 10 dp in both cases.
     */
    public void setDriverViewVisible(boolean flag) {
        if (flag) {
            driverView.setVisibility(VISIBLE);
            addressText.setPadding(DensityUtils.dpToPx(EDJApp.getInstance(), 10.0F), 0, DensityUtils.dpToPx(EDJApp.getInstance(), 100.0F), 0);
        } else {
            driverView.setVisibility(GONE);
            addressText.setPadding(DensityUtils.dpToPx(EDJApp.getInstance(), 10.0F), 0, DensityUtils.dpToPx(EDJApp.getInstance(), 13.0F), 0);
        }
    }

    /**
     * Only a true flag does anything: it loads the call item from the order config, and false
     * keeps the current configItem.
     */
    public void updateCallItem(boolean flag) {
        if (flag) {
            configItem =
                    SubmitOrderManager.getOrderConfig().getCallItem();
        }
    }

    /**
     * Affects only the row; the icon keeps its click listener.
     */
    public void setSelectable(boolean enabled) {
        startAddressLayout.setOnClickListener(enabled ? this : null);
    }

    @Override
    public void onClick(View view) {
        // Drops clicks that ScreenUtil.isFastClick flags, before anything is logged or opened.
        if (ScreenUtil.isFastClick()) return;
        switch (view.getId()) {
            case R.id.view_start_address:
                // When the nearby info marks the trip as long distance, the click is logged with
                // source "0" and the remote order type code in place of the config item's fields.
                if (AppConstants.ORDER_SERVICE.getNearbyInfo() != null && AppConstants.ORDER_SERVICE.getNearbyInfo().isLongDistance()) {
                    EventUploader.logEvent("0",
                            OrderType.Remote.getCode(),
                            AnalyticsEvent.StartAddress.getCode(),
                            ViewAction.Click.getValue());
                } else {
                    // configItem must be set on this path, since its source and bookingType are
                    // read directly.
                    EventUploader.logEvent(configItem.source, configItem.bookingType,
                            AnalyticsEvent.StartAddress.getCode(),
                            ViewAction.Click.getValue());
                }
                // Both logging branches lead to the same picker; only the logged values differ.
                openSelectAddress();
                break;
            case R.id.iv_daijiao:
                listener.onDaijiaoClicked();
                break;
        }

    }

    public void release() {
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    /**
     * Only stores the listener that the driver view's click calls.
     */
    public void onSessionChanged(DriverClickListener listener) {
        this.driverClickListener = listener;
    }

    /**
     * 开始定位，显示定位中提示
     */
    public void startLocating() {
        locating = true;
        refreshAddressText();
    }

    /**
     * 结束定位，恢复显示地址
     */
    public void stopLocating() {
        locating = false;
        refreshAddressText();
    }

    /**
     * 设置当前订单配置项。
     *
     * @param configItem 订单配置项
     */
    public void setConfigItem(SubmitOrderConfig.SubmitOrderConfigItem configItem) {
        this.configItem = configItem;
    }

    /**
     * Forwards the text to the driver view's multi-driver label.
     */
    public void setDriverHint(String s) {
        driverView.setMultiDriverText(s);
    }

    public interface AddressChangeListener {
        void onAddressChanged(LocationInfo address);

        void onDaijiaoClicked();

        /**
         * 地址选择器即将打开
         */
        void onPickerOpening();
    }

    public AddressChangeListener getListener() {
        return listener;
    }

    public LocationInfo getStartAddress() {
        return startAddress;
    }

    public void setListener(AddressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 设置起点并刷新显示
     */
    public void setStartAddress(LocationInfo address) {
        this.startAddress = address;
        refreshAddressText();
    }

    /**
     * Runs on the main thread; because initAddress keeps a non-null start, this only fills an
     * empty one and redraws.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onLocationSourceChanged(LocationSourceEvent event) {
        initAddress();
    }

    /**
     * A failed locate shows empty text in place of the display name; otherwise the display name is
     * shown.
     */
    private void bindAddress(TextView text, LocationInfo address) {
        String name = address.getDisplayName();
        if (address.isLocateFailed()) {
            text.setText("");
            return;
        }
        if (showHint && !TextUtils.isEmpty(address.getCityName())) {
            text.setText(name);
        } else {
            text.setText(name);
        }
    }

    /**
     * Call mode makes the whole view visible and sets the driver hint. Otherwise the icon is only
     * ever turned on here, for a home or multi config item, and is never hidden.
     */
    public void setCallMode(boolean isCall) {
        if (isCall) {
            setVisibility(VISIBLE);
            setDriverHint("叫多名司机");
        } else {
            if (configItem != null && (configItem.isHomeItem() || configItem.isMulti())) {
                setDaijiaoVisible(true);
            }
        }
    }
}
