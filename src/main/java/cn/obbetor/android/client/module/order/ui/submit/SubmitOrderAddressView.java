/*
 * Shows a start row and an end row for an order; each row opens a picker, and both addresses are
 * reported together to an AddressCallback. The start is seeded from the API service's selected or
 * last location and filled again on a LocationSourceEvent. The end is seeded from a static default
 * that each end selection and setEndAddress overwrites, so it carries over to views created later.
 * useEditAddress chooses between the editor and city-choice pages and SelectAddressActivity. A
 * locating flag overrides only the start text, and the constructor's bus registration is undone by
 * release.
 */
package cn.obbetor.android.client.module.order.ui.submit;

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
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.location.event.LocationSourceEvent;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.util.ScreenUtil;
import app.art.android.eplus.callback.functional.Consumer1;

@ViewMapping(R.layout.view_submit_order_address)
public class SubmitOrderAddressView extends FrameLayout implements View.OnClickListener {
    @ViewMapping(R.id.view_start_address)
    protected
    View startAddressLayout;

    @ViewMapping(R.id.view_end_address)
    protected
    View endAddressLayout;

    @ViewMapping(R.id.tv_start_address)
    private
    TextView startAddressText;

    @ViewMapping(R.id.tv_end_address)
    private
    TextView endAddressText;

    @ViewMapping(R.id.iv_daijiao)
    private
    ImageView daijiaoIcon;

    /**
     * Each picker result passes both current addresses, not just the one that changed;
     * onPickerOpening fires just before a picker is launched.
     */
    public interface AddressCallback {
        void onAddressesChanged(LocationInfo start, LocationInfo end);

        void onDaijiaoClicked();
        /**
         * 地址选择器即将打开
         */
        void onPickerOpening();
    }

    private LocationInfo startAddress;
    private LocationInfo endAddress;

    private AddressCallback addressCallback;

    // 默认终点地址
    private static LocationInfo defaultAddress;

    /**
     * The field is static, so the value is shared by all instances; a null argument, as from
     * setEndAddress(null), also clears the default.
     */
    public static void rememberAddress(LocationInfo address) {
        defaultAddress = address;
    }

    /**
     * 为 true 时使用 EditAddressWithCityActivity 打开编辑地址页，否则使用 SelectAddressActivity 打开地址选择页。
     */
    private boolean useEditAddress = false;

    /**
     * Goes through the two-argument constructor with isCall false, so the icon starts hidden.
     */
    public SubmitOrderAddressView(Context context) {
        this(context, null);
    }


    /**
     * Falls back to the static default only when no end is set. The default may itself be null,
     * which leaves empty text so the hint shows.
     */
    private void initEndAddress() {
        if (endAddress == null) {
            endAddress = defaultAddress;
        }
        refreshEndAddressText();
    }

    /**
     * Requires a non-null addressCallback; only the openSelectEndAddress path checks it first.
     */
    private void notifyAddressChanged() {
        addressCallback.onAddressesChanged(startAddress, endAddress);
    }

    /**
     * Opens the city-choice page in destination mode; the chosen end is stored, remembered as the
     * default, redrawn and reported.
     */
    private void openCityChoice() {
        addressCallback.onPickerOpening();
        CityChoiceActivity.startWithCallback(null, EditAddressWithCityActivity.AddressMode.DestinationAddress,
                new SelectAddressActivity.AddressCallback() {
                    @Override
                    public void onAddressSelected(LocationInfo address) {
                        endAddress = address;
                        rememberAddress(address);
                        refreshEndAddressText();
                        notifyAddressChanged();
                    }
                });
    }

    /**
     * Same flow as the start picker, but through the editor, centred on the current start when it
     * has a valid coordinate and otherwise on the service's selected location.
     */
    private void openEditStartAddress() {
        LocationInfo current = startAddress;
        String hint = getContext().getString(R.string.txt_input_address_start);
        LocationInfo target = (current != null && current.hasValidCoordinate()) ? current : AppConstants.API_SERVICE.getSelectedLocation();
        addressCallback.onPickerOpening();
        EditAddressWithCityActivity.startWithCallback(hint, target, EditAddressWithCityActivity.AddressMode.StartAddress, new Consumer1<LocationInfo>() {
            @Override
            public void accept(LocationInfo address) {
                startAddress = address;
                refreshStartAddressText();
                notifyAddressChanged();
            }
        });
    }

