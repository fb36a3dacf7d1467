/*
 * Shows the recorded API counters as a list under a header row whose total, success and failed
 * labels act as sort toggles. Each header click flips the shared descending flag and goes through
 * switchSort. switchSort stores the comparator's mode, reloads every entry from ApiStatistics,
 * sorts only while descending is true, then redraws the header marks and the list in updateView.
 * The right title button clears the counters and reloads without a comparator, so the last mode
 * stays in place. One ApiAdapter is created on the first update and afterwards only receives each
 * new list.
 */
package cn.obbetor.android.client.module.setting.develop;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.BaseActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@ViewMapping(R.layout.activity_setting_api)
public class ApiStatisticsActivity extends BaseActivity implements View.OnClickListener {


    @ViewMapping(R.id.listview)
    private ListView listView;

    private ApiAdapter adapter;


    private List<ApiStatistics> apiList;


    /**
     * Holds one of the CountComparator SORT_ constants and decides which header carries the mark;
     * it changes only when switchSort gets a comparator.
     */
    private int sortMode;
    // 升降序标志位
    private boolean descending;


    /**
     * One comparator per sortable column, built once and reused on every click.
     */
    private CountComparator totalComparator = new CountComparator(CountComparator.SORT_TOTAL);
    private CountComparator successComparator = new CountComparator(CountComparator.SORT_SUCCESS);
    private CountComparator failedComparator = new CountComparator(CountComparator.SORT_FAILED);


    @ViewMapping(R.id.tv_name)
    private TextView nameView;
    @ViewMapping(R.id.tv_count_total)
    private TextView totalView;
    @ViewMapping(R.id.tv_count_suc)
    private TextView successView;
    @ViewMapping(R.id.tv_count_failed)
    private TextView failedView;

    private void updateView() {
        // Resets all three headers to the neutral dot first, so only the column picked by the
        // switch below can show the arrow.
        totalView.setText(Html.fromHtml("总次数 <font color=\"#ff0000\">·</font>"));
        successView.setText(Html.fromHtml("成功 <font color=\"#ff0000\">·</font>"));
        failedView.setText(Html.fromHtml("失败 <font color=\"#ff0000\">·</font>"));

        // An arrow appears only when descending is true; otherwise the selected column keeps a
        // dot, the same as the others.
        switch (sortMode) {
            case CountComparator.SORT_TOTAL:
                totalView.setText(Html.fromHtml("总次数 <font color=\"#ff0000\">" + (descending ? "↓" : "·") + "</font>"));
                break;
            case CountComparator.SORT_SUCCESS:
                successView.setText(Html.fromHtml("成功 <font color=\"#ff0000\">" + (descending ? "↓" : "·") + "</font>"));
                break;
            case CountComparator.SORT_FAILED:
                failedView.setText(Html.fromHtml("失败 <font color=\"#ff0000\">" + (descending ? "↓" : "·") + "</font>"));
                break;
        }

        String startTime = ApiStatistics.getStartTime();
        // The name header shows the start of counting, or a plain label once clear has removed the
        // marker.
        nameView.setText(TextUtils.isEmpty(startTime) ? "名称" : "计时：\n"+startTime);

        // The adapter and its binding to the list view are made once; later calls pass the freshly
        // loaded list and the adapter notifies the view.
        if (adapter == null) {
            adapter = new ApiAdapter(this, apiList);
            listView.setAdapter(adapter);
        } else {
            adapter.updateData(apiList);
        }

    }


