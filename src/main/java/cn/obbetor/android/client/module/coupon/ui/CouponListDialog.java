/*
 * Shows a coupon picker inside an order-flow dialog and applies each choice to an order on the
 * server. The constructor inflates the content into contentStub and wires the views. show stores
 * the order and the current selection, appends coupons (which builds or refills a
 * CouponChoiceRecyclerAdapter), and sets the no-coupon box. Tapping a coupon selects it, unchecks
 * the box and submits it with ApiRequests.changeCoupon. Checking the box clears the selection and
 * submits an empty coupon number with type -1. On success a FlagEvent with the order id is posted.
 */
package cn.obbetor.android.client.module.coupon.ui;

import androidx.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.art.android.eplus.callback.functional.Consumer1;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.model.CustomerServiceConfig;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.map.coupons.Coupon;
import cn.obbetor.android.client.model.net.CouponListResponse;
import cn.obbetor.android.client.module.order.ui.driver.OrderFlowDialog;
import cn.obbetor.android.client.order.event.FlagEvent;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.util.LoadingDialog;
import cn.obbetor.android.client.api.net.CouponListRequest;
import cn.obbetor.android.client.api.callback.ApiRequests;
import cn.obbetor.android.client.api.callback.BaseObserver;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CouponListDialog extends OrderFlowDialog implements CompoundButton.OnCheckedChangeListener, EDJEmptyView.Listener {

    private List<Coupon> coupons;
    private String selectedId;
    private String orderId;
    private View dialogView; // 填充主体布局
    private RecyclerView couponList;
    private CheckBox noUseCheckBox;
    private LinearLayout noUseContainer;
    private CouponChoiceRecyclerAdapter adapter;
    /**
     * Static, so the last state of the no-coupon box is shared by every instance and can be read
     * without one.
     */
    public static boolean noUseChecked;
    private CouponListRequest<CouponListResponse> couponListRequest;
    private boolean viewInflated;
    protected LoadingDialog loadingDialog;
    private final int limit = 1000;
    private Consumer1<String> callback;

    public CouponListDialog(@NonNull Context context, Consumer1<String> callback) {
        super(context);
        this.viewInflated = false;
        this.callback = callback;
        this.loadingDialog = new LoadingDialog(context);
        setTitle("请选择代驾券");
        // 8 is the value of View.GONE, so the cancel button is hidden.
        setCancelVisibility(8);
        setSureText("确认");
        initContent();
    }

    /**
     * Inflates the layout into contentStub at most once; views are wired only when inflation
     * produced a view.
     */
    private void initContent() {
        if (!viewInflated) {
            if (contentStub != null) {
                contentStub.setLayoutResource(R.layout.dialog_coupon_list);
                dialogView = contentStub.inflate();
                viewInflated = true;
            }
            if (dialogView != null) {
                initViews(dialogView);
            }
        }
    }

    /**
     * The first call creates the adapter with selectedId and attaches it. Later calls only hand it
     * the current list, and the click listener keeps indexing this.coupons by position.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new CouponChoiceRecyclerAdapter(getContext(), selectedId);
            adapter.setItems(coupons);
            adapter.setOnItemClickListener(position -> {
                adapter.selectItem(position, coupons.get(position).couponNo);
                if (noUseCheckBox.isChecked())
                    noUseCheckBox.setChecked(false);
                // selectedId is updated before the request so a failure can tell whether the
                // failed coupon is still the selected one.
                selectedId = coupons.get(position).couponNo;
                submitCoupon(orderId, coupons.get(position));
            });
            couponList.setAdapter(adapter);
        } else
            adapter.setItems(coupons);
    }

    @Override
    public void onJump() {
        CustomerServiceConfig config = (CustomerServiceConfig) AppConfigManager.getInstance().getCached(CustomerServiceConfig.class);
        // A missing config or an empty address shows a generic error toast instead of opening a
        // link.
        if (config == null || TextUtils.isEmpty(config.shoppingAddress)) {
            ToastUtil.showMessage("系统错误");
            return;
        }
        AppConstants.DRIVER_SERVICE.openLink(getContext(), config.shoppingAddress);
    }

    public void initViews(View dialogView) {
        this.couponList = (RecyclerView) dialogView.findViewById(R.id.id_mflv_coupon_list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setSmoothScrollbarEnabled(true);
        this.couponList.setLayoutManager(manager);
        this.couponList.setHasFixedSize(true);
        this.couponList.setNestedScrollingEnabled(false);
        this.couponList.setItemAnimator(new DefaultItemAnimator());
        this.noUseCheckBox = (CheckBox) dialogView.findViewById(R.id.id_cb_no_use);
        noUseCheckBox.setOnCheckedChangeListener(this);
        this.noUseContainer = (LinearLayout) dialogView.findViewById(R.id.id_ll_no_use_coupon_container);
    }

    @Override
    public void onReset() {
        if (couponList != null) {
            couponList = null;
        }
        super.onReset();
    }

    @Override
    public void onSure() {
        super.onSure();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.noUseCheckBox.setChecked(isChecked);
        noUseChecked = isChecked;
        if (isChecked) {
            if (adapter != null) {
                adapter.clearSelection();
                submitCoupon(orderId, null);
            }
        }
    }

    /**
     * Needs the views wired by initViews, since it sets noUseCheckBox. Setting the box here can
     * run onCheckedChanged, and because appendCoupons has created the adapter by then, passing
     * true clears the selection and submits an empty coupon for this order.
     */
    public Dialog show(String orderId, boolean noUseChecked, String selectedId, List<Coupon> coupons) {
        this.selectedId = selectedId;
        this.orderId = orderId;
        appendCoupons(coupons);
        this.noUseCheckBox.setChecked(noUseChecked);
        return this;
    }

    /**
     * Adds to the held list without removing anything, so each call grows the list the adapter
     * shows.
     */
    public void appendCoupons(List<Coupon> coupons) {
        if (this.coupons == null) {
            this.coupons = new ArrayList<>();
        }
        this.coupons.addAll(coupons);
        setupAdapter();
    }

    /**
     * Shows the loading view until either callback dismisses it. A null coupon means no coupon and
     * sends an empty number with type -1.
     */
    private void submitCoupon(String orderId, Coupon coupon) {
        loadingDialog.show("", false);
        ApiRequests.changeCoupon(orderId, coupon != null ? coupon.couponNo : "", coupon != null ? coupon.couponType : -1, new BaseObserver<String>() {
            @Override
            public void onSuccess(Gson gson, JSONObject jsonObject) {
                loadingDialog.dismiss();
                // Posts the orderId that was submitted with this change.
                AppConstants.GLOBAL_EVENT_BUS.post(new FlagEvent(orderId));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Failures hide the loading view, show the error and clear the coupon that was not applied.
                loadingDialog.dismiss();
                ToastUtil.showMessage(TextUtils.isEmpty(errorMsg) ? "系统错误" : errorMsg);
                if (coupon != null && adapter != null && TextUtils.equals(selectedId, coupon.couponNo)) {
                    adapter.clearSelection();
                    selectedId = null;
                }
            }
        });
    }

    interface ItemSelectListener {
        void onSelect(int index);
    }
}
