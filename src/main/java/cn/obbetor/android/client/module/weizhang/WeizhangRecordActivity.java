/*
 * Queries and lists the traffic violation records for the car passed in the intent under
 * "car_info". onCreate sets the title to the full plate, creates an empty record list, attaches
 * RecordAdapter with a header row, then calls queryRecords. Gson parses the network reply into a
 * ViolationResponse, and the reply's records replace the adapter's list. Parse failures,
 * unsuccessful replies, empty results and network errors each show a toast plus the same text in
 * the empty view.
 */
package cn.obbetor.android.client.module.weizhang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.module.weizhang.data.CarInfo;
import cn.obbetor.android.client.module.weizhang.data.ViolationRecord;
import cn.obbetor.android.client.module.weizhang.data.ViolationResponse;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @file WeizhangRecordActivity
 * @desc 查询违章记录
 */
@ViewMapping(R.layout.activity_weizhang_record)
public class WeizhangRecordActivity extends BaseActivity implements OnClickListener {

    @ViewMapping(R.id.listview)
    private ListView listView;
    @ViewMapping(R.id.empty_view)
    private EDJEmptyView emptyView;

    /**
     * Starts empty so the list can be attached before any reply arrives. Later replies hand their
     * own list to the adapter instead of filling this one.
     */
    private List<ViolationRecord> records;// 违章记录
    private RecordAdapter adapter;
    /**
     * Set only when the intent carries car_info. queryRecords reads it for the plate, chassis and
     * engine numbers.
     */
    private CarInfo carInfo;// 车辆相关的信息

    /**
     * @desc 隐藏view
     * @return void
     */
    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * @desc ListView适配器
     */
    class RecordAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Kept for resolving the status colours in getView.
         */
        private Context context;
        private List<ViolationRecord> records;

