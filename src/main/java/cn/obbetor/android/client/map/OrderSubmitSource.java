/*
 * Four constants naming where an order submission starts.
 */
package cn.obbetor.android.client.map;

public enum OrderSubmitSource {

    ORDER_SUBMIT_CALL_SELF,

    ORDER_SUBMIT_CALL_OTHER,

    ORDER_SUBMIT_DRIVER_CARD,

    ORDER_SUBMIT_DRIVER_DETAIL

}
