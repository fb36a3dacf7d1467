/*
 * Binds a list of Order objects to rows of the current-orders list, and reuses inflated rows
 * through a ViewHolder stored as each row's tag. getView first resets a few visibilities. It then
 * picks one display case from the order's flags, its online payment status and its current
 * OrderStatus, and fills the name, times, addresses, status text and status colour for that case.
 * bindTypeLabel sets the service label from the source and channel strings for every order except
 * cancelled ones. setOrders replaces the list and refreshes the attached list view.
 */
package cn.obbetor.android.client.module.order.ui.current;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.art.android.eplus.date.TimeFormatter;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderState;
import cn.obbetor.android.client.api.model.OrderStatus;

import java.util.List;

public class CurrentOrderAdapter extends BaseAdapter {
    /**
     * Created once from the constructor's context and used to inflate each new row.
     */
    private LayoutInflater inflater;

    /**
     * Backing list read by getCount, getItem and getView. It must be non-null before the list view
     * asks for the count, because getCount calls size on it directly.
     */
    private List<Order> orders;

    /**
     * Used to look up the status colours from resources on every bind.
     */
    private Context context;

    /**
     * Stores the given list reference rather than building a new list, so later changes the caller
     * makes to that list show up on the next redraw.
     */
    public void setOrders(List<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * newItems is kept as given, so a null list only works if setOrders supplies a real list
     * before the adapter is attached.
     */
    public CurrentOrderAdapter(Context context, List<Order> newItems) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.orders = newItems;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change whenever setOrders reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        try {

            // The whole binding sits in one try block, so a failure partway through, such as a
            // null state list, only prints a stack trace and returns a partly bound,
            // possibly recycled view.
            Order mOrder = orders.get(position);

            // A recycled row already carries the ViewHolder set below as its tag, so the
            // child-view lookups run once per inflated view.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                // Each branch below sets only some fields, so a recycled view can still show text
                // or colours left from an earlier row.
                view = inflater.inflate(R.layout.item_order_history, null);
                holder = new ViewHolder();
                holder.priceView = (TextView) view.findViewById(R.id.tv_pay_amount);
                holder.nameView = (TextView) view.findViewById(R.id.tv_order_name);
                holder.blackGoldenView = (TextView) view.findViewById(R.id.tv_black_golden);
                holder.startTimeView = (TextView) view.findViewById(R.id.tv_start_time);
                holder.startAddressView = (TextView) view.findViewById(R.id.tv_start_address);
                holder.radioView = (RadioButton) view.findViewById(R.id.radiobtn_listorder);
                holder.appointLayout = (LinearLayout) view.findViewById(R.id.ll_appoitment_time);
                holder.endAddressView = (TextView) view.findViewById(R.id.tv_end_address);
                holder.statusView = (TextView) view.findViewById(R.id.tv_current_order_status);
                holder.appointTimeView = (TextView) view.findViewById(R.id.tv_appoint_time);

                view.setTag(holder);
            }

            // The radio button is always hidden and the price and appointment time are hidden by
            // default; only the onlinePayStatus 2 branch shows the price again.
            holder.radioView.setVisibility(View.GONE);
            holder.appointLayout.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);

            holder.priceView.setVisibility(View.GONE);

            // 待支付的订单
            if (mOrder.cancelled) {

                if (!TextUtils.isEmpty(mOrder.remarkText)) {
                    holder.nameView.setText(mOrder.remarkText);
                } else {
                    holder.nameView.setText("");
                }
                if (!TextUtils.isEmpty(mOrder.locationEnd)) {
                    holder.endAddressView.setText("目的地：" + mOrder.locationEnd);
                } else {
                    holder.endAddressView.setText("目的地：以实际目的地为准");
                }

                // If displayText is empty, only extraInfo is shown. Otherwise the two are joined
                // with a full-width colon, so displayText "A" and extraInfo "B" give "A：B".
                holder.startTimeView.setText(TextUtils.isEmpty(mOrder.displayText) ? mOrder.extraInfo : String.format("%s：%s", mOrder.displayText, mOrder.extraInfo));
                holder.startAddressView.setText("出发地：" + mOrder.locationStart);
                holder.statusView.setText("待支付");
                holder.statusView.setTextColor(context.getResources().getColor(R.color.color_ff6600));
                return view;
            }

            // 标签
            bindTypeLabel(holder, mOrder.source, mOrder.channel);

