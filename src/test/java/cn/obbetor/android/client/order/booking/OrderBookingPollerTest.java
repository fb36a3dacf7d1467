package cn.obbetor.android.client.order.booking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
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
 * logout cleared the poller's listener are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderBookingPollerTest {
    private static final String PHONE = "13800006666";

    @Test
    public void aPollAnswerAfterLogoutIsDropped() {
        SignedIn.as(PHONE);
        SubmitMultiReqModel order = new SubmitMultiReqModel();
        order.number = 1;
        order.phone = PHONE;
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
        final OrderInfo[] info = {null};
        OrderApi.submitMultiOrder(order, null, null, (code, bookingId, matchId, res, message, json) -> {
            info[0] = res;
            booking[0] = bookingId;
        });
        assertTrue("submitted", StandIn.idleUntil(() -> booking[0] != null, 10000));

        // Listed, its first poll goes out; the logout, and home showing again (which stops the
        // pollers of a logged-out user), come before any answer.
        OrderManager main = EDJApp.getInstance().getMainModule();
        main.addOrder(booking[0], info[0]);
        AccountManager.logout();
        assertFalse(AccountManager.isLoggedIn());
        main.resetIfIdle();
        assertTrue("polled", StandIn.idleUntil(() -> (Integer) AppServer.recorded(booking[0]).get("polls") >= 2, 10000));
        StandIn.idleUntil(() -> false, 1000);
    }
}
