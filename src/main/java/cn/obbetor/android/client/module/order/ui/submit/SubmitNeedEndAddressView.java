/*
 * Drives the order panel of a map home screen for order types that need an end address: the user
 * picks addresses, a driver count, a contact and a payment, then confirms and submits. The
 * constructor inflates the layout from the class annotation and registers on the global event bus,
 * so release must be called to unregister and to stop the prepay polling timer. onLayoutReady
 * takes the configurable widgets from AddressSelectionState.configViews and sends their clicks to
 * onClick. State is shared through static fields: SubmitPresenter.configItem, contactInfo and
 * number, plus the SpecialEstimateView flags. Address choices lead through onAddressSelected to
 * the presenter, clearState and showSureSubmit switch to the confirm layout, the submit button and
 * several bus events call presenter.submitOrder, and reset puts the panel and those statics back
 * to the first step.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.art.android.eplus.callback.functional.Consumer1;
import app.art.android.eplus.ui.util.DensityUtils;
import app.art.android.eplus.ui.util.DisplayUtils;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ActivityApi;
import cn.obbetor.android.client.api.PayApi;
import cn.obbetor.android.client.api.model.NoticeGroup;
import cn.obbetor.android.client.api.model.StatusResponse;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.location.event.LocationChannelEvent;
import cn.obbetor.android.client.location.event.LocationLockEvent;
import cn.obbetor.android.client.location.event.LocationResultEvent;
import cn.obbetor.android.client.location.event.LocationToggleEvent;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.booking.OrderBookingInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.d.events.ActivityInfoEvent;
import cn.obbetor.android.client.common.events.DJWXPayFinishEvent;
import cn.obbetor.android.client.d.events.DaijiaEndTxtEvent;
import cn.obbetor.android.client.common.events.DaijiaRequireVisibleEvent;
import cn.obbetor.android.client.common.events.DynamicFeeEvent;
import cn.obbetor.android.client.d.events.EnabledEvent;
import cn.obbetor.android.client.d.events.EstimateCostEventOne;
import cn.obbetor.android.client.common.events.EstimateVisibleEvent;
import cn.obbetor.android.client.d.events.ForegroundEvent;
import cn.obbetor.android.client.d.events.IntegerEventThree;
import cn.obbetor.android.client.d.events.NetworkEvent;
import cn.obbetor.android.client.d.events.ObjectEventOne;
import cn.obbetor.android.client.common.events.OrderSubmittedEvent;
import cn.obbetor.android.client.common.events.Orders2HomeEvent;
import cn.obbetor.android.client.d.events.ParamsEvent;
import cn.obbetor.android.client.common.events.PayOptionsVisibleEvent;
import cn.obbetor.android.client.d.events.RawBooleanEvent;
import cn.obbetor.android.client.common.events.ShowCancelEvent;
import cn.obbetor.android.client.common.events.SubmitResultEvent;
import cn.obbetor.android.client.d.events.SwitchEvent;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.map.AdLoopInfo;
import cn.obbetor.android.client.map.IntTriple;
import cn.obbetor.android.client.model.beans.BonusInfo;
import cn.obbetor.android.client.model.beans.DaijiaEndTxtInfo;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.Notice;
import cn.obbetor.android.client.model.beans.homeViews.UiView;
import cn.obbetor.android.client.model.beans.homeViews.ViewItem;
import cn.obbetor.android.client.module.account.event.AccountDataEvent;
import cn.obbetor.android.client.d.events.LoginStateEvent;
import cn.obbetor.android.client.module.coupon.ui.CouponChoiceActivity;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.specialorder.BooleanEvent;
import cn.obbetor.android.client.module.order.ui.specialorder.CancelEvent;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialOrderStringEvent;
import cn.obbetor.android.client.module.order.ui.specialorder.VoidEvent;
import cn.obbetor.android.client.module.payment.EDJPaymentActivity;
import cn.obbetor.android.client.module.payment.PayMode;
import cn.obbetor.android.client.module.payment.PaymentBiz;
import cn.obbetor.android.client.module.payment.event.PaymentMessageEvent;
import cn.obbetor.android.client.module.share.CommonWebViewActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.ui.view.DisplayUtil;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.LoginPrompt;
import cn.obbetor.android.client.util.RealNameUtils;
import cn.obbetor.android.client.util.ScreenUtil;
import cn.obbetor.android.client.util.SubmitOrderViews;

import com.android.volley.VolleyError;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ViewMapUtil.map in the constructor builds this view's content from this layout; the two generic
 * types tie the view to SubmitPresenter, which createPresenter supplies.
 */
@ViewMapping(R.layout.view_submit_common_order)
public class SubmitNeedEndAddressView extends MVPBaseSubmitOrderView<SubmitOrderView2, SubmitPresenter> implements SubmitOrderView2, View.OnClickListener, PlaceHolderView.OnActionListener {

    /**
     * First-step layout. It is hidden when setUiView gets no UiView or when real-name verification
     * is needed, and refreshEndAddressLayout sets its top margin to zero while an address is
     * missing.
     */
    @ViewMapping(R.id.view_root_submit)
    private LinearLayout submitRootLayout;

    /**
     * Confirm-step layout. Its visibility is part of the test in hasDestination and isPanelShown,
     * so changing it changes which branch reset, setUiView and showUiView take.
     */
    @ViewMapping(R.id.view_root_sure)
    private LinearLayout sureRootLayout;
    //最新订单id
    private String pendingOrderId = "";

    /**
     * Holds the request type of the latest requestActivityInfo call.
     */
    private int pendingRequestType = 0;

    /**
     * Set from the redirect id in showRedirectNotice. postExpiredWebEvent compares it with one
     * code for which no cancel event is posted.
     */
    private int pendingCode = 0;

    /**
     * The constructor's context, used for resources, the activity service and the pickers'
     * callbacks.
     */
    private Context context;

    /**
     * Delegates with null attributes, so both constructors go through the same setup and bus
     * registration.
     */
    public SubmitNeedEndAddressView(Context context) {
        this(context, null);
    }

    /**
     * Registration happens here, as soon as the view exists, so events can arrive before
     * onLayoutReady has fetched the config widgets; that is why the handlers null-check most of
     * them.
     */
    public SubmitNeedEndAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View v = ViewMapUtil.map(this);
        addView(v);