    /**
     * Always reloads from storage, so calls recorded since the last click are included; the list
     * is replaced before sorting.
     */
    private void sortList(Comparator comparator) {

        apiList = ApiStatistics.loadAll();

        // Without this branch the list keeps the order of the preferences map, which is not
        // defined; sorting happens only in the descending state.
        if (descending) {
            Collections.sort(apiList, comparator);
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
                // Clearing first makes the reload below return an empty list; the sort mode and
                // descending flag stay as they were.
                ApiStatistics.clear();
                switchSort(null);
                break;
            case R.id.tv_count_total:
                // The flag is shared by all three headers: from false, clicking total sets it true
                // and sorts by total; then clicking success sets it false, marks success with a
                // dot and shows the list unsorted.
                descending = !descending;
                switchSort(totalComparator);
                break;

            case R.id.tv_count_suc:
                descending = !descending;
                switchSort(successComparator);
                break;

            case R.id.tv_count_failed:
                descending = !descending;
                switchSort(failedComparator);

                break;

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleBar();
        setTitleText(getString(R.string.setting_api_log));
        setTitleBar("", "清空");
        setLeftButtonIcon(R.drawable.btn_title_back);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        totalView.setOnClickListener(this);
        successView.setOnClickListener(this);
        failedView.setOnClickListener(this);

        // The flag starts false, so the first screen marks the total column with a dot and shows
        // the entries unsorted.
        switchSort(totalComparator);


    }

    /**
     * The mode is stored before sortList and updateView run, because updateView reads sortMode to
     * place the arrow.
     */
    private void switchSort(CountComparator comparator) {

        if (null != comparator) {
            sortMode = comparator.sortMode;
        }
        sortList(comparator);

        updateView();
    }

    /**
     * Caches the four cell views of one row, so getView avoids findViewById when a row is
     * recycled.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView totalView;
        public TextView successView;
        public TextView failedView;
    }

    /**
     * Compares by the count its mode names; the three instances differ only in that mode.
     */
    public class CountComparator implements Comparator<ApiStatistics> {
        public static final int SORT_TOTAL = 1;
        public static final int SORT_SUCCESS = 2;
        public static final int SORT_FAILED = 3;

        private int sortMode = 0;

        public CountComparator(int sortMode) {
            this.sortMode = sortMode;
        }

        @Override
        public int compare(ApiStatistics a1, ApiStatistics a2) {

            switch (sortMode) {
                case SORT_TOTAL: {
                    // Operands are reversed to give larger counts first: for totals 5 and 2,
                    // compare returns 2 - 5 = -3, so the 5 entry comes first.
                    return a2.total - a1.total;
                }
                case SORT_SUCCESS: {
                    return a2.success - a1.success;
                }
                case SORT_FAILED: {
                    return a2.failed - a1.failed;
                }

            }
            // Any other mode treats all items as equal, so sorting keeps their current order.
            return 0;
        }
    }


    class ApiAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private List<ApiStatistics> apiList;

        public ApiAdapter(Context context, List<ApiStatistics> apiList) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.apiList = apiList;
        }

        /**
         * Takes the new list by reference and asks the attached list view to redraw.
         */
        public void updateData(List<ApiStatistics> apiList) {
            this.apiList = apiList;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return apiList.size();
        }

        @Override
        public Object getItem(int i) {
            return apiList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A view that is missing or has no holder tag is inflated anew and tagged; otherwise
            // its stored holder is reused.
            if (convertView == null || (convertView != null && convertView.getTag() == null)) {

                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_api, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.totalView = (TextView) convertView.findViewById(R.id.tv_count_total);
                holder.successView = (TextView) convertView.findViewById(R.id.tv_count_suc);
                holder.failedView = (TextView) convertView.findViewById(R.id.tv_count_failed);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ApiStatistics model = apiList.get(position);
            holder.nameView.setText(model.name);
            holder.totalView.setText(String.valueOf(model.total));
            // 如果失败数大于0，则进行着色处理
            if (model.failed > 0) {
                holder.failedView.setTextColor(context.getResources().getColor(R.color.red));
                holder.failedView.setText(String.valueOf(model.failed));
                holder.successView.setTextColor(context.getResources().getColor(R.color.green52b02b));
                holder.successView.setText(String.valueOf(model.success));
            } else {
                holder.failedView.setText("");
                holder.successView.setText("");
            }

            return convertView;
        }
    }


}