            // 呼叫中的特惠订单
            if ("0".equals(mOrder.source) && OrderType.SpecialPrice.getCode().equals(mOrder.channel) && OrderStatus.Calling1 == mOrder.getOrderState()) {


                //目的地
                if (!TextUtils.isEmpty(mOrder.locationEnd)) {
                    holder.endAddressView.setText("目的地：" + mOrder.locationEnd);
                } else {
                    holder.endAddressView.setText("目的地：以实际目的地为准");
                }

                //状态
                holder.statusView.setText("进行中");
                holder.statusView.setTextColor(context.getResources().getColor(R.color.color_3AB864));

                //下单时间
                holder.startTimeView.setText("下单时间：" + TimeFormatter.toMinuteFormat(mOrder.remark));

                //出发地
                holder.startAddressView.setText("出发地：" + mOrder.locationStart);
                return view;
            }
            else if (mOrder.marked) {

                // 目的地  : 根据目的地是否为空来断定
                if (!TextUtils.isEmpty(mOrder.locationEnd)) {
                    holder.endAddressView.setText("目的地：" + mOrder.locationEnd);
                } else {
                    holder.endAddressView.setText("目的地：以实际目的地为准");
                }

            } else {
                // 目的地  : 根据目的地是否为空来断定
                if (!TextUtils.isEmpty(mOrder.locationEnd)) {
                    holder.endAddressView.setText("目的地：" + mOrder.locationEnd);
                } else {
                    holder.endAddressView.setText("目的地：以实际目的地为准");
                }
                // This runs after the destination was set, so for a selected order this text
                // replaces the real destination.
                if (mOrder.selected) {
                    holder.endAddressView.setText("目的地：因订单取消，无目的地信息");
                }
            }