        registerEventBus();
    }


    interface ViewStates {
        int STATE_ONE = 0;
        int STATE_TWO = 1;
        int STATE_THREE = 2;
    }

    /**
     * Taken from the config-view map in onLayoutReady; it stays null if the map has no submit
     * entry, which updateSubmitButton and refreshPrice check.
     */
    private BtnSubmitView submitButton;
    private SubmitOrderTopView topView;

    /**
     * Bound from the layout by its annotation, then replaced in onLayoutReady by the config-view
     * map's payment entry, which may be null.
     */
    @ViewMapping(R.id.tv_choose_pay_way)
    private PaymentView paymentView;
    @ViewMapping(R.id.tv_choose_contact)
    private SelectContactView contactView;
    private RemarkView remarkView;

    /**
     * Shown instead of submitRootLayout when real-name verification is needed; this view is its
     * action listener, so its button reaches onAction.
     */
    @ViewMapping(R.id.view_placeholder)
    private PlaceHolderView placeHolderView;

    /**
     * Link to the cancellation rules page; onClick opens it in a web view.
     */
    private CancelRoleView cancelRoleView;

    public static final String PAYMENT_TIPS_KEY = "show_choose_payment_tips";//是否展示用户选择支付方式文字提示

    /**
     * Called by the base class to create the presenter that all the order logic here delegates to.
     */
    @Override
    protected SubmitPresenter createPresenter() {
        return new SubmitPresenter();
    }

    /**
     * Set-up order matters: configItem must exist before initSubmitViews, and the config-view
     * lookups come after initSubmitViews and super.onLayoutReady, so they read the map as those
     * calls leave it.
     */
    @Override
    protected void onLayoutReady() {
        // configItem is static and shared by every panel, so it is only filled from the order
        // config's common item when nothing has set it yet.
        if (SubmitPresenter.configItem == null) {
            SubmitPresenter.configItem = SubmitOrderManager.getOrderConfig().getCommonItem();
        }

        presenter.initSubmitViews(submitRootLayout, false, SubmitPresenter.configItem, context, endAddressView);
        super.onLayoutReady();

        // Each lookup returns null for an id the current config does not contain, so every widget
        // below is checked before a listener is set on it.
        submitButton = (BtnSubmitView) AddressSelectionState.configViews.get(R.id.btn_submit);
        paymentView = (PaymentView) AddressSelectionState.configViews.get(R.id.payment);
        contactView = (SelectContactView) AddressSelectionState.configViews.get(R.id.select_contacts);
        topView = (SubmitOrderTopView) AddressSelectionState.configViews.get(R.id.submit_order_top_view);
        cancelRoleView = (CancelRoleView) AddressSelectionState.configViews.get(R.id.view_cancel_role);
        remarkView = (RemarkView) AddressSelectionState.configViews.get(R.id.root_remark_view);

        if (submitButton != null) {
            submitButton.setOnClickListener(this);
        }

        if (null != cancelRoleView) {
            cancelRoleView.setOnClickListener(this);
        }
        if (null != remarkView) {
            remarkView.setOnClickListener(this);
        }

        // The start address starts plain, bound to the current config item, with the
        // call-for-another option hidden.
        if (startAddressView != null) {
            startAddressView.setHighlighted(false);
            startAddressView.setConfigItem(SubmitPresenter.configItem);
            startAddressView.setDaijiaoVisible(false);
        }

        if (paymentView != null) {
            paymentView.setOnClickListener(this);
        }
        if (topView != null) {
            topView.setOnClickListener(this);
        }

        if (driverNumView != null) {
            driverNumView.setOnClickListener(this);
        }


        if (contactView != null) {
            contactView.setOnClickListener(this);
        }

        if (tipView != null) {
            tipView.setOnClickListener(this);
        }

        if (daijiaRequireView != null) {
            daijiaRequireView.setOnClickListener(this);
        }

        if (friendPhoneView != null) {
            friendPhoneView.setOnClickListener(this);
        }

        if (driverNumView != null) {
            driverNumView.setOnClickListener(this);
        }

        // The end address is made visible and clickable and bound to the config item; the
        // presenter then binds both address views and shows the end-place hint.
        if (null != endAddressView) {
            endAddressView.setVisibility(View.VISIBLE);
            endAddressView.setHintColorDefault(false);
            endAddressView.setClickEnabled(true);
            endAddressView.setCallItem(SubmitPresenter.configItem);
            presenter.bindAddressViews(SubmitPresenter.configItem, startAddressView, endAddressView, false);
            presenter.showEndPlaceHint(endAddressView);
        }
        // placeHolderView is not checked for null here; it comes from the layout binding, not from
        // the config map.
        placeHolderView.setListener(this);

        // Contact info is set up before restoreDisplay, because refreshContactInfo inside it only
        // updates the contact row when SubmitPresenter.contactInfo exists.
        presenter.initContactInfo();

        // presenter.homeView is filled by setUiView; without it there is no display state to
        // restore.
        if (presenter.homeView != null) {
            restoreDisplay();
        }
        if (startAddressView != null) {
            // Tapping the driver part of the start address asks a logged-out user to log in. A
            // logged-in user gets driverChosen set and the driver-count picker, told whether a
            // destination is set and whether the order counts as multi.
            startAddressView.onSessionChanged(new StartAddressView.DriverClickListener() {
                @Override
                public void onDriverClick() {
                    if (!AccountManager.isLoggedIn()) {
                        LoginPrompt.show(EDJApp.getInstance().getTopActivity());
                    } else {
                        if (!presenter.driverChosen) {
                            presenter.driverChosen = true;
                        }
                        presenter.selectDriverCount(hasDestination(), isMultiOrder(), SubmitPresenter.configItem);
                    }
                }
            });
        }
    }

    /**
     * 还原页面显示状态
     */
    private void restoreDisplay() {
        // Re-applies the stored driver count, SubmitPresenter.number, to the address views, the
        // map, the estimate and the tip row.
        showUnfinishedOrderDialog(SubmitPresenter.number);
        refreshContactInfo();
        presenter.updatePayment(context, paymentView);
    }


    /**
     * Asks the ActivityManager for the single most recent task and compares its top activity's
     * class name with CommonWebViewActivity; postExpiredWebEvent uses this to act only while that
     * web page is in front.
     */
    private boolean isWebViewOnTop() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        ComponentName cn = runningTaskInfo.get(0).topActivity;
        if (cn.getClassName().equals(CommonWebViewActivity.class.getName())) {
            return true;
        }
        return false;
    }


    /**
     * Without a contact row nothing is updated, not even the payment label at the end. With
     * contact info and the confirm step active, the first loaded estimate is passed to
     * updateContactLayout.
     */
    private void refreshContactInfo() {
        if (contactView == null) return;
        if (SubmitPresenter.contactInfo != null) {
            setContactInfo(SubmitPresenter.contactInfo);
            EstimateCost currentCost = null;

            // specialServiceOn is true only between showSureSubmit and the next reset or
            // resetOrderSelection, so costs are only applied in the confirm step.
            if (AccountManager.isLoggedIn() && specialServiceOn) {
                // While the estimate loads the list is empty: no cost yet.
                if (estimatePriceView != null && estimatePriceView.adapter != null && !estimatePriceView.adapter.getEstimates().isEmpty()) {
                    currentCost = estimatePriceView.adapter.getEstimates().get(0);
                }
                if (currentCost != null)
                    updateContactLayout(currentCost, false);
            }
        }

        // contactChanged is set in selectContact when the new contact's phone differs from the old
        // one; the map then shows all drivers.
        if (presenter.contactChanged)
            mapView.setShowAllDrivers(true);
        presenter.updatePayment(context, paymentView);

    }

    /**
     * Without a presenter the navigation text is left as it is.
     */
    private void showCancelButton() {
        if (getPresenter() == null) {
            return;
        }

        getPresenter().setNaviText("取消", true);
    }

    /**
     * With either address missing the panel is pulled up to a zero top margin. With both, the
     * submit text is set and the estimate is shown only if the presenter says the order is ready.
     */
    private void refreshEndAddressLayout() {

        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) submitRootLayout.getLayoutParams();
        if (null == startAddressView || null == endAddressView || startAddressView.getStartAddress() == null || endAddressView.getEndAddress() == null) {
            param.topMargin = DensityUtils.dpToPx(getContext(), 0);
            submitRootLayout.setLayoutParams(param);
            updateStatusVisibility(false);
        } else {
            setSubmitText();
            boolean isReady = presenter.isReadyToSubmit(SubmitPresenter.configItem, endAddressView);
            // Both branches refresh whether the estimate uses the remote price, which comes from
            // presenter.isCashPay.
            updateStatusVisibility(false);
            if (isReady) {
                estimatePriceView.setVisibility(VISIBLE);
            } else {
                estimatePriceView.setVisibility(GONE);
            }
            // The button update is posted to run after the current UI message, so after the
            // visibility changes above.
            post(new Runnable() {
                @Override
                public void run() {
                    updateSubmitButton();
                }
            });

        }
    }

    @Override
    public void setContactTitle(SpannableString title) {
    }

    /**
     * The text goes to the start address view's driver hint.
     */
    @Override
    public void setAddressText(String title) {
        startAddressView.setDriverHint(title);
    }

    @Override
    public void setRemarkHint(String title) {
        //do nothing

    }

    @Override
    public void showMessage(String message) {
    }

    /**
     * The presenter calls this once the order's choices are made (an end address picked, or a
     * driver count confirmed): the panel goes on to its confirm step.
     */
    @Override
    public void clearState() {
        showSureSubmit();
        setSubmitText();
    }

    /**
     * The confirm button names the tab's order: 确认预约 for a booking, the long-distance word or
     * 呼叫代驾.
     */
    private void setSubmitText() {
        if (submitButton != null) {
            // Checks run in this order, so an appointment that is also long distance gets the
            // appointment text.
            if (SubmitPresenter.configItem.isAppointment()) {
                submitButton.setSubmitText(context.getResources().getString(R.string.sure_apointment_text));
            } else if (SubmitPresenter.configItem.isLongDistance()) {
                submitButton.setSubmitText(context.getResources().getString(R.string.sure_long_distance_text));
            } else {
                submitButton.setSubmitText(context.getResources().getString(R.string.sure_call_text));
            }
        }
    }

    /**
     * For an appointment order this is 0 until a time is picked; for an instant order reset and
     * selectItem set it to the time of the call.
     */
    @Override
    protected long currentTime() {
        return presenter.appointmentTime;
    }

    /**
     * True only for the home item while no destination counts as set; every other item returns
     * false.
     */
    @Override
    public boolean isSubmitEnabled() {
        if (SubmitPresenter.configItem.isHomeItem()) {
            return !hasDestination();
        }
        return false;
    }

    /**
     * Also false when no config item has been set yet.
     */
    @Override
    public boolean isHomeItem() {
        if (SubmitPresenter.configItem != null && SubmitPresenter.configItem.isHomeItem()) {
            return true;
        }
        return false;
    }

    @Override
    public void hideKeyboard() {
        stopEstimateTimer();
    }

    /**
     * The base class handles the selection first. A null location still clears the navigation text
     * and refreshes the layout and button, but skips onSubmitStarted.
     */
    @Override
    public void onAddressSelected(LocationInfo location) {
        super.onAddressSelected(location);

        if (null != getPresenter()) {
            getPresenter().setNaviText("", false);
            getPresenter().notifyReady();

            if (location != null) {
                // Leaving home mode lets the presenter draw the order's start and end on the map.
                mapView.setHomeMode(false);
                presenter.onSubmitStarted(mapView, location, SubmitPresenter.configItem, couponView, estimatePriceView, endAddressView, startAddressView);
            }
        }
        refreshEndAddressLayout();
        updateSubmitButton();
    }

    @Override
    public void setCouponText(String title) {
        if (topView != null) {
            topView.setValueText(title);
        }
    }

    /**
     * Marks the end address as set. If a destination now counts as set, the whole form is reset;
     * otherwise the address views are bound again and the submit views rebuilt.
     */
    public void onEndAddressChanged() {
        presenter.endAddressSet = true;
        if (hasDestination()) {
            reset();
            return;
        }
        presenter.bindAddressViews(SubmitPresenter.configItem, startAddressView, endAddressView, false);
        if (startAddressView != null) {
            startAddressView.setDaijiaoVisible(false);
        }
        presenter.initSubmitViews(submitRootLayout, true, SubmitPresenter.configItem, context, endAddressView);
    }

    public SubmitOrderConfig.SubmitOrderConfigItem getCurrentConfigItem() {
        return SubmitPresenter.configItem;
    }

    public EndAddressView getEndAddressView() {
        return endAddressView;
    }

    /**
     * False when there is no config item as well as for appointment orders.
     */
    @Override
    public boolean isInstantOrder() {
        if (SubmitPresenter.configItem != null && SubmitPresenter.configItem.isAppointmentOrder() == false)
            return true;

        return false;
    }

    /**
     * Single only when the contact is the user and at most one driver is asked for. Example: own
     * phone with number 1 gives false; own phone with number 2, or another person's phone with
     * number 1, gives true.
     */
    @Override
    public boolean isMultiOrder() {
        return !(presenter.isSelfContact() && SubmitPresenter.number <= 1);
    }

    @Override
    public void onClick(View v) {
        // Every click first passes the presenter's booking preconditions; a failed check leaves
        // the click without effect.
        if (!presenter.checkBookingPreconditions()) {
            return;
        }
        // A multi order sends product "0" and the Multi order-type code in place of the config
        // item's own source and booking type; product is passed to the remark page.
        String product = isMultiOrder() ? "0" : SubmitPresenter.configItem.source;
        String orderType = isMultiOrder() ? OrderType.Multi.getCode() : SubmitPresenter.configItem.bookingType;
        switch (v.getId()) {
            case R.id.btn_submit:
                // The loading check applies to instant orders and to appointments that already
                // have a time. An appointment with no time goes straight on to submitOrder.
                if (!SubmitPresenter.configItem.isAppointmentOrder() || presenter.appointmentTime != 0) {
                    if (estimatePriceView != null && estimatePriceView.isLoading()) {
                        Toast.makeText(context, "服务加载中，请稍后...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    EdjLogger.debug("submit", "isAppointmentOrder");
                }
                // A tap submits with no leftover extra parameters; the BooleanEvent path instead
                // keeps the sure_submit entry.
                if (null != presenter.appParams) {
                    presenter.appParams.clear();
                    presenter.appParams = null;
                }
                presenter.submitOrder(context, SubmitPresenter.configItem, startAddressView, endAddressView, estimatePriceView, couponView);
                break;

            // Both rows open the contact picker; the second flag tells the callback to write into
            // the friend-phone row.
            case R.id.select_contacts:
                selectContact(false, false);
                break;
            case R.id.input_friend_phone:
                selectContact(false, true);
                break;

            // The remark page gets the config item, product and current remark, and its callback
            // writes the edited remark back into remarkView.
            case R.id.root_remark_view:
                onPickerOpening();
                AppointmentRemarksActivity.launch(SubmitPresenter.configItem, product, remarkView.getRemark(), new Consumer1<String>() {
                    @Override
                    public void accept(String result) {
                        remarkView.setRemark(result);
                    }
                });
                break;
            case R.id.view_cancel_role:
                EDJBaseWebViewActivity.start(getContext(), UrlConfig.getChauffeuseCancelRuleUrl(), false, false);
                break;
            // The top row holds the departure time, so tapping it opens the presenter's time
            // picker.
            case R.id.submit_order_top_view:
                presenter.showTimePicker(SubmitPresenter.configItem);
                break;
            default:
                break;
        }
    }

    /**
     * Retries the estimate with the contact's phone, or an empty phone when there is no contact.
     * orderType here is the inherited field, not onClick's local.
     */
    @Override
    public void showError() {
        if (SubmitPresenter.contactInfo != null && !TextUtils.isEmpty(SubmitPresenter.contactInfo.phone)) {
            requestEstimate(SubmitPresenter.contactInfo.phone, orderType, SubmitPresenter.number);
        } else {
            requestEstimate("", orderType, SubmitPresenter.number);
        }
    }

    /**
     * Maps the shown payment text to a code: text equal to payTypeNames entry 1 or the person-pay
     * string gives 0, entry 2 or the cash string gives 1, anything else falls back to the
     * presenter's code. Example: a label equal to entry 2 returns 1.
     */
    @Override
    public int getPayType() {
        int type;
        if (null != paymentView && !TextUtils.isEmpty(paymentView.getPayment()) && null != AccountManager.getUserInfo() && AccountManager.getUserInfo().payTypeNames != null) {
            if (paymentView.getPayment().equals(AccountManager.getUserInfo().payTypeNames.get(1)) || paymentView.getPayment().equals(context.getResources().getString(R.string.person_pay_text))) {
                type = 0;
            } else if (paymentView.getPayment().equals(AccountManager.getUserInfo().payTypeNames.get(2)) || paymentView.getPayment().equals(context.getResources().getString(R.string.cash_pay_text))) {
                type = 1;
            } else {
                type = presenter.getPayTypeCode();
            }
        } else {
            type = presenter.getPayTypeCode();
        }
        return type;
    }

    /**
     * The submit button stays tappable whatever the order still lacks: onClick lets an
     * appointment order with no time through to submitOrder, which opens the time picker, and
     * validateSubmit names a missing address. Only refreshPrice holds it off for a moment. The
     * button may be missing from the config views.
     */
    private void updateSubmitButton() {
        if (submitButton != null) {
            submitButton.setEnabled(true);
        }
    }

    private void updateStatusVisibility(boolean cashPay) {
        estimatePriceView.setUseRemotePrice(presenter.isCashPay());
    }

    /**
     * Time of the last redirect notice, 0 until one opens. postExpiredWebEvent measures the
     * elapsed time from it.
     */
    private long lastActionTime = 0;

    /**
     * Reached from the left button of the foreground dialog: dynamic fee is enabled again and the
     * presenter cancels the order on the map.
     */
    private void stopOrderCheck() {
        setDynamicFeeEnabled(true);
        presenter.cancelOrder(mapView);
    }

    /**
     * The listener removes itself first, so it runs on the next draw only. It posts the payment
     * row's left, top and width as a LocationResultEvent; resetOrderSelection posts one with null.
     */
    private void postPaymentViewLocation() {
        paymentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                paymentView.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] location = new int[2];
                paymentView.getLocationOnScreen(location);//在屏幕内的绝对坐标系中的位置
                EdjLogger.debug("paymentview", "left:" + location[0]);
                EdjLogger.debug("paymentview", "top:" + location[1]);

                IntTriple data = new IntTriple();
                data.first = location[0];
                int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
                // the vertical position excludes the status bar
                if (location[1] > statusBarHeight) {
                    data.second = location[1] - statusBarHeight;
                } else {
                    data.second = location[1];
                }
                data.third = paymentView.getWidth();
                EdjLogger.debug("paymentview", "w:" + data.third);
                AppConstants.GLOBAL_EVENT_BUS.post(new LocationResultEvent(data));
                // Returning true lets this draw pass go ahead.
                return true;
            }
        });
    }

    /**
     * Posts a CancelEvent only while the web page is on top, the stored code is not the excluded
     * one, and more than 120000 ms have passed. Example: a notice opened 130 seconds ago posts;
     * one opened 90 seconds ago does not.
     */
    private void postExpiredWebEvent() {
        long locTime = System.currentTimeMillis() - lastActionTime;

        if (isWebViewOnTop() && pendingCode != 1240005 && locTime > 2 * 60 * 1000) {
            AppConstants.GLOBAL_EVENT_BUS.post(new CancelEvent(null));
        }
    }

    /**
     * Reports the presenter's current pay type.
     */
    @Override
    public void onChoosePayType() {
        presenter.reportPayType(context, presenter.payType);
    }

    /**
     * Applies the picked driver count m through showUnfinishedOrderDialog.
     */
    @Override
    public void setSelectedCount(int m) {
        showUnfinishedOrderDialog(m);
    }

    /**
     * Only a form with a destination is reset, and only 500 ms later on this view's UI thread.
     */
    @Override
    public void onReset() {
        if (hasDestination()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    SubmitNeedEndAddressView.this.reset();
                }
            }, 500);

        }
    }

    /**
     * Blocks the button for 2000 ms while the price refreshes. Each call posts its own re-enable,
     * so calls at 0 ms and 1000 ms leave the button enabled again at 2000 ms.
     */
    @Override
    public void refreshPrice() {
        if (submitButton == null) {
            return;
        }
        submitButton.setEnabled(false);
        Globals.UI_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                submitButton.setEnabled(true);
            }
        }, 2 * 1000);
    }

    /**
     * Called by the constructor; a second register without unregister depends on the bus's own
     * handling.
     */
    public void registerEventBus() {
        AppConstants.GLOBAL_EVENT_BUS.register(this);
    }

    public void unregisterEventBus() {
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }


    /**
     * The prepay polling task and its timer are cancelled and cleared together wherever polling
     * stops: release, NetworkEvent and queryPayResult.
     */
    private PaymentStatusTask pollTask = null;
    private Timer pollTimer = null;

    /**
     * Runs queryPayResult on the timer thread. The catch keeps an exception from ending the
     * Timer's thread, which would stop further runs.
     */
    class PaymentStatusTask extends TimerTask {
        @Override
        public void run() {
            try {
                queryPayResult(pendingOrderId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set when the BooleanEvent path submits and cleared by reset.
     */
    public static boolean submitted;

    /**
     * Shared flag for the confirm step: set by showSureSubmit and cleared by reset and
     * resetOrderSelection. Its value is also posted as LocationLockEvent.
     */
    public static boolean specialServiceOn;

    /**
     * The base release runs first, then the bus and the polling timer are stopped.
     */
    @Override
    public void release() {
        super.release();
        unregisterEventBus();

        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }


        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }

    }

    /**
     * Clears the static estimate and order state first. Because this comes before the double-tap
     * check, a double tap still clears those flags and then returns early.
     */
    @Override
    public void reset() {
        Log.d("xiadan11", "reset");
        specialServiceOn = false;

        presenter.estimateCost = null;

        SubmitPresenter.presetStartAddress = null;
        SpecialEstimateView.sAutoRefresh = true;
        SpecialEstimateView.sPending = false;
        SpecialEstimateView.sStatusText = "";
        SpecialEstimateView.sSourceText = "";
        submitted = false;
        if (SpecialEstimateView.sOrderParams != null) {
            SpecialEstimateView.sOrderParams.clear();
            SpecialEstimateView.sOrderParams = null;
        }

        if (startAddressView != null) {
            startAddressView.setCallMode(false);
        }

        // -1 means no coupon count chosen.
        CouponChoiceActivity.lastSelectedCount = -1;
        if (presenter.isDoubleTap())
            return;

        long loc = System.currentTimeMillis();
        String product = isMultiOrder() ? "0" : SubmitPresenter.configItem.source;
        String orderType = isMultiOrder() ? OrderType.Multi.getCode() : SubmitPresenter.configItem.bookingType;

        // Selection and map are reset before super.reset; the SwitchEvent(true) here pairs with
        // the SwitchEvent(false) that showSureSubmit posts.
        resetOrderSelection();
        AppConstants.GLOBAL_EVENT_BUS.post(new SwitchEvent(true));

        presenter.resetState();

        mapView.setHomeMode(true);
        mapView.setOrderConfig(SubmitPresenter.configItem);
        mapView.clearRouteLine();
        mapView.switchService(false, false);
        presenter.needsRefresh = false;

        super.reset();

        if (null != remarkView) {
            remarkView.setRemark("");
        }

        // Addresses are only cleared when the layout is editable; the end location is cleared in
        // either case.
        if (SubmitOrderViews.isEditable(submitRootLayout)) {
            endAddressView.reset(true);
            startAddressView.resetAddress(true);
        }
        setEndLocation(null);
        if (null != contactView) {
            contactView.setVisibility(View.GONE);
            contactView.setLineVisibility(View.GONE);
        }

        if (null != paymentView) {
            paymentView.setTopLineVisibility(View.GONE);
        }
        if (null != tipView) {
            tipView.resetState();
        }

        setSubmitConfig(SubmitPresenter.configItem);
        // Contact info is dropped and built afresh, so a contact picked for this order does not
        // carry over to the next.
        SubmitPresenter.contactInfo = null;
        presenter.initContactInfo();

        estimatePriceView.reset();
        if (couponView != null) {
            couponView.refreshCoupon();
        }

        getPresenter().setNaviText("", false);
        mapView.setStartEnd("", "");

        if (null != topView) {
            topView.showDefaultTime();
        }

        // An appointment starts with no time (0); an instant order takes the current time.
        if (SubmitPresenter.configItem.isAppointmentOrder()) {
            presenter.appointmentTime = 0;
        } else {
            presenter.appointmentTime = System.currentTimeMillis();
        }
        // The final refresh runs with the cleared state: driver count and contact, the end-address
        // layout, the button, then notifyReady.
        restoreDisplay();
        refreshEndAddressLayout();
        updateSubmitButton();
        getPresenter().notifyReady();

        if (daijiaRequireView != null) {
            daijiaRequireView.setVisibility(GONE);
        }
    }

    /**
     * Leaves the confirm step: confirm flags off, events posted so the map and location widgets
     * drop their order state, the contact rows show the call-for-another text, and the submit
     * layout is rebuilt from the UiView.
     */
    public void resetOrderSelection() {
        specialServiceOn = false;
        SpecialEstimateView.sExpanded = false;
        AppConstants.GLOBAL_EVENT_BUS.post(new LocationResultEvent(null));
        AppConstants.GLOBAL_EVENT_BUS.post(new LocationToggleEvent(false));
        // Only channel 1 is switched back to 0; other channels stay as they are.
        if (DisplayUtil.currentChannel == 1) {
            AppConstants.GLOBAL_EVENT_BUS.post(new LocationChannelEvent(0));
        }
        AppConstants.GLOBAL_EVENT_BUS.post(new LocationLockEvent(specialServiceOn));

        if (null != friendPhoneView) {
            friendPhoneView.setText(context.getResources().getString(R.string.daijiao_text));
        }
        contactView.setContactText(context.getResources().getString(R.string.daijiao_text));
        // When logged in the contact becomes the user's own phone. contactView and
        // AccountManager.getUserInfo() are used here without null checks.
        if (AccountManager.isLoggedIn()) {
            // A login made on this screen leaves contactInfo unset until it is created here.
            presenter.initContactInfo();
            SubmitPresenter.contactInfo.phone = AccountManager.getUserInfo().phone;
            setContactInfo(SubmitPresenter.contactInfo);
        }

        String ExchangeId = SubmitPresenter.configItem.actionUrl;
        // For the call-more page the start address is fixed; otherwise it can be changed.
        if (RouteType.parsePageId(ExchangeId) == RouteType.CallMore.getCode()) {
            startAddressView.setSelectable(false);
        } else {
            startAddressView.setSelectable(true);
        }

        UiView view = presenter.homeView;
        endAddressView.setCallItem(SubmitPresenter.configItem);
        // Without a UiView the layouts are left as they are.
        if (view == null) {
            return;
        }

        List<ViewItem> submit = view.submit;
        // Passes sureRootLayout first and submitRootLayout second with the submit list;
        // showSureSubmit passes them the other way round with the sureSubmit list.
        SubmitOrderViews.refreshSubmitViews(context, sureRootLayout, submitRootLayout, submit);
    }

    /**
     * Marks a pending booking for the current end location, lets the presenter check readiness,
     * and shows the contact row.
     */
    public void onRouteChanged() {
        presenter.markPendingBooking(this.endLocation, SubmitPresenter.configItem);
        if (null != getPresenter()) {
            getPresenter().notifyReady();
        }
        updateSubmitButton();

        if (null != contactView) {
            contactView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the home UiView and shows the submit layout only when there is one. A panel that is
     * showing is fully reset; otherwise only the selection is reset.
     */
    public void setUiView(UiView view) {
        presenter.homeView = view;
        if (presenter.homeView == null) {
            submitRootLayout.setVisibility(View.GONE);
        } else {
            submitRootLayout.setVisibility(View.VISIBLE);
        }
        if (isPanelShown()) {
            reset();
            return;
        }
        resetOrderSelection();
    }

    /**
     * Cases: an end address gives true. Without one, a long-distance order gives true, and any
     * other order gives true only on the call-more page while the confirm layout shows. Each call
     * also writes the result to BaseSubmitOrderView.sDebugMode.
     */
    @Override
    public boolean hasDestination() {
        boolean cur;
        if (endAddressView == null || endAddressView.getEndAddress() == null) {
            if (!presenter.isLongDistance) {
                cur = RouteType.parsePageId(SubmitPresenter.configItem.actionUrl) == RouteType.CallMore.getCode() && sureRootLayout.getVisibility() == View.VISIBLE;
            } else {
                cur = true;
            }
        } else {
            cur = true;
        }

        BaseSubmitOrderView.sDebugMode = cur;
        return cur;
    }

    /**
     * The order card (fee, payment, submit) is shown once a destination is set, or while the
     * confirm layout shows (a card without a destination, such as two drivers).
     */
    @Override
    public boolean isPanelShown() {
        return hasDestination() || sureRootLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * After the base handling, the presenter decides whether to show its city-mismatch dialog for
     * the detached estimate view.
     */
    @Override
    public void onDetachView(SpecialEstimateView view) {
        super.onDetachView(view);
        presenter.showCityMismatchDialog(view);
    }

    /**
     * Sets the payment label and shows the contact row. For the call-more page, or a contact other
     * than the user, an empty pay type shows the choose-pay-type prompt.
     */
    @Override
    public void setTimeText(String payType) {
        if (contactView != null) {
            contactView.setVisibility(View.VISIBLE);
        }
        if (paymentView != null) {
            String ExchangeId = SubmitPresenter.configItem.actionUrl;
            if (RouteType.parsePageId(ExchangeId) == RouteType.CallMore.getCode()) {
                // The own-phone branch reads SubmitPresenter.contactInfo.phone, so contact info
                // has to exist when this runs.
                paymentView.setPayment(TextUtils.isEmpty(payType) ? context.getResources().getString(R.string.choose_pay_type) : payType);
            } else if (AccountManager.getUserInfo() != null && AccountManager.getUserInfo().phone.equals(SubmitPresenter.contactInfo.phone)) {
                // The stored pay type is looked up by the user's phone number and falls back to 3
                // when none was saved. A server name for that type in payTypeNames then overrides
                // the "person pay" text set just above; a missing entry keeps it.
                int contactPayType = AppConstants.APP_CONFIG_PREFS.getInt(AccountManager.getUserInfo().phone, 3);
                if (contactPayType == 1) {
                    paymentView.setPayment(context.getResources().getString(R.string.person_pay_text));
                }
                if (null != AccountManager.getUserInfo() && AccountManager.getUserInfo().payTypeNames != null
                        && AccountManager.getUserInfo().payTypeNames.get(contactPayType) != null) {
                    paymentView.setPayment(AccountManager.getUserInfo().payTypeNames.get(contactPayType));
                }
            } else {
                paymentView.setPayment(TextUtils.isEmpty(payType) ? context.getResources().getString(R.string.choose_pay_type) : payType);
            }
        }
        if (tipView != null) {
            tipView.updateCouponVisibility(false);
        }

    }

    /**
     * Writes the text straight into paymentView, which is not null-checked here.
     */
    @Override
    public void setTipText(String payType) {
        paymentView.setPayment(payType);
    }

    /**
     * The layout refresh also decides whether the estimate is shown.
     */
    @Override
    public void hideLoading() {
        refreshEndAddressLayout();
    }

    /**
     * The coupon view goes to index 0 whatever index arrives.
     */
    @Override
    public void setStepIndex(int m) {
        if (couponView != null) {
            couponView.setCouponIndex(0);
        }
    }

    /**
     * Enters the confirm step. The estimate is shown and its adapter set up before the UiView
     * check, so these happen even when no UiView is stored.
     */
    @Override
    public void showSureSubmit() {
        specialServiceOn = true;
        AppConstants.GLOBAL_EVENT_BUS.post(new LocationLockEvent(specialServiceOn));
        estimatePriceView.setVisibility(View.VISIBLE);
        estimatePriceView.initAdapter();
        // The estimate selection starts at index 1.
        SpecialEstimateView.sSelectIndex = 1;
        UiView view = presenter.homeView;
        endAddressView.setCallItem(SubmitPresenter.configItem);
        if (view == null) {
            return;
        }
        SpecialEstimateView.sAutoRefresh = true;
        List<ViewItem> sureSubmit = view.sureSubmit;
        SubmitOrderViews.refreshSubmitViews(context, submitRootLayout, sureRootLayout, sureSubmit);
        // The address views' selectability follows the confirm layout once it has been rebuilt.
        updateAddressSelectable(sureRootLayout);
        // The call-more page gets call mode with divider lines and pay type 0; every other page
        // gets pay type 1.
        if (RouteType.parsePageId(SubmitPresenter.configItem.actionUrl) == RouteType.CallMore.getCode()) {
            if (startAddressView != null) {
                startAddressView.setCallMode(true);
                if (contactView != null) {
                    contactView.setLineVisibility(View.VISIBLE);
                }
                if (paymentView != null) {
                    paymentView.setTopLineVisibility(View.VISIBLE);
                }
            }
            presenter.payType = 0;
        } else {
            presenter.payType = 1;
        }
        if (cancelRoleView != null) {
            cancelRoleView.setOnClickListener(this);
        }
        if (remarkView != null) {
            remarkView.setOnClickListener(this);
        }
        if (contactView != null) {
            contactView.setVisibility(View.VISIBLE);
        }
        // Pairs with the SwitchEvent(true) in reset.
        AppConstants.GLOBAL_EVENT_BUS.post(new SwitchEvent(false));
    }

    /**
     * The placeholder's button opens the real-name verification page.
     */
    @Override
    public void onAction() {
        presenter.showFemaleVerify(context);
    }

    /**
     * The placeholder replaces the submit layout when RealNameUtils.needsRealName is true; the
     * passed flag is not consulted.
     */
    public void updateRealNameState(boolean show) {
        if (RealNameUtils.needsRealName()) {
            submitRootLayout.setVisibility(View.GONE);
            placeHolderView.setVisibility(View.VISIBLE);
            placeHolderView.setButtonText("实名认证");
            placeHolderView.setIcon(R.drawable.nsj_xct);
        } else {
            placeHolderView.setVisibility(View.GONE);
            submitRootLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null cost is ignored. Otherwise the cost is stored on the presenter, selected in the
     * estimate list and used to lay out the contact row.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(EstimateCostEventOne event) {
        EstimateCost cost = event.getData();
        if (cost != null) {
            presenter.estimateCost = cost;
            if (estimatePriceView != null) {
                estimatePriceView.setSelectedCost(cost);
            }

            updateContactLayout(cost, true);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onEvent(SpecialOrderStringEvent e) {
        TextUtils.isEmpty(e.getData());
    }

    /**
     * Shows the route's distance and duration on the map; null info leaves the map as it is.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(DaijiaEndTxtEvent event) {
        DaijiaEndTxtInfo info = event.getData();
        if (info != null) {
            mapView.setStartEnd(info.distance, info.duration);
        }
    }

    /**
     * Shows or hides coupon, contact and payment together. None of the three is null-checked.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(PayOptionsVisibleEvent event) {
        boolean visible = event.getData().booleanValue();
        couponView.setVisibility(visible ? View.VISIBLE : View.GONE);
        contactView.setVisibility(visible ? View.VISIBLE : View.GONE);
        paymentView.setVisibility(!visible ? View.GONE : View.VISIBLE);
    }

    /**
     * daijiaRequireView is used without a null check here.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(DaijiaRequireVisibleEvent event) {
        boolean visible = event.getData().booleanValue();
        daijiaRequireView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Own phone: contact row takes 100% of the row width and the other two 0%. Another phone:
     * contact and payment take 50% each, coupon 0%, and the row shows that phone.
     */
    public void updateContactLayout(EstimateCost cost, boolean visible) {
        if (AccountManager.getUserInfo().phone.equals(SubmitPresenter.contactInfo.phone)) {
            contactView.setContactText(context.getResources().getString(R.string.daijiao_text));

            int viewPriceTwo = 100;
            int viewPriceThree = 0;
            int viewPriceFour = 0;

            layoutBottomViews(viewPriceTwo, viewPriceThree, viewPriceFour);
        } else {
            contactView.setContactText(SubmitPresenter.contactInfo.phone);

            int viewPriceOne = 50;
            int viewPriceTwo = 0;
            int viewPriceThree = 50;

            layoutBottomViews(viewPriceOne, viewPriceTwo, viewPriceThree);
        }
    }

    /**
     * Width is the screen width less 19 dp, shared out by percentage; multiplying before dividing
     * keeps integer precision. Example: a 1080 px screen at 3x gives 1080 - 57 = 1023 px, and 50%
     * gives 51150 / 100 = 511 px. Each cell is 50 dp high.
     */
    public void layoutBottomViews(int one, int two, int three) {
        int dimension = DisplayUtils.getScreenWidth(getContext()) - DensityUtils.dpToPx(context, 19);

        LinearLayout.LayoutParams layoutParamsOne = new LinearLayout.LayoutParams(one * dimension / 100, DensityUtils.dpToPx(context, 50));
        contactView.setLayoutParams(layoutParamsOne);
        LinearLayout.LayoutParams layoutParamsTwo = new LinearLayout.LayoutParams(two * dimension / 100, DensityUtils.dpToPx(context, 50));
        // Config widgets may be missing from the map (see onLayoutReady); the panel's own
        // full-width coupon row is no cell of this row.
        if (couponView != null && couponView.getParent() == contactView.getParent()) {
            couponView.setLayoutParams(layoutParamsTwo);
        }
        LinearLayout.LayoutParams layoutParamsThree = new LinearLayout.LayoutParams(three * dimension / 100, DensityUtils.dpToPx(context, 50));
        paymentView.setLayoutParams(layoutParamsThree);

    }

    /**
     * The picker is opened with the current contact: the my-number string for the user's own
     * phone, the phone itself otherwise, or empty when there is none.
     */
    private void selectContact(boolean contact, final boolean isFriend) {
        String currentNumber = "";

        if (SubmitPresenter.contactInfo != null && !TextUtils.isEmpty(SubmitPresenter.contactInfo.phone)) {
            if (AccountManager.getUserInfo().phone.equals(SubmitPresenter.contactInfo.phone)) {
                currentNumber = context.getResources().getString(R.string.my_number);
            } else {
                currentNumber = SubmitPresenter.contactInfo.phone;
            }
        }

        SelectContactActivity.startWithPhone(contact, currentNumber, new Consumer1<ContactInfo>() {
            @Override
            public void accept(ContactInfo contactInfo) {
                // Friend path: another phone sets pay type 2 and refreshes payment; the user's own
                // phone shows the call-for-another text. The phone is then copied into
                // SubmitPresenter.contactInfo, which must exist, even when empty.
                if (isFriend) {
                    if (contactInfo != null) {
                        if (!TextUtils.isEmpty(contactInfo.phone)) {
                            if (AccountManager.getUserInfo().phone.equals(contactInfo.phone)) {
                                friendPhoneView.setText(context.getResources().getString(R.string.daijiao_text));
                                contactView.setContactText(context.getResources().getString(R.string.daijiao_text));
                            } else {
                                friendPhoneView.setText(contactInfo.phone);
                                contactView.setContactText(contactInfo.phone);

                                presenter.payType = 2;
                                presenter.updatePayment(context, paymentView);
                            }
                        }
                        SubmitPresenter.contactInfo.phone = contactInfo.phone;
                    } else {
                        friendPhoneView.setText(context.getResources().getString(R.string.daijiao_text));
                    }
                } else {
                    // Contact path: cancelling the picker with no result resets the whole form.
                    if (contactInfo == null) {
                        reset();
                    } else {
                        if (null != endAddressView)
                            endAddressView.setContainerVisible(SubmitPresenter.number == 1);

                        if (null != startAddressView)
                            startAddressView.setSelectable(SubmitPresenter.number == 1);

                        // Compared before contactInfo is replaced, so contactChanged holds whether
                        // the phone differs from the previous contact's.
                        presenter.contactChanged = !contactInfo.phone.equals(SubmitPresenter.contactInfo.phone) ? true : false;
                        SubmitPresenter.contactInfo = contactInfo;

                        onRouteChanged();
                        refreshContactInfo();

                        // Pay type 1 for the user's own phone, 2 for anyone else, then the payment
                        // row is refreshed.
                        if (AccountManager.getUserInfo().phone.equals(contactInfo.phone)) {
                            presenter.payType = 1;
                        } else {
                            presenter.payType = 2;
                        }
                        presenter.updatePayment(context, paymentView);

                        refreshEndAddressLayout();

                        mapView.setShowAllDrivers(true);
                        mapView.refreshMarkers();
                    }
                }
            }
        });
    }

    /**
     * Account data only changes the real-name state for female-driver orders.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(AccountDataEvent event) {
        if (SubmitPresenter.configItem.isFemaleOrder()) {
            updateRealNameState(false);
        }
    }

    /**
     * With false, appParams is cut down to its sure_submit entry; with true every entry is kept.
     * Either way the order is submitted again and submitted is set.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(BooleanEvent event) {
        if (!event.getData()) {
            if (presenter.appParams != null) {
                Iterator<Map.Entry<String, String>> iterator = presenter.appParams.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    if (!entry.getKey().equals("sure_submit")) {
                        iterator.remove();
                    }
                }
            }

        }

        submitted = true;
        presenter.submitOrder(context, SubmitPresenter.configItem, startAddressView, endAddressView, estimatePriceView, couponView);
    }

    /**
     * Blocks dynamic fee changes.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(VoidEvent event) {
        setDynamicFeeEnabled(false);
    }

    /**
     * On login the contact is rebuilt and shown; on logout it is dropped so no old phone stays in
     * use.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(LoginStateEvent event) {
        if (AccountManager.isLoggedIn()) {
            presenter.initContactInfo();
            refreshContactInfo();
        } else {
            SubmitPresenter.contactInfo = null;
        }
    }

    public static BonusInfo bonusInfo;

    public static final String DEFAULT_PAY_TYPE = "2";

    /**
     * Applies a driver count everywhere: the driver hint, SubmitPresenter.number,
     * AddressSelectionState.driverCount, the map, the estimate and the tip row, plus an
     * IntegerEventThree. Example: 2 hides the end-address container, makes the start fixed and
     * marks the estimate multi.
     */
    private void showUnfinishedOrderDialog(int num) {
        if (null != startAddressView) {
            startAddressView.setDriverHint(num + "名司机");
        }
        SubmitPresenter.number = num;

        if (mapView != null) {
            mapView.setOrderLevel(num);
            // Multi orders use the order config's call item on the map; a single order uses the
            // current item.
            if (isMultiOrder()) {
                mapView.setOrderConfig(SubmitOrderManager.getOrderConfig().getCallItem());
            } else {
                mapView.setOrderConfig(SubmitPresenter.configItem);
            }
        }
        AddressSelectionState.driverCount = num;
        AppConstants.GLOBAL_EVENT_BUS.post(new IntegerEventThree(SubmitPresenter.number));
        if (endAddressView != null) {
            endAddressView.setContainerVisible(num == 1);
        }
        if (null != startAddressView) {
            String ExchangeId = SubmitPresenter.configItem.actionUrl;
            if (RouteType.parsePageId(ExchangeId) == RouteType.CallMore.getCode()) {
                startAddressView.setSelectable(false);
            } else {
                startAddressView.setSelectable(num == 1);
            }
        }

        if (estimatePriceView != null) {
            estimatePriceView.setMultiOrder(num > 1);
        }

        if (null != tipView) {
            tipView.setCouponCount(num);
            tipView.setLongDistanceHidden(isMultiOrder());
        }

        // The show-all-drivers choice only applies to single orders; for multi orders the map
        // keeps its setting.
        if (!isMultiOrder()) {
            if (mapView != null) {
                mapView.setShowAllDrivers(num > 1);
                mapView.refreshMarkers();
            }
        }

        if (null != getPresenter()) {
            getPresenter().notifyReady();
        }

        presenter.updatePayment(context, paymentView);
    }

    /**
     * true: after the expiry check, restarts estimating when an end address is set and the top
     * activity is in the foreground. false: dismisses the dialog.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(RawBooleanEvent b) {
        if ((Boolean) b.getData()) {
            postExpiredWebEvent();
            if (endAddressView != null && endAddressView.getEndAddress() != null && !ScreenUtil.isBackground(EDJApp.getInstance().getTopActivity())) {
                onAttach(null);
                startEstimateTimer();
            }
        } else {
            dismissDialog();
        }
    }

    /**
     * Same as the true branch of RawBooleanEvent; a disabled state does nothing here.
     */
    @Override
    @Event(runOn = ThreadType.MAIN)
    public void onScreenStatusChanged(EnabledEvent event) {
        if (event.isEnabled()) {
            postExpiredWebEvent();
            if (endAddressView != null && endAddressView.getEndAddress() != null && !ScreenUtil.isBackground(EDJApp.getInstance().getTopActivity())) {
                onAttach(null);
                startEstimateTimer();

            }
        }
    }

    /**
     * The flag goes straight to setDynamicFeeEnabled.
     */
    @Override
    public void setLoading(boolean disabled) {
        setDynamicFeeEnabled(disabled);
    }

    /**
     * Asks whether to drop the female-driver booking before its prepay. The left button, 取消预约,
     * stops the order check; both buttons close the dialog.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(ForegroundEvent event) {
        String title = "";
        String text = "还差一步预付就可以预约女司机了哦，确认取消？";
        String confirmButton = "取消预约";
        String cancelButton = "继续下单";

        DialogUtils.showTwoButtonDialog(EDJApp.getInstance().getTopActivity(), title, text, confirmButton, cancelButton,
                new ButtonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ButtonDialog.ButtonType buttonType) {
                        if (buttonType == ButtonDialog.ButtonType.LEFT) {
                            stopOrderCheck();
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Coupons are only reloaded on the first refresh.
     */
    @Override
    public void refresh(boolean init) {
        super.refresh(init);
        if (couponView != null && init) {
            couponView.refreshCoupon();
        }
    }


    /**
     * A network change stops prepay polling.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(NetworkEvent event) {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }


        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    // 预付款结果查询
    private void queryPayResult(String orderId) {
        if (!EDJPaymentActivity.isVisible) {

            if (pollTask != null) {
                pollTask.cancel();
                pollTask = null;
            }


            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }

            return;
        }
        PayApi.queryUnifiedPay(orderId, PayMode.PrePay.getCode(), PaymentBiz.DaijiaOrderPayment.getCode(),
                new ResponseCallback<StatusResponse>() {
                    @Override
                    public void onSuccess(ApiRequest request, StatusResponse result) {
                        if ((result != null) && (!TextUtils.isEmpty(result.status))) {
                            EdjLogger.debug("edjpay__", "result.status:" + result.status);
                            // Status "2" submits the order, but only if the payment page is still
                            // shown when the answer arrives; then the flag is cleared and a PrePay
                            // message posted, so later answers do not submit again.
                            if ("2".equals(result.status)) {
                                if (EDJPaymentActivity.isVisible) {
                                    EdjLogger.debug("edjpay__", "reqPaymentStatus submit");
                                    presenter.submitOrder(context, SubmitPresenter.configItem, startAddressView, endAddressView, estimatePriceView, couponView);
                                } else {
                                    EdjLogger.debug("edjpay__", "no reqPaymentStatus submit");
                                }
                                EDJPaymentActivity.isVisible = false;
                                AppConstants.GLOBAL_EVENT_BUS.post(new PaymentMessageEvent(PayMode.PrePay));
                            }
                        }

                    }

                    @Override
                    public void onError(ApiRequest request, VolleyError error) {
                        // Polling stops on an error only while the top activity is alive;
                        // otherwise the timer keeps running.
                        Activity activity = EDJApp.getInstance().getTopActivity();
                        if (activity != null && ScreenUtil.isActivityAlive(activity)) {

                            if (pollTask != null) {
                                pollTask.cancel();
                                pollTask = null;
                            }


                            if (pollTimer != null) {
                                pollTimer.cancel();
                                pollTimer = null;
                            }

                        }
                    }
                });

    }

    /**
     * After a WeChat payment finishes, the last order's page is opened, but only when the top
     * activity is in the foreground.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(DJWXPayFinishEvent e) {
        EdjLogger.debug("edjpay__", "DJWXPayFinishEvent");
        if (!ScreenUtil.isBackground(EDJApp.getInstance().getTopActivity())) {
            EdjLogger.debug("edjpay__", "dj jump again");
            OrdersActivity.launch(EDJApp.getInstance().getTopActivity(), SubmitOrderManager.lastOrderId, SubmitOrderManager.lastOrderTag, null);
        } else {
            EdjLogger.debug("edjpay__", "dj not jump again");
        }
    }

    /**
     * On a failed order the call-more page resets the form; other pages show the failed order's
     * start and end on the map.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(ObjectEventOne event) {
        if (presenter.isCallMoreAction()) {
            EdjLogger.debug("order_failed", "isCallMore2");
            reset();
        } else {
            OrderBookingInfo info = event.getData();
            EdjLogger.debug("order_failed", "OrderFailedEvent");
            if (info != null) {
                if (info.getOrderDetail() != null) {
                    mapView.setMapTag("");
                    mapView.showAddressPair(info.getOrderDetail().getStartLocation(), info.getOrderDetail().getEndLocation());
                }
            }
        }
    }

    /**
     * Either outcome posts an ActivityInfoEvent, with null on error, so listeners always get an
     * answer.
     */
    private void requestActivityInfo(int requestType, String cityId) {
        pendingRequestType = requestType;
        ActivityApi.requestHomePageRecommend(requestType, "", cityId, new ResponseCallback<AdLoopInfo>() {
            @Override
            public void onSuccess(ApiRequest request, AdLoopInfo result) {
                AppConstants.GLOBAL_EVENT_BUS.post(new ActivityInfoEvent(result));
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                AppConstants.GLOBAL_EVENT_BUS.post(new ActivityInfoEvent(null));
            }
        });
    }

    /**
     * The estimate is saved only; unlike setEstimateCost it never resets the form.
     */
    @Override
    public void onEstimate(String requestId, EstimateCost cost) {
        saveEstimate(requestId, cost);
    }

    @Override
    public void setEstimateCost(String requestId, EstimateCost cost) {
        saveEstimate(requestId, cost);
        // When an order went out with a destination, or for several drivers (or another person)
        // with none, the whole form is reset 500 ms later. The posted Runnable runs on this view's
        // UI thread.
        if (hasDestination() || isMultiOrder()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            }, 500);
        }
    }


    @Override
    public void setPayingMode(boolean offline) {
        if (tipView != null) {
            tipView.setPayingMode(offline);
        }
    }

    @Override
    public void setButtonEnabled(boolean login) {
        setDynamicFeeEnabled(login);
    }

    /**
     * On the call-more page the start is fixed. Elsewhere it can be changed only for one driver in
     * an editable layout, and the end address follows the layout's editability alone.
     */
    @Override
    public void updateAddressSelectable(LinearLayout view) {
        if (startAddressView != null) {
            String ExchangeId = SubmitPresenter.configItem.actionUrl;
            if (RouteType.parsePageId(ExchangeId) == RouteType.CallMore.getCode()) {
                startAddressView.setSelectable(false);
            } else {
                startAddressView.setSelectable(SubmitPresenter.number == 1 && SubmitOrderViews.isEditable(view));
            }
        }
        if (endAddressView != null) {
            endAddressView.setEnabled(SubmitOrderViews.isEditable(view));
        }
    }

    /**
     * Passes to setStepIndex, which resets the coupon index.
     */
    @Override
    public void setTipIndex(int param) {
        setStepIndex(param);
    }

    @Override
    public void setConfigItem(SubmitOrderConfig.SubmitOrderConfigItem item) {
        setSubmitConfig(item);
    }

    /**
     * Switches to another order type. A null item is ignored. The driver count goes back to 1, but
     * how many drivers were set before is kept to decide whether the views need the count applied
     * again.
     */
    public void selectItem(SubmitOrderConfig.SubmitOrderConfigItem item, boolean reuse) {
        if (item == null) {
            return;
        }
        SubmitPresenter.configItem = item;
        boolean wasMulti = SubmitPresenter.number > 1;
        SubmitPresenter.number = 1;
        AddressSelectionState.driverCount = 1;
        if (endAddressView != null) {
            endAddressView.setCityMode(item.isLongDistance());
            endAddressView.setCallItem(SubmitPresenter.configItem);
            presenter.bindAddressViews(SubmitPresenter.configItem, startAddressView, endAddressView, reuse);
        }
        if (startAddressView != null) {
            startAddressView.setConfigItem(SubmitPresenter.configItem);
            startAddressView.setShowHint(item.isLongDistance());
        }
        // Appointment orders show the departure-time prompt, clear the time to 0 and empty the
        // remark; instant orders take the current time.
        if (item.isAppointmentOrder()) {
            if (topView != null) {
                topView.setNameAndHint("出发时间", "选择出发时间");
                topView.setValueText("预约出发时间");
            }
            presenter.appointmentTime = 0;
            if (remarkView != null) {
                remarkView.setRemark("");
            }
        } else {
            presenter.appointmentTime = System.currentTimeMillis();
        }
        if (SubmitPresenter.configItem.isFemaleOrder()) {
            updateRealNameState(true);
        } else {
            placeHolderView.setVisibility(View.GONE);
        }
        // Only a switch away from a multi order re-applies the count; endAddressView is used here
        // without a null check.
        if (wasMulti) {
            endAddressView.setContainerVisible(true);
            showUnfinishedOrderDialog(SubmitPresenter.number);
        }
        if (estimatePriceView != null) {
            estimatePriceView.setMultiOrder(false);
        }
        if (tipView != null) {
            tipView.setOrderConfig(item);
            tipView.setCouponCount(SubmitPresenter.number);
        }
    }

    /**
     * A null UiView is ignored. With a destination the form is reset; otherwise only the submit
     * layout is rebuilt in place.
     */
    @Override
    public void showUiView(UiView view) {
        if (view == null) {
            return;
        }
        if (hasDestination()) {
            reset();
        } else {
            SubmitOrderViews.refreshSubmitViews(context, submitRootLayout, submitRootLayout, view.submit);
        }
        updateAddressSelectable(submitRootLayout);
    }

    /**
     * Returning home from the orders page resets the form.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(Orders2HomeEvent event) {
        EdjLogger.debug("order_failed", "Orders2HomeEvent");
        reset();

    }

    /**
     * One notice code gives dialog type 1, which names the end address on the right; every other
     * code gives type 2, which names the contact, either the user or the contact's phone.
     */
    @Override
    public void showPopupNotice(NoticeGroup _noticeGroup, int code) {

        int type = 2;
        if (code == 1340006) {
            type = 1;
        }

        Notice _notice = _noticeGroup.popup;
        String title = "";
        if (null != _notice && !TextUtils.isEmpty(_notice.title)) {
            title = _noticeGroup.popup.title;
        }

        String subTitle = "";
        if (null != startAddressView && null != startAddressView.getStartAddress() && !TextUtils.isEmpty(startAddressView.getStartAddress().name)) {
            subTitle = startAddressView.getStartAddress().name;
        }

        String rightInfo = "";
        if (type == 1) {
            if (null != endAddressView && null != endAddressView.getEndAddress() && !TextUtils.isEmpty(endAddressView.getEndAddress().name)) {
                rightInfo = endAddressView.getEndAddress().name;
            }
        } else {
            String requestPerson = "";
            if (AccountManager.getUserInfo().phone.equals(SubmitPresenter.contactInfo.phone)) {
                requestPerson = "联系自己";
            } else {
                requestPerson = "联系" + SubmitPresenter.contactInfo.phone;
            }
            rightInfo = requestPerson;
        }


        // The left button submits the same order again.
        Consumer1<Boolean> left = new Consumer1<Boolean>() {
            @Override
            public void accept(Boolean result) {
                presenter.submitOrder(context, SubmitPresenter.configItem, startAddressView, endAddressView, estimatePriceView, couponView);
            }
        };

        // The right button resets the form when it reports true, and otherwise reopens the contact
        // picker.
        Consumer1<Boolean> right = new Consumer1<Boolean>() {
            @Override
            public void accept(Boolean result) {
                if (result) {
                    reset();
                } else {
                    selectContact(false, false);
                }
            }
        };

        SubmitNoticeDialog.show(title, subTitle, rightInfo, type, left, right);


    }

    /**
     * Without a redirect url or a code nothing happens. Otherwise the redirect id and time are
     * stored for postExpiredWebEvent, the code is parsed as JSON and its string form opens the
     * redirect page.
     */
    @Override
    public void showRedirectNotice(NoticeGroup _noticeGroup, String code, int redirectId) {
        Notice _notice = _noticeGroup.redirect;
        if (null == _notice || TextUtils.isEmpty(_notice.url) || TextUtils.isEmpty(code)) {
            return;
        }
        pendingCode = redirectId;
        lastActionTime = System.currentTimeMillis();

        if (!TextUtils.isEmpty(code)) {
            EdjLogger.debug("tuofeng", "json:" + code);
            Object json = JsonParser2.parse(code);
            String params = json != null ? json.toString() : "";
            EdjLogger.debug("tuofeng", "json1:" + params);
            // A ParamsEvent with null is posted before the page opens.
            AppConstants.GLOBAL_EVENT_BUS.post(new ParamsEvent(null));
            CommonWebViewActivity.start(EDJApp.getInstance().getTopActivity(), "",
                    _noticeGroup.redirect.url, params, 4);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onEvent(ShowCancelEvent event) {
        if (event != null && event.getData() != null) {
            showCancelButton();
        }
    }

    /**
     * Keeps the submit result that OrderSubmittedEvent reads for the order id.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(SubmitResultEvent event) {
        if (event != null && event.getData() != null) {
            presenter.submitResult = event.getData();
        }
    }

    /**
     * Depends on a SubmitResultEvent having stored presenter.submitResult; the orders page is
     * opened with that order id after the form is reset.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(OrderSubmittedEvent event) {
        sureRootLayout.setVisibility(View.VISIBLE);
        reset();
        mapView.setHomeMode(true);
        OrdersActivity.launch(EDJApp.getInstance().getTopActivity(), presenter.submitResult.getOrderId(), "", null);
    }

    /**
     * An open dialog is closed once the stored dynamic fee info is present but no longer valid;
     * missing info leaves it open.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(DynamicFeeEvent event) {
        DynamicFeeInfo feeInfo = AddressSelectionState.dynamicFeeInfo;
        if (feeInfo != null && !feeInfo.isValid()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * estimatePriceView is used without a null check.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(EstimateVisibleEvent event) {
        if (event != null) {
            estimatePriceView.setVisibility(event.getData().booleanValue() ? View.VISIBLE : View.GONE);
        }
    }

}
