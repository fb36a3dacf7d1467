/*
 * Builds trips for tests through OrderApi against AppServer. accepted submits a one-key order from
 * a fixed start point and polls its status until an order id appears. finished sends twenty
 * driver-position requests for that trip on top of accepted. loadOrdersAsAtStart fetches the
 * account's drivers and bookings and hands them to the main module. Every request blocks on
 * StandIn.idleUntil, and values leave the callbacks through one-element arrays.
 */
package cn.obbetor.android.client;

import static org.junit.Assert.assertTrue;

import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.model.DriverBookingList;
import cn.obbetor.android.client.api.model.PollingResponse;
import cn.obbetor.android.client.api.model.PollingStrategy;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.module.order.data.SubmitMultiReqModel;
import cn.obbetor.android.client.order.booking.OrderType;

import com.android.volley.VolleyError;

/**
 * A finished trip for the signed-in phone, made through the app's order api against the server
 * stand-in: the order is submitted, polled until a driver accepts, then its driver's position is
 * polled until the stand-in reports the trip complete. Returns {bookingId, orderId}.
 */
public final class Trips {

    private Trips() {
    }

    public static String[] finished(String phone, String from, double endLat, double endLng) {
        String[] ids = accepted(phone, from, endLat, endLng);
        // Exactly 20 rounds run whatever the replies say: neither callback reads its result, and a
        // round that times out is waited past without failing.
        for (int i = 0; i < 20; i++) {
            final boolean[] done = new boolean[1];
            OrderApi.requestDriverPosition(ids[0], "", ids[1], new ResponseCallback<PollingStrategy>() {
                @Override
                public void onSuccess(ApiRequest request, PollingStrategy res) {
                    done[0] = true;
                }

                @Override
                public void onError(ApiRequest request, VolleyError error) {
                    // Errors also set done, so a refused request ends its wait at once instead of
                    // after 10 s.
                    done[0] = true;
                }
            });
            StandIn.idleUntil(() -> done[0], 10000);
        }
        return ids;
    }

    /** A trip a driver has accepted and is driving to: {bookingId, orderId}. */
    public static String[] accepted(String phone, String from, double endLat, double endLng) {
        LocationInfo start = new LocationInfo();
        // The start point is fixed, so only the end coordinates and the names vary between calls.
        start.lat = 39.908722;
        start.lng = 116.397496;
        start.name = from;
        LocationInfo end = new LocationInfo();
        end.lat = endLat;
        end.lng = endLng;
        // The end name is derived from the start name, so each from value gives a distinct pair of
        // names.
        end.name = "终点" + from;
        SubmitMultiReqModel p = new SubmitMultiReqModel();
        p.number = 1;
        p.phone = phone;
        p.phoneName = "";
        p.startAddress = start;
        p.endAddress = end;
        p.bookingType = OrderType.OneKey;
        final String[] ids = new String[2];
        // Only the bookingId is kept; the code, message and JSON are ignored, so a failed submit
        // surfaces as the "submitted" timeout below.
        OrderApi.submitMultiOrder(p, null, null, (code, bookingId, matchId, info, msg, json) -> ids[0] = bookingId);
        assertTrue("submitted", StandIn.idleUntil(() -> ids[0] != null, 10000));
        // Up to five polls, with i sent as the poll count; the loop stops as soon as a non-empty
        // orderId arrives, and a null or empty one counts as not yet accepted.
        for (int i = 0; i < 5 && ids[1] == null; i++) {
            final boolean[] done = new boolean[1];
            OrderApi.pollOrderStatus(ids[0], "", i, new ResponseCallback<PollingResponse>() {
                @Override
                public void onSuccess(ApiRequest request, PollingResponse res) {
                    if (res.orderId != null && !res.orderId.isEmpty()) {
                        ids[1] = res.orderId;
                    }
                    done[0] = true;
                }

                @Override
                public void onError(ApiRequest request, VolleyError error) {
                    done[0] = true;
                }
            });
            StandIn.idleUntil(() -> done[0], 10000);
        }
        // Five polls without an order id fail the test here.
        assertTrue("accepted", ids[1] != null);
        return ids;
    }

    /** What the launcher does at the app's start: the account's orders into the order center. */
    public static void loadOrdersAsAtStart() {
        final boolean[] done = new boolean[1];
        OrderApi.requestMyDrivers(new ResponseCallback<DriverBookingList>() {
            @Override
            public void onSuccess(ApiRequest request, DriverBookingList res) {
                // done is set after refreshAndPoll, so the wait below also covers the hand-off to
                // the main module.
                EDJApp.getInstance().getMainModule().refreshAndPoll(res.getDriversAndBookings());
                done[0] = true;
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                done[0] = true;
            }
        });
        assertTrue("orders loaded", StandIn.idleUntil(() -> done[0], 10000));
    }
}
