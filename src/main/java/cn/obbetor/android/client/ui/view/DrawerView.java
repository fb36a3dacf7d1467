/*
 * Shows a scrollable list of BlockInfo cards driven by ActivityInfoEvent posts on the global event
 * bus. onDrawerEvent runs on the main thread and passes the AdLoopInfo to handleData. handleData
 * either ranks the blocks by type and hands them to the MemberCardAdapter, or clears the adapter
 * and posts LocationVisibleEvent(true). The constructor calls setupRecycler, which creates the
 * layout manager, scroll listener and adapter that the data and scroll paths later rely on. The
 * static fields are shared by every instance and record the last scroll position and whether
 * content is shown.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.d.events.ActivityInfoEvent;
import cn.obbetor.android.client.location.event.LocationVisibleEvent;
import cn.obbetor.android.client.map.AdLoopInfo;
import cn.obbetor.android.client.map.BlockInfo;

import java.util.List;

/**
 * Inflated by ViewMapUtil.map in setupRecycler; the view registers on the global event bus when
 * constructed, unregisters when detached from its window and registers again when reattached.
 */
@ViewMapping(R.layout.view_drawer_daijia)
public class DrawerView extends FrameLayout implements MemberCardAdapter.OnMemberClickListener {
    /**
     * Written by the scroll listener: firstVisiblePosition holds the first completely visible
     * item, scrolledFromTop is true whenever that is not item 0, and scrollCount grows by one per
     * onScrolled call.
     */
    public static boolean scrolledFromTop = false;
    public static int firstVisiblePosition = 0;
    public static int scrollCount = 0;
    @ViewMapping(R.id.new_land_view)
    public	RecyclerView newLandView;
    /**
     * Set to 100 by handleData when there are ads and to 0 otherwise.
     */
    public static int contentHeight = 0;
    private	MemberCardAdapter   adapter;
    private Context context;

    /**
     * Writes a display position into each BlockInfo in place, based on its blockType: "A" gets 1,
     * "3" gets 2, "1" gets 3 and "2" gets 4. Any other type, including null, keeps its old
     * position. The same list is returned, not a copy.
     */
    private List<BlockInfo> assignTypeLevels(List<BlockInfo>   adInfos) {
        for (int i = 0; i < adInfos.size(); i++) {
            if ("1".equals(adInfos.get(i).blockType)) {
                adInfos.get(i).position = 3;
            }else if("2".equals(adInfos.get(i).blockType)){
                adInfos.get(i).position = 4;
            }else if("3".equals(adInfos.get(i).blockType)){
                adInfos.get(i).position = 2;
            }else if("A".equals(adInfos.get(i).blockType)){
                adInfos.get(i).position = 1;
            }

        }
        return adInfos;
    }

    @Event(runOn = ThreadType.MAIN)
    public void onDrawerEvent(ActivityInfoEvent activityInfoEvent) {
        handleData(activityInfoEvent.getData());
    }

    public DrawerView(@NonNull Context context) {
        this(context, null);
    }

    public DrawerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        AppConstants.GLOBAL_EVENT_BUS.registerWhileAttached(this);
        setupRecycler();
    }

    public void setupRecycler(){
        // Inflates the mapped layout and fills newLandView; everything below uses newLandView, so
        // this must come first.
        addView(ViewMapUtil.map(this));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        newLandView.setLayoutManager(linearLayoutManager);
        newLandView.setHasFixedSize(true);
        newLandView.setNestedScrollingEnabled(true);


        newLandView.setItemAnimator(new DefaultItemAnimator());
        // Both spacings are 0dp, so the decoration adds no gap between items.
        newLandView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dpToPx(context, 0.0F), DensityUtils.dpToPx(context, 0.0F)));

        newLandView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int scrollState;

            public void setScrollState(int scrollState) {
                this.scrollState = scrollState;
            }

            @Override
            public void onScrolled(RecyclerView v, int dx, int dy) {
                super.onScrolled(v, dx, dy);
                scrollCount++;
                LinearLayoutManager layoutManager = (LinearLayoutManager) v.getLayoutManager();
                // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1)
                // when no item fits fully, and that case also counts as scrolled from the top.
                firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstVisiblePosition==0){
                    scrolledFromTop=false;
                }else{
                    scrolledFromTop=true;
                }
                // 滑动速度，以像素为单位
                int scrollSpeed = Math.abs(dy);
                int state = scrollState;
            }
        });





        // The adapter is created here, and handleData's non-empty branch calls it without a null
        // check.
        adapter = new MemberCardAdapter(context);
        adapter.setListener(this);
        newLandView.setAdapter(adapter);
    }

    @Override
    public void onMemberClick(int index) {

    }

    public void showList(List<BlockInfo>   adInfos) {
        List<BlockInfo>   adInfos1=   assignTypeLevels(adInfos);
        adapter.setItems(adInfos1);
    }

    /**
     * Example: an ads list of size 2 sets contentHeight to 100, makes the list visible and shows
     * both ranked blocks. A null AdLoopInfo, null ads or an empty list sets contentHeight to 0,
     * clears the adapter and posts LocationVisibleEvent(true). In that empty branch the list's
     * visibility is left as it was.
     */
    public void handleData(AdLoopInfo adLoopInfo) {
        if (adLoopInfo!=null&&adLoopInfo.ads!=null&&adLoopInfo.ads.size()>0){
            contentHeight=100;
            newLandView.setVisibility(View.VISIBLE);
            showList(adLoopInfo.ads);
        }else{
            contentHeight=0;
            if (adapter!=null) {
                adapter.clearItems();
            }
            LocationVisibleEvent event1 = new LocationVisibleEvent(true);
            AppConstants.GLOBAL_EVENT_BUS.post(event1);
        }
    }
}
