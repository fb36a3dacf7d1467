/*
 * Receives the driver list requested after a destination change and, on success, hands the
 * returned drivers and bookings to the main module's refreshAndPoll.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.model.DriverBookingList;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;

import com.android.volley.VolleyError;

class OrderRefreshListener implements ResponseCallback<DriverBookingList> {
    final  ModifyDestinationDialog owner;

    OrderRefreshListener(ModifyDestinationDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ApiRequest request, DriverBookingList response) {
        // Skips the refresh when no main module is available.
        if (null == EDJApp.getInstance().getMainModule()) {
            return;
        }
        EDJApp.getInstance().getMainModule().refreshAndPoll(response.getDriversAndBookings());
    }

    @Override
    public void onError(ApiRequest request, VolleyError error) {

    }
}
