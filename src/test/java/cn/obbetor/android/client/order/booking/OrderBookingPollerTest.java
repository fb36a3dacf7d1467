package cn.obbetor.android.client.order.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.Trips;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.module.order.data.SubmitMultiReqModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/**
 * Logging out while an order is still calling: the booking's poll answers that arrive after the
 * logout cleared the poller's listener are dropped; listed again at the next login, the order
 * keeps the time it was placed.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderBookingPollerTest {
    private static final String PHONE = "13800006666";

    @Test
    public void aPollAnswerAfterLogoutIsDropped() {
        SignedIn.as(PHONE);
        final OrderInfo[] info = {null};
        String booking = submit(PHONE, info);

        // Listed, its first poll goes out; the logout, and home showing again (which stops the
        // pollers of a logged-out user), come before any answer, so the answer starts no polling.
        OrderManager main = EDJApp.getInstance().getMainModule();
        main.addOrder(booking, info[0]);
        AccountManager.logout();
        assertFalse(AccountManager.isLoggedIn());
        main.resetIfIdle();
        assertTrue("polled", StandIn.idleUntil(() -> (Integer) AppServer.recorded(booking).get("polls") >= 1, 10000));
        assertFalse("polled again after the pollers stopped",
                StandIn.idleUntil(() -> (Integer) AppServer.recorded(booking).get("polls") >= 2, 10000));
    }

    @Test
    public void aCallingOrderListedAtLoginCountsFromWhenItWasPlaced() {
        SignedIn.as("13800006667");
        long placed = System.currentTimeMillis() / 1000 * 1000;
        String booking = submit("13800006667", new OrderInfo[1]);
        StandIn.idleUntil(() -> false, 30000);
        // the order center lists the account's orders as at a login, half a minute later
        Trips.loadOrdersAsAtStart();
        OrderBookingInfo listed = EDJApp.getInstance().getMainModule().getOrderById(booking);
        assertEquals(placed, listed.getOrderDetail().getOrderTime().getTime(), 1000);
    }

    private static String submit(String phone, OrderInfo[] info) {
        SubmitMultiReqModel order = new SubmitMultiReqModel();
        order.number = 1;
        order.phone = phone;
        order.phoneName = "";
        order.startAddress = new LocationInfo();
        order.startAddress.lat = 39.908722;
        order.startAddress.lng = 116.397496;
        order.startAddress.name = "天安门";
        order.endAddress = new LocationInfo();
        order.endAddress.lat = 39.90;
        order.endAddress.lng = 116.42;
        order.endAddress.name = "北京站";
        order.bookingType = OrderType.OneKey;
        final String[] booking = {null};
        OrderApi.submitMultiOrder(order, null, null, (code, bookingId, matchId, res, message, json) -> {
            info[0] = res;
            booking[0] = bookingId;
        });
        assertTrue("submitted", StandIn.idleUntil(() -> booking[0] != null, 10000));
        return booking[0];
    }
}