    /**
     * Opens SelectAddressActivity with index 0 and the start tag; unlike the end pickers, the
     * result leaves the static default alone.
     */
    private void openSelectStartAddress() {
        addressCallback.onPickerOpening();
        SelectAddressActivity.launch(getContext().getString(R.string.txt_input_address_start),
                0, "FROM_ADDRESS_START",
                new SelectAddressActivity.AddressCallback() {
                    @Override
                    public void onAddressSelected(LocationInfo address) {
                        startAddress = address;
                        refreshStartAddressText();
                        notifyAddressChanged();
                    }
                });
    }

    /**
     * A non-clickable row gets a transparent background and loses its listener, so taps do
     * nothing.
     */
    public void setStartClickable(boolean clickable) {
        startAddressLayout.setBackgroundResource(clickable ? R.drawable.clickable_bg : R.color.transparent);
        startAddressLayout.setOnClickListener(clickable ? this : null);
    }

    private boolean locating = false;

    /**
     * Only the start text reacts to locating; the end row is unaffected.
     */
    public void startLocating() {
        locating = true;
        refreshStartAddressText();
    }

    public void stopLocating() {
        locating = false;
        refreshStartAddressText();
    }

    /**
     * A null end shows empty text, so the hint from setEndHint is what the user sees.
     */
    private void refreshEndAddressText() {
        LocationInfo addr = endAddress;
        if (addr != null) {
            bindAddress(endAddressText, addr);
        } else {
            endAddressText.setText("");
        }
    }

    /**
     * Like the end row, a null start clears the text.
     */
    private void refreshStartAddressText() {
        // The locating message takes precedence over any stored start.
        if (locating) {
            startAddressText.setText("正在获取当前位置");
            return;
        }
        LocationInfo addr = startAddress;
        if (addr != null) {
            bindAddress(startAddressText, addr);
        } else {
            startAddressText.setText("");
        }
    }

    public SubmitOrderAddressView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    public void setDaijiaoVisible(boolean b) {
        daijiaoIcon.setVisibility(b ? VISIBLE : GONE);
    }

    /**
     * The start is set up before the end, then come bus registration and click listeners, and last
     * the default end hint.
     */
    public SubmitOrderAddressView(Context context, AttributeSet attrs, boolean isCall) {
        super(context, attrs);
        // ViewMapUtil.map fills the @ViewMapping fields that everything below relies on.
        addView(ViewMapUtil.map(this));
        // Java runs showDaijiao's initializer before this body, so the value initStartAddress
        // reads is the isCall argument.
        showDaijiao = isCall;

        initStartAddress();
        initEndAddress();
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        startAddressLayout.setOnClickListener(SubmitOrderAddressView.this);
        daijiaoIcon.setOnClickListener(SubmitOrderAddressView.this);
        endAddressLayout.setOnClickListener(SubmitOrderAddressView.this);
        // Applies the grey hint colour and the default destination prompt.
        setEndHint(true, null);
    }

    private boolean showDaijiao = true;


    /**
     * Same treatment as setStartClickable, for the end row.
     */
    public void setEndClickable(boolean clickable) {
        endAddressLayout.setBackgroundResource(clickable ? R.drawable.clickable_bg : R.color.transparent);
        endAddressLayout.setOnClickListener(clickable ? this : null);
    }

    /**
     * 设置是否使用编辑地址页替代地址选择页。
     */
    public void setUseEditAddress(boolean useEditAddress) {
        // Both rows are redrawn because bindAddress reads useEditAddress.
        this.useEditAddress = useEditAddress;
        refreshStartAddressText();
        refreshEndAddressText();
    }

