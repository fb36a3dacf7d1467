/*
 * Parses a callback JSON string by hand with org.json into an order id, a callback URL, a cast
 * string, a nested Customer and two lists of key/value fee items. parse fills these fields in
 * place and returns 0 on success, or -1 when the input is empty or malformed. Fields set before a
 * failure keep their new values. The fee lists start empty and are replaced only when the matching
 * JSON array has entries, so collection_fee and settle_fee are optional while customer is not.
 */
package cn.obbetor.android.client.api.model;

import android.text.TextUtils;

import cn.obbetor.android.client.model.beans.OrderDetailBean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCallbackInfo implements Serializable {
    public String orderId;
    public String callbackUrl;
    public String cast;

    public Customer customer;

    public ArrayList<OrderDetailBean.FeeItem> collectionFees = new ArrayList<OrderDetailBean.FeeItem>();
    public ArrayList<OrderDetailBean.FeeItem> settleFees = new ArrayList<OrderDetailBean.FeeItem>();

    /**
     * 解析callback数据
     * @param data
     * @return 0表示解析成功,否则为-1
     */
    public int parse(String data) {
        if (TextUtils.isEmpty(data)) {
            return -1;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // The id is read as text, so a missing id
            // becomes "0".
            orderId = jsonObject.optString("order_id", "0");
            callbackUrl = jsonObject.optString("callbackUrl", "");
            cast = jsonObject.optString("cast", "");

            // getJSONObject throws JSONException when "customer" is absent or not an object, so
            // such input makes parse return -1 after orderId, callbackUrl and cast are already
            // set.
            JSONObject customerJsonObj = jsonObject.getJSONObject("customer");
            if (null != customerJsonObj) {
                customer = new Customer();
                customer.customerName = customerJsonObj.optString("customer", "");
                customer.logo = customerJsonObj.optString("logo", "");
                customer.weixinId = customerJsonObj.optString("weixinId", "");
                customer.alipayId = customerJsonObj.optString("alipayId", "");
                customer.unionPayId = customerJsonObj.optString("unionPayId", "");
                customer.businessShortName = customerJsonObj.optString("businessShortName", "");
            }
            // optJSONArray returns null when the key is missing or is not an array, which leaves
            // the current list untouched instead of failing.
            JSONArray collectionFeeArray = jsonObject.optJSONArray("collection_fee");
            if (null != collectionFeeArray && collectionFeeArray.length() > 0) {

                // A fresh list replaces the old one, so a second parse on the same instance does
                // not append to earlier items. An absent or empty array keeps whatever list was
                // there before.
                collectionFees = new ArrayList<OrderDetailBean.FeeItem>();

                for (int i = 0; i < collectionFeeArray.length(); i++) {
                    // getJSONObject throws if an element is not an object, which fails the whole
                    // parse with -1 even though earlier items were already added.
                    JSONObject object = collectionFeeArray.getJSONObject(i);
                    if (null != object) {
                        String key = object.optString("key", "");
                        String value = object.optString("value", "");
                        // Items whose key or value is missing or empty are skipped; for example
                        // {"key":"tip","value":""} adds nothing.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            OrderDetailBean.FeeItem item = new OrderDetailBean.FeeItem(key, value);
                            collectionFees.add(item);
                        }
                    }
                }

            }
            // settle_fee is read the same way as collection_fee, into its own list.
            JSONArray settleFeeArray = jsonObject.optJSONArray("settle_fee");
            if (null != settleFeeArray && settleFeeArray.length() > 0) {
                settleFees = new ArrayList<OrderDetailBean.FeeItem>();
                for (int i = 0; i < settleFeeArray.length(); i++) {
                    JSONObject obj = settleFeeArray.getJSONObject(i);
                    if (null != obj) {
                        String key = obj.optString("key", "");
                        String value = obj.optString("value", "");
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            OrderDetailBean.FeeItem item = new OrderDetailBean.FeeItem(key, value);
                            settleFees.add(item);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // The exception is only printed as a stack trace; callers learn of the failure solely
            // through the -1.
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Customer is an inner, non-static class, so each instance refers to its enclosing
     * OrderCallbackInfo, and serializing a Customer also serializes that outer object.
     */
    public class Customer implements Serializable {
        public String customerName;
        public String logo;
        public String weixinId;
        public String alipayId;
        public String unionPayId;
        public String businessShortName;

        @Override
        public String toString() {
            return "Customer{" +
                    "customerName='" + customerName + '\'' +
                    ", logo='" + logo + '\'' +
                    ", weixinId=" + weixinId +
                    ", alipayId=" + alipayId +
                    ", unionPayId='" + unionPayId + '\'' +
                    ", businessShortName=" + businessShortName +
                    '}';
        }
    }

}
