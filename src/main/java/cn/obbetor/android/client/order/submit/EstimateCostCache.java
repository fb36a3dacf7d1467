/*
 * Caches fare estimates for orders in process-wide static maps and fetches them through
 * OrderCostApi. A cost first sits in pendingCosts under its order id. fetchWithRetry sends it for
 * confirmation and, on success, copies it into confirmedCosts under the estimate key that
 * resolveKey derives. Failed confirmation calls are retried after a 5 second delay.
 * requestEstimate and loadEstimate instead ask the server for a fresh estimate and store the
 * parsed result as confirmed. Each stored confirmation is announced by posting an
 * EstimateCostEvent on the global event bus.
 */
package cn.obbetor.android.client.order.submit;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.api.OrderCostApi;
import cn.obbetor.android.client.api.net.ApiError;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.booking.OrderBookingInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.event.EstimateCostEvent;
import cn.obbetor.android.client.model.beans.EstimateCost;

import app.art.android.eplus.callback.functional.Consumer1;
import app.art.android.eplus.thread.TaskScheduler;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * 用于获取预估价、刷新预估价等
 */
public class EstimateCostCache {

    /**
     * Costs handed in by putPendingCost, keyed by order id; a cost whose retries run out is put
     * back here. The retryingCosts map below uses the same order id to mark a confirmation request
     * that is in flight or waiting for its retry, and fetchWithRetry and loadEstimate skip any
     * order marked there.
     */
    static HashMap<String, EstimateCost> pendingCosts = new HashMap<>();
    // 重新获取的预估价列表
    static HashMap<String, EstimateCost> retryingCosts = new HashMap<>();

    // 预估价列表
    private static HashMap<String, EstimateCost> confirmedCosts = new HashMap<>();
    /**
     * Estimate keys whose query failed with ApiError code 4; a key leaves this list only when
     * requestEstimate succeeds for it.
     */
    private static List<String> failedKeys = new ArrayList<>();

    private static SharedPreferences prefs;

    private static String estimateFileName = "FILE_ESTIMITE";

    /**
     * Looks up one key in both maps and prefers a confirmed cost over a pending one; a null or
     * empty key gives null.
     */
    public static EstimateCost getCachedCost(String estimateKey) {
        if (TextUtils.isEmpty(estimateKey)) {
            return null;
        }

        EstimateCost cost = null;

        if (confirmedCosts.containsKey(estimateKey)) {
            cost = confirmedCosts.get(estimateKey);
        }

        if (cost == null && pendingCosts.containsKey(estimateKey)) {
            cost = pendingCosts.get(estimateKey);
        }

        return cost;
    }

    /**
     * Confirmed costs are found by the resolved estimate key, but pending ones by the booking's
     * order id, because pendingCosts is keyed by order id. resolveKey reads bookingInfo, so
     * bookingInfo must be non-null when this is called.
     */
    public static EstimateCost getCost(OrderBookingInfo bookingInfo, Order habitOrder) {
        EstimateCost cost = null;

        String estimateKey = resolveKey(bookingInfo, habitOrder);

        if (!TextUtils.isEmpty(estimateKey) && confirmedCosts.containsKey(estimateKey)) {
            cost = confirmedCosts.get(estimateKey);
        }

        if (cost == null && bookingInfo != null) {
            String orderId = bookingInfo.getOrderId();
            if (pendingCosts.containsKey(orderId)) {
                cost = pendingCosts.get(orderId);
            }
        }
        return cost;
    }

    /**
     * Appointment orders are keyed by the booking's own order id. Any other type uses the habit
     * order's id text, or null when there is no habit order, which makes fetchWithRetry and
     * requestEstimate do nothing.
     */
    private static String resolveKey(OrderBookingInfo bookingInfo, Order habitOrder) {
        if (bookingInfo.getOrderDetail().getOrderType() == OrderType.Appointment) {
            return bookingInfo.getOrderId();
        }

        return habitOrder != null ? habitOrder.orderIdText : null;
    }

    public static void putPendingCost(String orderId, EstimateCost cost) {
        pendingCosts.put(orderId, cost);
    }

    /**
     * Uses the order id as the estimate key too, starting at attempt 0.
     */
    public static void fetchCost(String orderId) {
        fetchWithRetry(orderId, orderId, 0);
    }

    public static void prefetchEstimate(OrderBookingInfo bookingInfo, Order habitOrder) {
        if (null == bookingInfo) {
            return;
        }
        String estimateKey = resolveKey(bookingInfo, habitOrder);
        fetchWithRetry(bookingInfo.getOrderId(), estimateKey, 0);
    }

    /**
     * Sends the pending cost of orderId for confirmation under estimateKey. It does nothing when
     * either key is empty, when the estimate is already confirmed, when this order is already
     * marked as retrying, or when the order has no pending cost.
     */
    static void fetchWithRetry(final String orderId, final String estimateKey, final int attempt) {
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(estimateKey)) {
            return;
        }

        if (TextUtils.isEmpty(estimateKey)) {
            return;
        }

        if (confirmedCosts.containsKey(estimateKey)) {
            return;
        }

        if (retryingCosts.containsKey(orderId)) {
            return;
        }

