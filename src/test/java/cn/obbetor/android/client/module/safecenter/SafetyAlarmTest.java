package cn.obbetor.android.client.module.safecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.Screens;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.Trips;
import cn.obbetor.android.client.component.service.EDJReportPoliceService;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubserver.AppServer;

/**
 * During a trip the user opens the safety centre from the home screen's safety bar, goes to the
 * alarm screen, which shows the driver's position from the server, and raises the alarm: the
 * report service sends that stored position with the trip's order to the server once, and the
 * safety centre then shows the alarm raised. The centre lists the safety items, whose status words
 * open their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SafetyAlarmTest {
    private static final String PHONE = "13800003333";

    @Test
    public void alarmDuringATripSendsTheDriversPosition() {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.as(PHONE);
        String[] trip = Trips.accepted(PHONE, "天安门", 39.95, 116.45);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View bar = home.findViewById(R.id.safe_view).findViewById(R.id.safe_ad);
        assertTrue("safety bar", StandIn.idleUntil(() -> bar.isShown() && bar.getWidth() > 0 && bar.hasOnClickListeners(), 10000));
        bar.performClick();
        Dialog centre = ShadowDialog.getLatestDialog();
        assertTrue(centre instanceof SafeCenterDialog);
        // the list: the items the server computes for the trip, each status word opening its page
        ListView rows = centre.findViewById(R.id.lv_choice);
        assertTrue("rows", StandIn.idleUntil(() -> Screens.find(rows, "去分享") != null, 10000));
        assertTrue(Screens.find(rows, "紧急联系人") != null && Screens.find(rows, "去添加") != null);
        Screens.find(rows, "去分享").performClick();
        assertTrue(next(app, i -> i.getComponent() != null && EDJBaseWebViewActivity.class.getName().equals(i.getComponent().getClassName()))
                .getStringExtra("url").endsWith("safety/share.html?order_id=" + trip[1]));
        rows.setSelection(rows.getCount() - 1);
        assertTrue("last rows", StandIn.idleUntil(() -> Screens.find(rows, "查看") != null && Screens.find(rows, "位置保护") != null, 10000));
        Screens.clickable(Screens.find(centre.getWindow().getDecorView(), "一键报警")).performClick();

        Intent open = next(app, i -> i.getComponent() != null
                && ReportPoliceActivity.class.getName().equals(i.getComponent().getClassName()));
        ReportPoliceActivity alarm = Robolectric.buildActivity(ReportPoliceActivity.class, open).setup().get();
        TextView where = alarm.findViewById(R.id.tv_location);
        assertTrue("driver position", StandIn.idleUntil(() -> where.getText().toString().startsWith("司机位置"), 10000));

        Screens.clickable(Screens.find(alarm.getWindow().getDecorView(), "拨打110报警")).performClick();
        assertEquals("tel:110", next(app, i -> Intent.ACTION_DIAL.equals(i.getAction())).getData().toString());
        Intent report = shadowOf(app).getNextStartedService();
        while (report != null && !EDJReportPoliceService.class.getName().equals(report.getComponent().getClassName())) {
            report = shadowOf(app).getNextStartedService();
        }
        assertTrue("report service started", report != null);
        Robolectric.buildService(EDJReportPoliceService.class, report).create().startCommand(0, 1);

        assertTrue("alarm sent", StandIn.idleUntil(() -> !AppServer.warnings(PHONE).isEmpty(), 10000));
        List<Map<String, Object>> sent = AppServer.warnings(PHONE);
        assertEquals(1, sent.size());
        assertEquals(trip[1], sent.get(0).get("order_id"));
        assertEquals(where.getText().toString(), sent.get(0).get("position"));
        assertTrue(where.getText().toString().endsWith(sent.get(0).get("warning_lat") + "," + sent.get(0).get("warning_lng")));
        // the server took it: the safety centre turns to the raised alarm
        assertTrue("已报警 shown", StandIn.idleUntil(() -> Screens.find(centre.getWindow().getDecorView(), "已报警") != null, 10000));
        assertTrue("notes row 已报警", StandIn.idleUntil(() -> Screens.find(rows, "已报警") != null, 10000));
        // 取消报警 releases it: the centre turns back, and its notes row reads 查看 again.
        Screens.clickable(Screens.find(centre.getWindow().getDecorView(), "取消报警")).performClick();
        assertTrue("安全中心 shown", StandIn.idleUntil(() -> Screens.find(centre.getWindow().getDecorView(), "安全中心") != null, 10000));
        assertTrue("notes row 查看", StandIn.idleUntil(() -> Screens.find(rows, "查看") != null, 10000));
        assertTrue(AppServer.warnings(PHONE).isEmpty());
    }

    /** The next started screen that matches. */
    private static Intent next(Application app, Predicate<Intent> match) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (match.test(i)) {
                return i;
            }
        }
        throw new AssertionError("screen not started");
    }
}
