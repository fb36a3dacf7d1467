/*
 * Carries the parameters of one analytics report as public string fields, each mapped by a Gson
 * SerializedName annotation to its JSON key. toString renders the whole object as JSON through the
 * shared AppConstants.GSON instance. Instances come either from the public no-argument
 * constructor, which leaves every field null, or from the nested Builder: callers chain setters
 * starting from createBuilder and finish with build, which copies all twenty-six values at once.
 * Because the fields stay public, values can still be changed after build without the builder's
 * empty-value filtering.
 */
package cn.obbetor.android.client.adtrack;

import android.text.TextUtils;

import cn.obbetor.android.client.config.AppConstants;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReportParams implements Serializable {

    /**
     * Which fields appear in the JSON, for example whether null ones are written, depends on how
     * AppConstants.GSON is configured. Each key comes from the SerializedName value rather than
     * the Java field name.
     */
    @Override
    public String toString() {
        return AppConstants.GSON.toJson(this);
    }

    public ReportParams() {}

    /**
     * Copies every builder field one to one. A field added to both classes must also be copied
     * here, or it will stay null in every built instance.
     */
    private ReportParams(Builder builder) {
        name = builder.name;
        count = builder.count;
        msgId = builder.msgId;
        id = builder.id;
        confirm = builder.confirm;
        bookingId = builder.bookingId;
        orderTime = builder.orderTime;
        content = builder.content;
        verify = builder.verify;
        code = builder.code;
        sec = builder.sec;
        type = builder.type;
        state = builder.state;
        index = builder.index;
        select = builder.select;
        fee = builder.fee;
        def = builder.def;
        cfee = builder.cfee;
        sel = builder.sel;
        cur = builder.cur;
        actId = builder.actId;
        deviceToken = builder.deviceToken;
        action = builder.action;
        timestamp = builder.timestamp;
        appKey = builder.appKey;
        appVer = builder.appVer;
    }

    @SerializedName("name")
    public String name;

    @SerializedName("count")
    public String count;

    /**
     * Keys differ from field names for msgId, bookingId, orderTime and appKey, which are written
     * all lowercase as msgid, bookingid, ordertime and appkey. The other keys match their fields,
     * and actId, deviceToken and appVer keep their capitals.
     */
    @SerializedName("msgid")
    public String msgId;

    @SerializedName("id")
    public String id;

    @SerializedName("confirm")
    public String confirm;

    @SerializedName("bookingid")
    public String bookingId;

    @SerializedName("ordertime")
    public String orderTime;

    @SerializedName("content")
    public String content;

    @SerializedName("verify")
    public String verify;

    @SerializedName("code")
    public String code;

    @SerializedName("sec")
    public String sec;

    @SerializedName("type")
    public String type;

    @SerializedName("state")
    public String state;

    @SerializedName("index")
    public String index;

    @SerializedName("select")
    public String select;

    @SerializedName("fee")
    public String fee;

    @SerializedName("def")
    public String def;

    @SerializedName("cfee")
    public String cfee;

    @SerializedName("sel")
    public String sel;

    @SerializedName("cur")
    public String cur;

    @SerializedName("actId")
    public String actId;
    @SerializedName("deviceToken")
    public String deviceToken;
    @SerializedName("action")
    public String action;

    @SerializedName("timestamp")
    public String timestamp;

    @SerializedName("appkey")
    public String appKey;

    @SerializedName("appVer")
    public String appVer;



    /**
     * Collects values before a ReportParams exists. build can be called more than once, each call
     * taking a snapshot of the current values, so later setter calls do not change reports already
     * built. Eleven setters are public and the rest package private, so code outside
     * cn.obbetor.android.client.adtrack can set only name, count, id, confirm, bookingId, actId,
     * appVer, appKey, deviceToken, timestamp and action.
     */
    public static class Builder implements Serializable {
        private String name;
        private String count;
        private String msgId;
        private String id;
        private String confirm;
        private String bookingId;
        private String orderTime;
        private String content;
        private String verify;
        private String code;
        private String sec;
        private String type;
        private String state;
        private String index;
        private String select;
        private String fee;
        private String def;
        private String cfee;
        private String sel;
        private String cur;
        private String actId;
        private String deviceToken;
        private String action;
        private String timestamp;
        private String appKey;
        private String appVer;
        /**
         * Equivalent to new Builder(), since the implicit constructor of this public static class
         * is also public.
         */
        public static Builder createBuilder(){
            return new Builder();
        }

        /**
         * Every setter follows this pattern: TextUtils.isEmpty is true for null and for a
         * zero-length string, and in both cases the call is ignored and the earlier value kept.
         * For example, setActId("7") followed by setActId("") leaves actId as "7", so a value once
         * set can never be cleared through the builder. A string of spaces is not empty and is
         * stored.
         */
        public Builder setActId(String actId) {
            if (!TextUtils.isEmpty(actId)) {
                this.actId = actId;
            }
            return this;
        }

        public Builder setAppVer(String appVer) {
            if (!TextUtils.isEmpty(appVer)) {
                this.appVer = appVer;
            }
            return this;
        }



        public Builder setAppKey(String appKey) {
            if (!TextUtils.isEmpty(appKey)) {
                this.appKey = appKey;
            }
            return this;
        }

        public Builder setBookingId(String bookingId) {
            if (!TextUtils.isEmpty(bookingId)) {
                this.bookingId = bookingId;
            }
            return this;
        }

        Builder setCfee(String cfee) {
            if (!TextUtils.isEmpty(cfee)) {
                this.cfee = cfee;
            }
            return this;
        }

        Builder setCode(String code) {
            if (!TextUtils.isEmpty(code)) {
                this.code = code;
            }
            return this;
        }

        public Builder setConfirm(String confirm) {
            if (!TextUtils.isEmpty(confirm)) {
                this.confirm = confirm;
            }

            return this;
        }

        Builder setContent(String content) {
            if (!TextUtils.isEmpty(content)) {
                this.content = content;
            }
            return this;
        }

        public Builder setCount(String count) {
            if (!TextUtils.isEmpty(count)) {
                this.count = count;
            }
            return this;
        }

        Builder setCur(String cur) {
            if (!TextUtils.isEmpty(cur)) {
                this.cur = cur;
            }
            return this;
        }

        Builder setDef(String def) {
            if (!TextUtils.isEmpty(def)) {
                this.def = def;
            }
            return this;
        }

        public Builder setDeviceToken(String deviceToken) {
            if (!TextUtils.isEmpty(deviceToken)) {
                this.deviceToken = deviceToken;
            }
            return this;
        }

        Builder setFee(String fee) {
            if (!TextUtils.isEmpty(fee)) {
                this.fee = fee;
            }
            return this;
        }

        public Builder setId(String id) {
            if (!TextUtils.isEmpty(id)) {
                this.id = id;
            }
            return this;
        }

        Builder setIndex(String index) {
            if (!TextUtils.isEmpty(index)) {
                this.index = index;
            }
            return this;
        }

        Builder setMsgId(String msgId) {
            if (!TextUtils.isEmpty(msgId)) {
                this.msgId = msgId;
            }
            return this;
        }

        public Builder setName(String name) {
            if (!TextUtils.isEmpty(name)) {
                this.name = name;
            }
            return this;
        }

        Builder setOrderTime(String orderTime) {
            if (!TextUtils.isEmpty(orderTime)) {
                this.orderTime = orderTime;
            }
            return this;
        }

        Builder setSec(String sec) {
            if (!TextUtils.isEmpty(sec)) {
                this.sec = sec;
            }
            return this;
        }

        Builder setSel(String sel) {
            if (!TextUtils.isEmpty(sel)) {
                this.sel = sel;
            }
            return this;
        }

        Builder setSelect(String select) {
            if (!TextUtils.isEmpty(select)) {
                this.select = select;
            }
            return this;
        }

        Builder setState(String state) {
            if (!TextUtils.isEmpty(state)) {
                this.state = state;
            }
            return this;
        }

        public Builder setTimestamp(String timestamp) {
            if (!TextUtils.isEmpty(timestamp)) {
                this.timestamp = timestamp;
            }
            return this;
        }

        Builder setType(String type) {
            if (!TextUtils.isEmpty(type)) {
                this.type = type;
            }
            return this;
        }

        Builder setVerify(String verify) {
            if (!TextUtils.isEmpty(verify)) {
                this.verify = verify;
            }
            return this;
        }
        public Builder setAction(String action) {
            if (!TextUtils.isEmpty(action)) {
                this.action = action;
            }
            return this;
        }


        /**
         * Builds a new object from the builder's current values, and any field never set comes out
         * null.
         */
        public ReportParams build(){
            return new ReportParams(this);
        }



    }
}
