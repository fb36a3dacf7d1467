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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Developer screens: the API log row of DeveloperActivity opens ApiStatisticsActivity, which lists
 * the config calls of this run with their success count; a mock position saved there reads back
 * when the screen opens again.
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
    public void aSavedMockPositionReadsBack() {
        StandIn.start();
        DeveloperActivity dev = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        ((EditText) dev.findViewById(R.id.edt_latitude)).setText("31.2304");
        ((EditText) dev.findViewById(R.id.edt_longitude)).setText("121.4737");
        dev.findViewById(R.id.btn_setting_pos).performClick();
        assertTrue(dev.isFinishing());

        DeveloperActivity next = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        assertEquals("31.2304", ((EditText) next.findViewById(R.id.edt_latitude)).getText().toString());
        assertEquals("121.4737", ((EditText) next.findViewById(R.id.edt_longitude)).getText().toString());
    }
}