        public RecordAdapter(Context context, List<ViolationRecord> records) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.records = records;
        }

        public void setRecords(List<ViolationRecord> records) {
            this.records = records;
            this.notifyDataSetChanged();
        }

        public int getCount() {
            return records.size();
        }

        public Object getItem(int position) {
            return records.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder holder;
            // Inflates a new row when nothing is recycled or the recycled view has no holder tag.
            if (convertView == null || (convertView != null && convertView.getTag() == null)) {
                holder = new RecordViewHolder();
                convertView = inflater.inflate(R.layout.item_weizhang_record, null);
                holder.breakDate = (TextView) convertView.findViewById(R.id.tv_breakdate);
                holder.address = (TextView) convertView.findViewById(R.id.tv_address);
                holder.illegalAct = (TextView) convertView.findViewById(R.id.tv_illegalact);
                holder.points = (TextView) convertView.findViewById(R.id.tv_points);
                holder.money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.dealStatus = (TextView) convertView.findViewById(R.id.tv_isdeal);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }

            ViolationRecord record = records.get(position);
            holder.breakDate.setText(record.getBreakDate());
            holder.address.setText(record.address);
            holder.illegalAct.setText(record.illegalAct);

            // Wraps the amount in a blue font tag. For example, money 200 yields 罚款 followed by a
            // blue 200元, and points are rendered the same way with 扣 and 分.
            Spanned sp = Html.fromHtml(String.format("罚款<font color=\"#09a6ed\" >" + record.money + "元 </font>"));
            holder.money.setText(sp);

            sp = Html.fromHtml(String.format("扣<font color=\"#09a6ed\" >" + record.points + "分 </font>"));
            holder.points.setText(sp);

            // Only the exact string "0" means unhandled and is shown in orange. Any other value,
            // including null, shows as handled in gray.
            if ("0".equals(record.dealStatus)) {
                holder.dealStatus.setText("未处理");
                holder.dealStatus.setTextColor(context.getResources().getColor(R.color.color_ff9a00));
            } else {
                holder.dealStatus.setText("已处理");
                holder.dealStatus.setTextColor(context.getResources().getColor(R.color.c999));
            }

            return convertView;
        }
    }

    /**
     * @desc ListView的ViewHolder
     */
    public static class RecordViewHolder {
        public TextView breakDate;// 违章时间
        public TextView address;// 地点
        public TextView illegalAct;// 违章行为
        public TextView points;// 扣分
        public TextView money;// 被罚金额
        public TextView dealStatus;// 处理状态
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            // Opens WeizhangActivity and closes this screen, although onCreate hides the right
            // button.
            case R.id.btnRight:
                Intent intent = new Intent(this, WeizhangActivity.class);
                startActivity(intent);
                finish();
                break;
            // onCreate registers this listener only on the left button.
            case R.id.title:// 刷新列表
                queryRecords();
                ToastUtil.showMessage("查询违章记录");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setLeftButtonIcon(R.drawable.btn_title_back);

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);

        leftButton.setOnClickListener(this);

        // 解析数据
        CarInfo info = (CarInfo) getIntent().getSerializableExtra("car_info");
        // Without car info the screen stops here, before the title, records, adapter or query are
        // set up, and carInfo stays null.
        if (info == null) {
            return;
        }
        carInfo = info;
        // 设置标题
        setTitleText(carInfo.plateCity + carInfo.plateNumber);
        // 初始化数据
        initRecords();
        // 设置适配器
        setupAdapter();
        // 刷新列表
        queryRecords();
    }

    /**
     * @desc 初始化数据
     * @return void
     */
    private void initRecords() {
        records = new ArrayList<ViolationRecord>();
    }

    /**
     * @desc 刷新数据
     * @return void
     */
    private void queryRecords() {
        // The full plate is the city prefix plus the number; for example, "A" and "12345" give
        // "A12345", the same text used as the title.
        String plateNumber = carInfo.plateCity + carInfo.plateNumber;
        // The first argument is passed through as given, and the reply arrives in one of the two
        // listeners below.
        ViolationApi.requestViolations("1", plateNumber, carInfo.chassisNumber, carInfo.engineNumber, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Turns the JSONObject back into a string so Gson can map it onto
                // ViolationResponse.
                final ViolationResponse response = AppConstants.GSON.fromJson(jsonObject.toString(), ViolationResponse.class);
                if (response == null) {
                    // 解析失败
                    ToastUtil.showMessage("查询失败，请重新查询");
                    showEmptyMessage("查询失败，请重新查询");
                }
                else if (response.isSuccess()) {
                    // A successful reply is applied through the activity's handler, while the
                    // other outcomes update the empty view directly from the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A count of 0 is treated as no violations, regardless of what the
                            // records list holds.
                            if (response.data.count == 0) {
                                // 请求成功，无结果
                                ToastUtil.showMessage("没有违章");
                                showEmptyMessage("没有违章");
                            } else {
                                // 请求成功，有结果
                                hideEmptyView();
                                // Hands the reply's own list to the adapter, so the list shown is
                                // no longer the one created in initRecords.
                                adapter.setRecords(response.data.records);
                            }
                        }
                    });
                } else {
                    // 请求不成功
                    ToastUtil.showMessage(response.message);
                    showEmptyMessage(response.message);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 请求失败
                ToastUtil.showMessage(error.getLocalizedMessage());
                showEmptyMessage(error.getLocalizedMessage());
            }
        });
    }

    /**
     * @desc 设置列表适配器
     * @return void
     */
    private void setupAdapter() {
        // The header is added before setAdapter, which older ListView versions require, and it
        // shifts ListView positions by one.
        if (adapter == null) {
            adapter = new RecordAdapter(this, records);
            // 设置列表头
            View header = getLayoutInflater().inflate(R.layout.item_weizhang_record_header, null);
            listView.addHeaderView(header);
            listView.setVerticalScrollBarEnabled(false);
            listView.setAdapter(adapter);
        } else {
            adapter.setRecords(records);
        }
    }

    /**
     * @desc 未查询到数据的提示
     * @return void
     */
    private void showEmptyMessage(final String msg) {
        // Shows the message in the empty view without clearing the list, so records shown earlier
        // stay in the adapter.
        emptyView.setTitle(msg);
        emptyView.setVisibility(View.VISIBLE);
    }

}
