package cn.obbetor.android.client.module.order.ui.current;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.module.order.ui.current.view.CurrentOrderView;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.order.booking.OrderCancelerTest;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Tracking a submitted order on the current-order screen: the driver accepts, the car marker
 * moves toward the start as the position polls come, the panel follows the order's states
 * (coming, waiting, driving to the destination, arrived).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrdersActivityTest {
    private static final String PHONE = "13800002222";
    private static final LatLng START = new LatLng(39.908722, 116.397496);

    @Test
    public void theScreenFollowsTheDriverAndTheOrderToTheEndOfTheTrip() throws Exception {
        SignedIn.as(PHONE);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String booking = OrderCancelerTest.submit(PHONE);
        OrdersActivity orders = OrderCancelerTest.open(home, booking).get();
        TextView title = orders.findViewById(R.id.id_tv_order_state_title);
        BaiduMap map = ((CurrentOrderView) orders.findViewById(R.id.view_current_order)).pathMapView.getBaiduMap();

        assertTrue("driver accepted", StandIn.idleUntil(() -> "司机正努力赶来".contentEquals(title.getText()), 30000));
        Set<LatLng> driver = new LinkedHashSet<>();
        assertTrue("driver arrived at the start", StandIn.idleUntil(() -> {
            driver.addAll(markersBut(map, START));
            return !"司机正努力赶来".contentEquals(title.getText());
        }, 40000));
        assertTrue("car marker moved: " + driver, driver.size() >= 2);
        assertTrue("driving", StandIn.idleUntil(() -> "正在前往目的地".contentEquals(title.getText()), 30000));
        assertTrue("arrived", StandIn.idleUntil(() -> "司机已到达您的指定地点".contentEquals(title.getText()), 60000));
    }

    private static Set<LatLng> markersBut(BaiduMap map, LatLng start) {
        Set<LatLng> found = new LinkedHashSet<>();
        try {
            Field field = BaiduMap.class.getDeclaredField("overlays");
            field.setAccessible(true);
            for (Object overlay : (List<?>) field.get(map)) {
                if (overlay instanceof Marker && ((Marker) overlay).getPosition() != null
                        && !near(((Marker) overlay).getPosition(), start)) {
                    found.add(((Marker) overlay).getPosition());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return found;
    }

    private static boolean near(LatLng a, LatLng b) {
        return Math.abs(a.latitude - b.latitude) < 1e-6 && Math.abs(a.longitude - b.longitude) < 1e-6;
    }
}