            // The payment-status checks come before every OrderStatus check in this chain. An
            // order with onlinePayStatus 1 or 2 therefore never reaches the state-based cases,
            // whatever its current state.
            if (1 == mOrder.onlinePayStatus) {

                // Uses the first state entry that is Destination or Completed. If there is none,
                // this branch does not set the time, start address or status.
                for (OrderState orderStateItem : mOrder.getOrderStates()) {
                    if (orderStateItem.getOrderState() == OrderStatus.Destination
                            || orderStateItem.getOrderState() == OrderStatus.Completed) {

                        // Appending "000" to the string form of the stored timestamp multiplies it
                        // by 1000 before formatting; a stored value of 1500 is passed on as
                        // "1500000".
                        holder.startTimeView.setText("到达时间：" + TimeFormatter.toMinuteFormat((orderStateItem.orderStateTimestamp + "000")));
                        holder.startAddressView.setText("出发地：" + mOrder.locationStart);

                        // A null source is treated as any source other than "170".
                        if ("170".equals(mOrder.source)) {
                            holder.statusView.setText("待支付");
                            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_ff6600));
                        } else {
                            holder.statusView.setText("进行中");
                            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_3AB864));

                        }


                        holder.appointLayout.setVisibility(View.GONE);
                        break;
                    }
                }

                // This runs after the loop, so a selected order replaces any arrival time with the
                // cancel-fee creation time, or leaves the time empty when cancelFee is null.
                if (mOrder.selected) {

                    holder.startTimeView.setText("下单时间：" + (mOrder.cancelFee != null ? TimeFormatter.toMinuteFormat(mOrder.cancelFee.createTime) : ""));
                    holder.startAddressView.setText("出发地：" + mOrder.locationStart);
                    holder.statusView.setText("待支付");
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.color_ff6600));

                    /** 不显示预约时间 **/
                    holder.appointLayout.setVisibility(View.GONE);

                }

            }

            else if (2 == mOrder.onlinePayStatus) {

                // The amount is shown as payFee joined with the yuan suffix. This is the only
                // branch that makes the price visible.
                holder.priceView.setText(mOrder.payFee + "元");
                holder.priceView.setVisibility(View.VISIBLE);
                holder.priceView.setTextColor(context.getResources().getColor(R.color.color_ff6600));

                for (OrderState orderStateItem : mOrder.getOrderStates()) {

                    // Only a Destination entry is used here; unlike the status 1 branch, Completed
                    // is not matched. Without a Destination entry, no time or status is written.
                    if (orderStateItem.getOrderState() == OrderStatus.Destination) {

                        holder.startTimeView.setText("到达时间：" + TimeFormatter.toMinuteFormat((orderStateItem.orderStateTimestamp + "000")));
                        holder.startAddressView.setText("出发地：" + mOrder.locationStart);

                        holder.appointLayout.setVisibility(View.GONE);
                        holder.statusView.setText("投诉处理中");
                        holder.statusView.setTextColor(context.getResources().getColor(R.color.color_3AB864));
                        break;
                    }
                }

            }

            else if (OrderStatus.Calling1 == mOrder.getOrderState() || OrderStatus.Calling2 == mOrder.getOrderState()) {

                for (OrderState orderStateItem : mOrder.getOrderStates()) {

                    if (orderStateItem.getOrderState() == OrderStatus.Calling1 || orderStateItem.getOrderState() == OrderStatus.Calling2) {
                        // Either calling entry matches, so if both are present the one earlier in
                        // the history supplies the order time.
                        holder.startTimeView.setText("下单时间：" + TimeFormatter.toMinuteFormat((orderStateItem.orderStateTimestamp + "000")));
                        holder.startAddressView.setText("出发地：" + mOrder.locationStart);

                        /** 不显示预约时间 **/
                        holder.appointLayout.setVisibility(View.GONE);
                        holder.statusView.setText("进行中");
                        holder.statusView.setTextColor(context.getResources().getColor(R.color.color_3AB864));
                        return view;
                    }
                }
            } else if (mOrder.getOrderState() == OrderStatus.Accepted) {

                for (OrderState orderStateItem : mOrder.getOrderStates()) {

                    if (orderStateItem.getOrderState() == OrderStatus.Accepted) {
                        holder.startTimeView.setText("接单时间：" + TimeFormatter.toMinuteFormat((orderStateItem.orderStateTimestamp + "000")));
                        holder.startAddressView.setText("出发地：" + mOrder.locationStart);

                        /** 不显示预约时间 **/
                        holder.appointLayout.setVisibility(View.GONE);
                        holder.statusView.setText("进行中");
                        holder.statusView.setTextColor(context.getResources().getColor(R.color.color_3AB864));
                        return view;
                    }
                }
            } else if (mOrder.getOrderState() == OrderStatus.Waiting) {

                for (OrderState orderStateItem : mOrder.getOrderStates()) {

                    if (orderStateItem.getOrderState() == OrderStatus.Waiting) {
                        holder.startTimeView.setText("到达时间：" + TimeFormatter.toMinuteFormat((orderStateItem.orderStateTimestamp + "000")));
                        holder.startAddressView.setText("出发地：" + mOrder.locationStart);

                        /** 不显示预约时间 **/
                        holder.appointLayout.setVisibility(View.GONE);
                        holder.statusView.setText("进行中");
                        holder.statusView.setTextColor(context.getResources().getColor(R.color.color_3AB864));
                        return view;
                    }
                }
            } else if (mOrder.getOrderState() == OrderStatus.Driving) {

                for (OrderState orderStateItem : mOrder.getOrderStates()) {

                    if (orderStateItem.getOrderState() == OrderStatus.Driving) {
                        holder.startTimeView.setText("开车时间：" + TimeFormatter.toMinuteFormat((orderStateItem.orderStateTimestamp + "000")));
                        holder.startAddressView.setText("出发地：" + mOrder.locationStart);

                        /** 不显示预约时间 **/
                        holder.appointLayout.setVisibility(View.GONE);
                        holder.statusView.setText("进行中");
                        holder.statusView.setTextColor(context.getResources().getColor(R.color.color_3AB864));
                        return view;
                    }
                }
            } else if (mOrder.getOrderState() == OrderStatus.Destination) {

                for (OrderState orderStateItem : mOrder.getOrderStates()) {

                    if (orderStateItem.getOrderState() == OrderStatus.Destination) {
                        holder.startTimeView.setText("到达时间：" + TimeFormatter.toMinuteFormat((orderStateItem.orderStateTimestamp + "000")));
                        holder.startAddressView.setText("出发地：" + mOrder.locationStart);

                        /** 不显示预约时间 **/
                        holder.appointLayout.setVisibility(View.GONE);
                        holder.statusView.setText("进行中");
                        holder.statusView.setTextColor(context.getResources().getColor(R.color.color_3AB864));
                        return view;
                    }
                }
            } else if (mOrder.getOrderState() == OrderStatus.AppointmentCalling || mOrder.getOrderState() == OrderStatus.AppointmentWaiting) {

                // Source "170" shows a dispatching status. Every other source, including null,
                // shows in progress; both use the same green.
                if ("170".equals(mOrder.source)) {
                    holder.statusView.setText("派单中");
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.color_3AB864));
                } else {
                    holder.statusView.setText("进行中");
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.color_3AB864));
                }

                //下单时间

                holder.startTimeView.setText("下单时间：" + TimeFormatter.toMinuteFormat(String.valueOf(mOrder.remark)));
                //出发地
                holder.startAddressView.setText("出发地：" + mOrder.locationStart);

                // 显示预约时间
                holder.appointLayout.setVisibility(View.VISIBLE);
                // Unlike the state-history timestamps, remark and timestamp are formatted through
                // String.valueOf with no zeros appended. This case makes the appointment row
                // visible.
                holder.appointTimeView.setText("预约时间：" + TimeFormatter.toMinuteFormat(String.valueOf(mOrder.timestamp)));

            } else if (mOrder.getOrderState() == OrderStatus.AppointmentAccepted) {

                //下单时间
                holder.startTimeView.setText("下单时间：" + TimeFormatter.toMinuteFormat(String.valueOf(mOrder.remark)));
                //出发地
                holder.startAddressView.setText("出发地：" + mOrder.locationStart);
                // Accepted appointments use their own green (color_2BD48B) and also show the
                // appointment time.
                holder.statusView.setText("预约成功");

                // 显示预约时间
                holder.appointLayout.setVisibility(View.VISIBLE);
                holder.appointTimeView.setText("预约时间：" + TimeFormatter.toMinuteFormat(String.valueOf(mOrder.timestamp)));
                holder.statusView.setTextColor(context.getResources().getColor(R.color.color_2BD48B));

            } else if (mOrder.getOrderState() == OrderStatus.Completed) {

                // A completed order still shows the in-progress status, with its completion
                // timestamp labelled as the arrival time.
                for (OrderState orderStateItem : mOrder.getOrderStates()) {

                    if (orderStateItem.getOrderState() == OrderStatus.Completed) {
                        holder.startTimeView
                                .setText("到达时间："
                                        + TimeFormatter
                                        .toMinuteFormat((orderStateItem.orderStateTimestamp + "000")));
                        holder.startAddressView.setText("出发地：" + mOrder.locationStart);
                        holder.appointLayout.setVisibility(View.GONE);
                        holder.statusView.setText("进行中");
                        holder.statusView.setTextColor(context.getResources().getColor(
                                R.color.color_3AB864));
                        return view;
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached by the branches that do not return early, by a state loop that finds no match,
        // and after any exception caught above.
        return view;
    }

    /**
     * 服务名称
     */
    private void bindTypeLabel(ViewHolder view, String source, String channel) {

        // An empty channel gives the instant label whatever the source. Otherwise the checks run
        // in a fixed order: special-price channel, empty source, gold channel, the source groups
        // 0/1/2/5, 170/173 and 60/61, then the instant default. So source "170" with the gold
        // channel shows the gold label, because the channel is tested first.
        if (TextUtils.isEmpty(channel)) {
            view.nameView.setText("即时代驾");
        } else {

            if (OrderType.SpecialPrice.getCode().equals(channel)) {
                view.nameView.setText("特惠代驾");

            } else {
                if (TextUtils.isEmpty(source)) {
                    view.nameView.setText("即时代驾");
                } else if (OrderType.GoldPrice.getCode().equals(channel)) {
                    view.nameView.setText("金牌代驾");
                } else if ("0".equals(source) || "2".equals(source) || "1".equals(source) || "5".equals(source)) {
                    // Any of these six channel codes gives the instant label. Within this source
                    // group, only the appointment code in the else branch gives the appointment
                    // label.
                    if (OrderType.OneKey.getCode().equals(channel) || OrderType.Single.getCode().equals(channel) || OrderType.Multi.getCode().equals(channel)
                            || OrderType.Remote.getCode().equals(channel) || OrderType.DriverCreate.getCode().equals(channel) ||
                            OrderType.ServiceCall.getCode().equals(channel)) {
                        view.nameView.setText("即时代驾");
                    } else {
                        // For sources 0, 1, 2 and 5 with an unrecognised channel, the instant
                        // label is used.
                        if (OrderType.Appointment.getCode().equals(channel)) {
                            view.nameView.setText("预约代驾");
                        } else {
                            view.nameView.setText("即时代驾");
                        }
                    }
                } else if ("170".equals(source) || "173".equals(source)) {
                    // Sources are compared as exact strings, so "170" matches here but "0170"
                    // falls through to the default label.
                    view.nameView.setText("女司机代驾");
                } else if ("60".equals(source) || "61".equals(source)) {
                    view.nameView.setText("长途代驾");
                } else {
                    view.nameView.setText("即时代驾");
                }
            }
        }

    }

    /**
     * Holds the child views looked up once per inflated row. getView reaches them through the
     * row's tag instead of calling findViewById again.
     */
    static class ViewHolder {

        TextView priceView;
        TextView nameView;
        TextView blackGoldenView;
        TextView startTimeView;
        TextView startAddressView;
        RadioButton radioView;
        LinearLayout appointLayout;
        TextView endAddressView;
        TextView statusView;
        TextView appointTimeView;

    }
}
