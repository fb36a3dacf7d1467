/*
 * Order map screen. It is opened through start with the two route end points as extras, builds a
 * DriverRouteOverlay on its map view and starts that overlay's countdown. A background thread
 * repeatedly ticks each DialogCallbacks held by TaskDispatcher and submits it back, living from
 * onCreate until onDestroy interrupts it.
 */
package cn.obbetor.android.client.module.maps.newmap;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.BaseActivity;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.activity_eorder)
public class EOrderActivity extends BaseActivity{
    @ViewMapping(R.id.mapview)
    private EOrderMapView mapView;

    DriverRouteOverlay mapController;
    LatLng startPoint;
    LatLng stopPoint;
    private Thread tickThread;
    /**
     * getParcelableExtra yields null for a missing key, so either point may stay null.
     */
    private void readIntentExtras() {
        if (this.getIntent() != null) {
            startPoint = this.getIntent().getParcelableExtra("start");
            stopPoint = this.getIntent().getParcelableExtra("stop");
        }
    }

    /**
     * Launches from the application context rather than an Activity, which is why
     * FLAG_ACTIVITY_NEW_TASK is set; Android rejects such a launch without it.
     */
    public static void start(LatLng start,LatLng stop){
        Intent intent = new Intent(BaseApplication.getGlobalContext(),EOrderActivity.class);
        intent.putExtra("start",start);
        intent.putExtra("stop",stop);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getGlobalContext().startActivity(intent);
    }

    public void initMap(){
        mapController = new DriverRouteOverlay(mapView, this);
        mapController.startCountdown();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        initMap();
        hideNaviBarView();
        setTopLineVisible(false);
        setupStatusBar();
        readIntentExtras();
        refreshState();
        // tick is therefore called on this background thread, not on the main thread.
        tickThread = new Thread(new Runnable() {
            @SuppressWarnings("InfiniteLoopStatement")
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    // Iterates a copy of the dispatcher's task list, so submitting tasks back
                    // during the pass does not alter the list being walked.
                    List<DialogCallbacks> buff = new ArrayList<>();
                    buff.addAll(TaskDispatcher.getInstance().getTasks());
                    int size = buff.size();
                    for (int i = 0; i < size; i++) {
                        DialogCallbacks dt = buff.get(i);
                        dt.tick();
                        TaskDispatcher.getInstance().submit(dt);
                        // Sleeps five seconds after each task, so a pass over three tasks takes
                        // about fifteen seconds; an interrupt during the sleep ends the thread.
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }
        });
        tickThread.start();


    }

    @Override
    protected void onDestroy() {
        // The interrupt wakes the sleeping tick thread and makes it return, so it stops after its
        // current task.
        if (tickThread != null) {
            tickThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }

    private void refreshState() {
    }

}
