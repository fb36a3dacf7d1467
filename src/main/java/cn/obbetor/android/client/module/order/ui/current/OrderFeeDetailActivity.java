/*
 * Shows the fee breakdown of an order passed in the launching Intent under "order_detail".
 * onCreate binds the annotated view fields through ViewMapUtil, reads the extra, and then fills
 * the screen in one pass. It sets the total income, a collection-fee list headed by start-time and
 * end-time rows, and a settlement-fee list. Each list is hidden when it has no rows. A missing
 * order detail switches the screen to the empty view with an error message instead.
 */
package cn.obbetor.android.client.module.order.ui.current;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.art.android.eplus.date.TimeFormatter;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.OrderDetailBean;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单费用明细
 */
@ViewMapping(R.layout.activity_order_fee_detail)
public class OrderFeeDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewMapping(R.id.sv_payment)
    private ScrollView scrollPayment;
    @ViewMapping(R.id.lv_collection_fee)
    private ListView collectionFeeView;

    @ViewMapping(R.id.lv_settle_fee)
    private ListView settleFeeView;

    @ViewMapping(R.id.tv_total)
    private TextView totalView;

    @ViewMapping(R.id.emptyView)
    private EDJEmptyView emptyView;

    /**
     * Null when the Intent carries no "order_detail" extra; showFeeDetail treats that as a load
     * failure.
     */
    public OrderDetailBean orderDetail;

    private void loadIntentData() {
        orderDetail = (OrderDetailBean) getIntent().getSerializableExtra("order_detail");
    }

    private void hideEmptyView(){
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Needs the view fields to be bound, so onCreate calls it only after ViewMapUtil.map and
     * loadIntentData.
     */
    private void showFeeDetail() {
        if (orderDetail != null) {
            hideEmptyView();
            scrollPayment.setVisibility(View.VISIBLE);
            scrollPayment.smoothScrollTo(0, 0);
            if (!TextUtils.isEmpty(orderDetail.getDisplayIncome())) {
                totalView.setText(orderDetail.getDisplayIncome());
            } else {
                // An empty or null display income shows "0" instead of the layout's default text.
                totalView.setText("0");
            }

            List<OrderDetailBean.FeeItem> feeItems = new ArrayList<OrderDetailBean.FeeItem>();


            List<OrderDetailBean.FeeItem> list = orderDetail.collectionFeeList;
            // The two time rows are added only alongside a non-empty collection list, so an order
            // with no collection fees gets neither time rows nor a visible collection list.
            if (list != null && list.size() > 0) {

                // 时间为秒，补 "000" 转为毫秒后格式化
                OrderDetailBean.FeeItem startItem = new OrderDetailBean.FeeItem(
                        "开始时间",
                        TimeFormatter.toMinuteFormat(orderDetail.start_time + "000"));
                OrderDetailBean.FeeItem endItem = new OrderDetailBean.FeeItem(
                        "结束时间",
                        TimeFormatter.toMinuteFormat(orderDetail.end_time + "000"));
                feeItems.add(startItem);
                feeItems.add(endItem);
                feeItems.addAll(orderDetail.collectionFeeList);
            }

            if(feeItems.size() > 0) {
                // The false flag marks this adapter as the collection list; the settlement list
                // below passes true.
                collectionFeeView.setAdapter(new FeeDetailAdapter(this, feeItems,false));
            } else {
                collectionFeeView.setVisibility(View.GONE);
            }

            // Copying into a fresh list turns a null settleFeeList into an empty one, so the view
            // is hidden rather than given an adapter.
            List<OrderDetailBean.FeeItem> settleFeeList = new ArrayList<OrderDetailBean.FeeItem>();
            List<OrderDetailBean.FeeItem> list2 = orderDetail.settleFeeList;
            if (list2 != null && list2.size() > 0) {
                settleFeeList.addAll(orderDetail.settleFeeList);
            }

            if(settleFeeList.size() > 0) {
                settleFeeView.setAdapter(new FeeDetailAdapter(this, settleFeeList,true));
            } else {
                settleFeeView.setVisibility(View.GONE);
            }
        } else {
            showLoadError();
        }
    }

    /**
     * Hides the loading indicator and the fee scroll view, then shows the empty view with a
     * server-error icon and message.
     */
    private void showLoadError() {
        hideLoading();
        scrollPayment.setVisibility(View.GONE);
        emptyView.setMessage("获取订单费用失败");
        emptyView.setIcon(R.drawable.placeholder_server_error);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        // Only the title bar's left button has an action here: it closes the screen. Any other id
        // falls through.
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must run before showFeeDetail, since it assigns the @ViewMapping fields that
        // showFeeDetail uses.
        addContentView(ViewMapUtil.map(this));

        setTitleText("费用明细");

        // 有左按钮
        setLeftButtonIcon(R.drawable.btn_title_back);

        loadIntentData();

        showFeeDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
