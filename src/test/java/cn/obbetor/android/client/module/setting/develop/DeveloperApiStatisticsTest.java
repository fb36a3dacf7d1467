package cn.obbetor.android.client.module.setting.develop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
 * the config calls of this run with their success count.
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
}
