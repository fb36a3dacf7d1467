package cn.obbetor.android.client.module.order.ui.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.module.order.ui.current.view.CurrentOrderView;
import cn.obbetor.android.client.module.order.ui.current.view.OrderFeeView;
import cn.obbetor.android.client.module.order.ui.current.view.OrderFlowFuncView;
import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.module.order.ui.driver.ModifyDestinationDialog;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.payment.EDJPaymentActivity;
import cn.obbetor.android.client.order.booking.OrderCancelerTest;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Tracking a submitted order on the current-order screen: the driver accepts, the car marker
 * moves toward the start as the position polls come and the told distance falls, the panel follows the order's states
 * (coming, waiting, driving to the destination, arrived) with the banner of each state; a
 * destination changed on the way reaches
 * the server, and at the end the panel shows the fee.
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
        // the banner the stand-in gives for the accepted status (c.order.banner), its picture loaded
        assertTrue("trip banner", StandIn.idleUntil(() -> {
            ImageView banner = orders.findViewById(R.id.id_iv_order_flow_banner);
            return banner != null && banner.isShown() && banner.getDrawable() != null;
        }, 20000));
        Set<LatLng> driver = new LinkedHashSet<>();
        List<Double> metres = new ArrayList<>();
        assertTrue("driver arrived at the start", StandIn.idleUntil(() -> {
            driver.addAll(markersBut(map, START));
            // the arriving window tells the coming driver's distance
            TextView tip = orders.findViewById(R.id.tv_tip_1);
            if (tip != null && tip.isShown() && tip.getText().toString().matches("距离您[0-9.]+(米|公里)")) {
                String shown = tip.getText().toString();
                double m = Double.parseDouble(shown.replaceAll("[^0-9.]", "")) * (shown.endsWith("公里") ? 1000 : 1);
                if (metres.isEmpty() || metres.get(metres.size() - 1) != m) {
                    metres.add(m);
                }
            }
            return !"司机正努力赶来".contentEquals(title.getText());
        }, 40000));
        assertTrue("car marker moved: " + driver, driver.size() >= 2);
        assertTrue("distance falls: " + metres, metres.size() >= 2 && metres.get(0) > 0);
        for (int i = 1; i < metres.size(); i++) {
            assertTrue("distance falls: " + metres, metres.get(i) < metres.get(i - 1));
        }
        assertTrue("driving", StandIn.idleUntil(() -> "正在前往目的地".contentEquals(title.getText()), 30000));
        // Moved off the trip, the map comes back to it when the panel's locate button is tapped.
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.23, 121.47)));
        StandIn.idleUntil(() -> false, 500);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // read right after the tap, before a poll answer can fit the map to the trip again
        orders.findViewById(R.id.id_elv_location).performClick();
        assertEquals(START.latitude, map.getMapStatus().target.latitude, 0.1);

        // while driving, 修改目的地: pick a place, confirm, the stand-in takes it
        OrderFlowFuncView func = orders.findViewById(R.id.id_offv_func);
        int item = -1;
        for (int i = 0; i < func.items.size(); i++) {
            if (RouteType.OrderFlowModifyDestination.toString().equals(func.items.get(i).getUrl())) {
                item = i;
            }
        }
        assertTrue("modify destination offered", item >= 0);
        func.getChildAt(2 * item).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        ActivityController<SelectAddressActivity> picker = Robolectric.buildActivity(SelectAddressActivity.class, next).setup();
        ((CanClearEditText) picker.get().findViewById(R.id.edt_address_input)).getEditText().setText("故宫");
        ListView list = picker.get().findViewById(R.id.lv_addresses);
        int[] at = {-1};
        assertTrue("places", StandIn.idleUntil(() -> (at[0] = position(list, "故宫博物院")) >= 0, 10000));
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
        picker.pause().stop().destroy();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ModifyDestinationDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_sure).performClick();
        assertTrue("sent", StandIn.idleUntil(() -> "修改目的地成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

        assertTrue("arrived", StandIn.idleUntil(() -> "司机已到达您的指定地点".contentEquals(title.getText()), 60000));
        // the trip over, the panel shows what it cost
        assertTrue("fee shown", StandIn.idleUntil(() -> {
            TextView fee = orders.findViewById(R.id.id_tv_fee_content);
            return fee != null && fee.isShown() && fee.getText().toString().matches("[1-9][0-9.]*元");
        }, 30000));
        // Ended, the order is no longer offered for cancelling in the title bar.
        assertFalse(orders.findViewById(R.id.id_btn_right).getVisibility() == View.VISIBLE);
        // 收起 brings the panel dragged up back down over the map, still showing the order.
        View panel = orders.findViewById(R.id.id_bottom_scroll);
        panel.scrollTo(0, 200);
        orders.findViewById(R.id.id_iv_go_bottom).performClick();
        assertTrue("collapsed", StandIn.idleUntil(() -> {
            panel.computeScroll(); // as each drawn frame moves a smooth scroll on
            return panel.getScrollY() == 0;
        }, 5000));
        assertTrue(orders.findViewById(R.id.id_tv_fee_content).isShown());
    }

    @Test
    public void aCancelledOrderWithAFeeShowsTheFeeItsReasonTheCancelLinksAndItsPayButton() {
        // an app screen, on the app's stack of screens as the order screen is
        Activity screen = Robolectric.buildActivity(cn.obbetor.android.client.ui.BaseActivity.class).setup().get();
        android.view.ViewStub stub = new android.view.ViewStub(screen, R.layout.order_flow_fee_view);
        android.widget.FrameLayout box = new android.widget.FrameLayout(screen);
        box.addView(stub);
        screen.setContentView(box);
        OrderFeeView fee = new OrderFeeView(stub, screen);
        fee.bindCancelFee(new com.google.gson.Gson().fromJson("{\"order_id\":\"1\",\"pay_status\":1,"
                + "\"cancel_desc\":\"司机已出发\",\"fee_detail\":{\"total_cost\":19.9}}", OrderDetail.class), new OrderFeeView.FeeCallback() {
            public void onFeeHidden() { }
            public void onFeeShown() { }
        });
        String shown = cn.obbetor.android.client.Screens.texts(screen);
        assertTrue(shown, shown.contains("[19.9元][司机已出发][取消规则][费用明细][在线支付19.9元]"));
        // Its pay button opens the payment for the fee to the cent.
        StandIn.idleUntil(() -> false, 1200); // past the app's guard against double taps
        screen.findViewById(R.id.id_tv_goto_pay).performClick();
        Intent pay = cn.obbetor.android.client.Screens.nextStarted(screen, EDJPaymentActivity.class);
        assertEquals("19.9", pay.getStringExtra("ORDER_FEE"));
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.tv_name);
            if (text != null && name.contentEquals(text.getText())) {
                return i;
            }
        }
        return -1;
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
