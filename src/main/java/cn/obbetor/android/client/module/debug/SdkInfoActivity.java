/*
 * Shows a screen listing a fixed set of SDK entries, one row each with name, version, a flag, a
 * date and a description. onCreate sets up the title bar, the status bar and a vertical
 * RecyclerView, then calls loadSdkList. loadSdkList builds the SdkInfoItem records and installs a
 * new SdkInfoAdapter over them. The adapter copies the list into its own ArrayList and creates an
 * SdkInfoViewHolder per row from R.layout.sdk_item, and bind writes each item field into one
 * TextView.
 */
package cn.obbetor.android.client.module.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.art.android.eplus.ui.util.DensityUtils;

import com.alipay.sdk.app.PayTask;

import cn.com.chinatelecom.account.api.ClientUtils;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.SpacingItemDecoration;
import cn.obbetor.android.client.util.StatusBarUtil;

import com.baidu.mapsdkplatform.comapi.map.VersionInfo;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.activity_sdk_info)
public class SdkInfoActivity extends BaseActivity {

    @ViewMapping(R.id.id_rl_sdk_info)
    private RecyclerView recyclerView;

    /**
     * Keeps its own copy of the rows, so later changes to the caller's list don't reach the screen
     * unless setData is called.
     */
    public class SdkInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<SdkInfoItem> items = new ArrayList<>();

        public SdkInfoAdapter(List<SdkInfoItem> items) {
            // A null list leaves the adapter empty rather than failing.
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
            }
        }

        /**
         * Replaces every row and redraws the whole list; unlike the constructor it does not accept
         * null, since addAll(null) throws.
         */
        public void setData(List<SdkInfoItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * The cast holds because onCreateViewHolder only ever creates SdkInfoViewHolder.
         */
        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder viewHolder, int position) {
            ((SdkInfoViewHolder) viewHolder).bind(items.get(position));
        }

        @androidx.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
            // Inflating with attachToRoot false lets RecyclerView add the row itself while the
            // parent's layout params still apply.
            return new SdkInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sdk_item, parent, false));
        }
    }

    public class SdkInfoViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView versionView;
        private TextView secureView;
        private TextView timeView;
        private TextView descView;

        /**
         * Looks up the five TextViews once, so bind only sets text when a row is reused.
         */
        public SdkInfoViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.id_tv_sdk_name);
            versionView = itemView.findViewById(R.id.id_tv_sdk_vr);
            secureView = itemView.findViewById(R.id.id_tv_sdk_secure);
            timeView = itemView.findViewById(R.id.id_tv_sdk_time);
            descView = itemView.findViewById(R.id.id_tv_sdk_desc);
        }

        public void bind(SdkInfoItem item) {
            nameView.setText(item.name);
            versionView.setText(item.version);
            secureView.setText(item.secureFlag);
            timeView.setText(item.time);
            descView.setText(item.description);
        }
    }

    /**
     * Builds nine entries in display order. Three read their version at runtime from the SDK
     * itself (VersionInfo.getApiVersion, PayTask.getVersion, ClientUtils.getSdkVersion) and the
     * rest use fixed strings, with "--" where no value is given. Each call installs a fresh
     * adapter instead of going through setData.
     */
    public void loadSdkList() {
        List<SdkInfoItem> sdkInfoItems = new ArrayList<>();
        SdkInfoItem advItem = new SdkInfoItem();
        advItem.name = "记刻广告";
        advItem.version = "20200525";
        advItem.secureFlag = "是";
        advItem.time = "2020/12/12";
        advItem.description = "记刻广告，包含开屏(视频，图片)，侧边栏，轮播图，订单流四个广告位";
        sdkInfoItems.add(advItem);

        SdkInfoItem mapItem = new SdkInfoItem();
        mapItem.name = "百度地图";
        mapItem.version = VersionInfo.getApiVersion();
        mapItem.secureFlag = "是";
        mapItem.time = "2020/07/28";
        mapItem.description = "包含 全量定位，基础地图，检索功能，计算工具，司乘同显等功能";
        sdkInfoItems.add(mapItem);

        SdkInfoItem sdkItem = new SdkInfoItem();
        sdkItem.name = "talkingdata";
        sdkItem.version = "4.0.30";
        sdkItem.secureFlag = "是";
        sdkItem.time = "--";
        sdkItem.description = "用于统计上报";
        sdkInfoItems.add(sdkItem);

        SdkInfoItem qrItem = new SdkInfoItem();
        qrItem.name = "zxing";
        qrItem.version = "3.0.0";
        qrItem.secureFlag = "是";
        qrItem.time = "--";
        qrItem.description = "扫码功能";
        sdkInfoItems.add(qrItem);

        SdkInfoItem jdPayItem = new SdkInfoItem();
        jdPayItem.name = "京东支付";
        jdPayItem.version = "--";
        jdPayItem.secureFlag = "是";
        jdPayItem.time = "--";
        jdPayItem.description = "京东支付";
        sdkInfoItems.add(jdPayItem);

        SdkInfoItem unionPayItem = new SdkInfoItem();
        unionPayItem.name = "银联支付";
        unionPayItem.version = "3.4.9";
        unionPayItem.secureFlag = "是";
        unionPayItem.time = "--";
        unionPayItem.description = "银联支付";
        sdkInfoItems.add(unionPayItem);

        SdkInfoItem aliPayItem = new SdkInfoItem();
        aliPayItem.name = "阿里支付";
        // PayTask is built with this activity only to read its version string.
        aliPayItem.version = new PayTask(this).getVersion();
        aliPayItem.secureFlag = "是";
        aliPayItem.time = "--";
        aliPayItem.description = "阿里支付";
        sdkInfoItems.add(aliPayItem);

        SdkInfoItem shanYanItem = new SdkInfoItem();
        shanYanItem.name = "闪验";
        shanYanItem.version = ClientUtils.getSdkVersion();
        shanYanItem.secureFlag = "是";
        shanYanItem.time = "--";
        shanYanItem.description = "闪验一键登录";
        sdkInfoItems.add(shanYanItem);

        SdkInfoItem wxItem = new SdkInfoItem();
        wxItem.name = "微信分享";
        wxItem.version = "2.6.0";
        wxItem.secureFlag = "--";
        wxItem.time = "--";
        wxItem.description = "微信分享功能";
        sdkInfoItems.add(wxItem);

        recyclerView.setAdapter(new SdkInfoAdapter(sdkInfoItems));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar is set up before its text is set.
        initTitleBar();
        setTitleText("sdk信息收集");

        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        // Fixed size lets RecyclerView skip remeasuring itself when rows change, which fits here
        // since the rows are set once.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Both spacings are 0 dp, so the decoration adds no gap between rows.
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dpToPx(this, 0.0F), DensityUtils.dpToPx(this, 0.0F)));

        // Runs last, after the layout manager is attached, so the rows can be laid out as soon as
        // the adapter is set.
        loadSdkList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Plain row record; loadSdkList fills the package-private fields directly, and bind passes
     * each one to a TextView.
     */
    public class SdkInfoItem {
        String name;
        String version;
        String secureFlag;
        String time;
        String description;
    }
}