    /**
     * 使用 SelectAddressActivity 打开终点地址选择页。
     */
    public void openSelectEndAddress() {
        // Public entry point, so the callback may not be set yet; both this notification and
        // notifyAddressChanged after selection are guarded.
        if (addressCallback != null) {
            addressCallback.onPickerOpening();
        }
        // Index 1 and FROM_ADDRESS_END mark the end picker; the result also becomes the new static
        // default.
        SelectAddressActivity.launch(getContext().getString(R.string.txt_input_address_end),
                1, "FROM_ADDRESS_END",
                new SelectAddressActivity.AddressCallback() {
                    @Override
                    public void onAddressSelected(LocationInfo address) {
                        endAddress = address;
                        rememberAddress(address);
                        refreshEndAddressText();
                        if (addressCallback != null) {
                            notifyAddressChanged();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Fast repeat clicks are dropped before any logging.
        if (ScreenUtil.isFastClick()) return;
        switch (view.getId()) {
            case R.id.view_start_address:
                // Both rows log source "0" and a fixed code together with the row's own event
                // code, then choose a page by useEditAddress.
                EventUploader.logEvent("0", "01001",
                        AnalyticsEvent.StartAddress.getCode(),
                        ViewAction.Click.getValue());
                if (useEditAddress) {
                    openEditStartAddress();
                } else {
                    openSelectStartAddress();
                }
                break;
            case R.id.view_end_address:
                EventUploader.logEvent("0", "01001",
                        AnalyticsEvent.EndAddress.getCode(),
                        ViewAction.Click.getValue());
                if (useEditAddress) {
                    openCityChoice();
                } else {
                    openSelectEndAddress();
                }
                break;
            case R.id.iv_daijiao:
                // addressCallback must be set before the icon can be tapped.
                addressCallback.onDaijiaoClicked();
                break;
        }

    }

    public LocationInfo getStartAddress() {
        return startAddress;
    }

    /**
     * Public so a host can re-run it. It resets the icon from showDaijiao, overriding any earlier
     * setDaijiaoVisible call, and fills an empty start from the selected location and then the
     * last location.
     */
    public void initStartAddress() {
        if (showDaijiao) {
            daijiaoIcon.setVisibility(VISIBLE);
        } else {
            daijiaoIcon.setVisibility(GONE);
        }
        if (startAddress == null) {
            if (AppConstants.API_SERVICE.getSelectedLocation() != null) {
                startAddress = AppConstants.API_SERVICE.getSelectedLocation();
            } else if (AppConstants.API_SERVICE.getLastLocation() != null) {
                startAddress = AppConstants.API_SERVICE.getLastLocation();
            }
        }
        refreshStartAddressText();
    }

    /**
     * Also overwrites the static default, so later views start with this end; no callback fires.
     */
    public void setEndAddress(LocationInfo endAddress) {
        this.endAddress = endAddress;
        rememberAddress(endAddress);
        refreshEndAddressText();
    }

    /**
     * 设置起点并刷新显示
     */
    public void setStartAddress(LocationInfo startAddress) {
        // No callback fires, and the static default is untouched.
        this.startAddress = startAddress;
        refreshStartAddressText();
    }

    public LocationInfo getEndAddress() {
        return endAddress;
    }

    public AddressCallback getAddressCallback() {
        return addressCallback;
    }

    public void setAddressCallback(AddressCallback addressCallback) {
        this.addressCallback = addressCallback;
    }

    public void setEndHint(boolean isHomeItem, String hint) {
        if (isHomeItem) {
            endAddressText.setHintTextColor(getContext().getResources().getColor(R.color.gray_ccc));
        } else {
            endAddressText.setHintTextColor(getContext().getResources().getColor(R.color.gray_ccc));
        }
        // A null or empty hint falls back to the default destination prompt.
        if (TextUtils.isEmpty(hint)) {
            hint = "您要去哪儿";
        }
        endAddressText.setHint(hint);
    }

    public void release() {
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    /**
     * Re-runs initStartAddress on the main thread, which also resets the icon's visibility.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onLocationSourceChanged(LocationSourceEvent event) {
        initStartAddress();
    }

    /**
     * A failed locate clears the text; otherwise the display name is shown.
     */
    private void bindAddress(TextView text, LocationInfo address) {
        String name = address.getDisplayName();
        if (address.isLocateFailed()) {
            text.setText("");
            return;
        }
        if (useEditAddress && !TextUtils.isEmpty(address.getCityName())) {
            text.setText(name);
        } else {
            text.setText(name);
        }
    }
}
