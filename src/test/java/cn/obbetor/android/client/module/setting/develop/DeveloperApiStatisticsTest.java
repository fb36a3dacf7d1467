package cn.obbetor.android.client.module.setting.develop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.api.SystemApi;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.location.model.LocationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Developer screens: the API log row of DeveloperActivity opens ApiStatisticsActivity, which lists
 * the config calls of this run with their success count; a mock position saved there reads back
 * when the screen opens again and stands for the location fix while 模拟定位 is ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperApiStatisticsTest {

    @Test
    public void apiLogListsThisRunsCalls() {
        StandIn.start();
        boolean[] answered = {false};
        SystemApi.requestConfigDefault("dev_probe", r -> answered[0] = true, e -> answered[0] = true);
        assertTrue(StandIn.idleUntil(() -> answered[0] && !ApiStatistics.loadAll().isEmpty(), 10000));

        DeveloperActivity dev = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        dev.findViewById(R.id.rl_setting_api_log).performClick();
        Intent next = shadowOf(dev).getNextStartedActivity();
        assertEquals(ApiStatisticsActivity.class.getName(), next.getComponent().getClassName());

        ApiStatisticsActivity stats = Robolectric.buildActivity(ApiStatisticsActivity.class, next).setup().get();
        ListView list = stats.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        ApiStatistics row = (ApiStatistics) list.getAdapter().getItem(0);
        assertEquals("c.config.init --> dev_probe", row.name);
        assertEquals(1, row.success);
        assertEquals(1, row.total);
    }

    @Test
    public void aSavedMockPositionReadsBackAndStandsForTheFixWhileTicked() {
        StandIn.start();
        // The location service hears fixes once started, as home starts it.
        AppConstants.API_SERVICE.start();
        DeveloperActivity dev = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        dev.findViewById(R.id.check_setting_position).performClick();
        ((EditText) dev.findViewById(R.id.edt_latitude)).setText("31.239692");
        ((EditText) dev.findViewById(R.id.edt_longitude)).setText("121.499763");
        dev.findViewById(R.id.btn_setting_pos).performClick();
        assertTrue(dev.isFinishing());
        // The location the save asks for is the saved position while 模拟定位 is ticked.
        assertTrue(StandIn.idleUntil(() -> locatedNear(31.239692), 10000));

        DeveloperActivity next = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        assertEquals("31.239692", ((EditText) next.findViewById(R.id.edt_latitude)).getText().toString());
        assertEquals("121.499763", ((EditText) next.findViewById(R.id.edt_longitude)).getText().toString());
        // Unticked, the next location is the fix again (the location stand-in's spot in Beijing).
        next.findViewById(R.id.check_setting_position).performClick();
        AppConstants.API_SERVICE.requestLocation(2);
        assertTrue(StandIn.idleUntil(() -> locatedNear(39.9), 10000));
    }

    private static boolean locatedNear(double lat) {
        LocationInfo located = AppConstants.API_SERVICE.getLastLocation();
        return located != null && Math.abs(located.lat - lat) < 0.1;
    }
}