        if (pendingCosts.containsKey(orderId)) {
            final EstimateCost cost = pendingCosts.get(orderId);
            // Marking the order before the call keeps a second call from sending a duplicate
            // request while this one is outstanding.
            retryingCosts.put(orderId, cost);
            OrderCostApi.fetchCostEstimate(estimateKey, cost.seq, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Success stores the pending cost object itself, not data from the response,
                    // so its seq and other fields stay as they were handed in.
                    confirmedCosts.put(estimateKey, cost);
                    AppConstants.GLOBAL_EVENT_BUS.post(new EstimateCostEvent(cost));

                    if (retryingCosts.containsKey(orderId)) {
                        retryingCosts.remove(orderId);
                    }
                }
            }, new RetryErrorListener(attempt, orderId, cost, estimateKey));
        }

    }

    /**
     * Turns a failed confirmation into another fetchWithRetry call with the attempt count raised
     * by one. Traced: attempts 0, 1 and 2 each fail into a retry 5000 ms later, and a failure at
     * attempt 3 stops, so one fetch makes at most four requests.
     */
    static final class RetryErrorListener implements Response.ErrorListener {
        final int attempt;
        final String orderId;
        final EstimateCost cost;
        final String estimateKey;

        RetryErrorListener(int attempt, String orderId, EstimateCost cost, String estimateKey) {
            this.attempt = attempt;
            this.orderId = orderId;
            this.cost = cost;
            this.estimateKey = estimateKey;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (this.attempt == 3) {
                // Giving up clears the retrying mark so a later fetchCost or prefetchEstimate
                // starts over at attempt 0, and keeps the cost pending.
                retryingCosts.remove(orderId);
                pendingCosts.put(orderId, cost);
            } else {
                // The order stays in retryingCosts during the 5000 ms wait, so other fetches for
                // it are ignored until the retry runs.
                TaskScheduler.postDelayed(new RetryRunnable(this), 5000);
            }
        }


        class RetryRunnable implements Runnable {
            final RetryErrorListener listener;

            RetryRunnable(RetryErrorListener listener) {
                this.listener = listener;
            }

            public void run() {
                // The mark must be cleared first; otherwise fetchWithRetry would find it and
                // return without sending.
                if (retryingCosts.containsKey(listener.orderId)) {
                    retryingCosts.remove(listener.orderId);
                }
                fetchWithRetry(listener.orderId, listener.estimateKey, listener.attempt + 1);
            }
        }
    }


    /**
     * Asks the server to recompute the estimate from realLocationInfo to the booking's destination
     * coordinates in the booking's city. The parsed result is stored as confirmed, and success or
     * failure is reported to the optional callback.
     */
    public static void requestEstimate(OrderBookingInfo bookingInfo, Order habitOrder,
                                       LocationInfo realLocationInfo, Consumer1<Boolean> callback) {
        if (null == bookingInfo) {
            return;
        }
        LocationInfo end = new LocationInfo();
        end.lat = bookingInfo.getOrderDetail().getLat();
        end.lng = bookingInfo.getOrderDetail().getLng();
        String cityCode = bookingInfo.getOrderInfo().cityCode;
        String estimateKey = resolveKey(bookingInfo, habitOrder);
        if (TextUtils.isEmpty(estimateKey)) {
            return;
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                EstimateCost cost = new EstimateCost();
                cost.parserJson(jsonObject);
                confirmedCosts.put(estimateKey, cost);
                // Dropping the key from failedKeys lets loadEstimate query it again.
                if (failedKeys.contains(estimateKey)) {
                    failedKeys.remove(estimateKey);
                }
                AppConstants.GLOBAL_EVENT_BUS.post(new EstimateCostEvent(cost));

                if (callback != null) {
                    callback.accept(true);
                }

            }
        };

        OrderCostApi.updateCostEstimate(estimateKey, end, realLocationInfo, cityCode, "0",
                habitOrder == null ? null : habitOrder.subsidy, false, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            callback.accept(false);
                        }

                        // On failure the callback gets false and the error's localized message is
                        // shown as a toast; the cache is left unchanged.
                        ToastUtil.showMessage(volleyError.getLocalizedMessage());
                    }
                });

    }

    /**
     * Queries the estimate once for a booking with a habit order. It skips the query when the
     * estimate is already confirmed, when the order has a confirmation in flight, or when the key
     * is in failedKeys.
     */
    public static void loadEstimate(final OrderBookingInfo bookingInfo, Order habitOrder) {
        if (bookingInfo == null || habitOrder == null) {
            return;
        }
        final String estimateKey = resolveKey(bookingInfo, habitOrder);
        if (confirmedCosts.containsKey(estimateKey)) {
            return;
        }
        if (retryingCosts.containsKey(bookingInfo.getOrderId())) {
            return;
        }
        if (failedKeys.contains(estimateKey)) { // keys that failed with code 4 are not requested again
            return;
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                EstimateCost cost = new EstimateCost();
                cost.parserJson(jsonObject);
                confirmedCosts.put(estimateKey, cost);
                AppConstants.GLOBAL_EVENT_BUS.post(new EstimateCostEvent(cost));
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only an ApiError with code 4 blocks the key; any other error is dropped, so the
                // next loadEstimate call queries again.
                if (error instanceof ApiError) {
                    ApiError errorCode = (ApiError) error;
                    if (errorCode.code == 4) {
                        (failedKeys).add(estimateKey);
                    }
                }

                return;
            }
        };

        OrderCostApi.queryCostEstimate(estimateKey, bookingInfo.getOrderDetail().getOrderType().getCode(),
                bookingInfo.getOrderDetail().getOrderSource(), listener, errorListener);
    }
}
