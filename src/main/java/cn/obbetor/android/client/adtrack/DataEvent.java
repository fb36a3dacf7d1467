/*
 * One collected tracking event, stored as a row of the DataEventNew table through ActiveAndroid
 * and serialized for upload with the @SerializedName keys. New events come from create, which
 * stamps the current time; the package-private setters then add source, channel and reserved data.
 * EventUploader keeps new events in memory, saves them as rows, uploads all rows together and
 * deletes them after a successful report.
 */
package cn.obbetor.android.client.adtrack;

import androidx.annotation.NonNull;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 数据采集
 */
@Table(name = "DataEventNew")
public class DataEvent extends Model implements Serializable {
    // 用户id
    @Column(name = "uid")
    @SerializedName("uid")
    public String userId;

    // 用户电话Md5
    @Column(name = "phone")
    @SerializedName("phone")
    public String phone;

    // 来源详情
    @Column(name = "source")
    @SerializedName("source")
    public String source;

    // 来源渠道
    @Column(name = "channel")
    @SerializedName("channel")
    public String channel;

    // 城市id
    @Column(name = "cityId")
    @SerializedName("cityId")
    public String cityId;

    // 事件类型
    @Column(name = "type")
    @SerializedName("type")
    public String eventType;

    // 事件
    @Column(name = "event")
    @SerializedName("event")
    public String eventName;

    // 事件发生时间（毫秒时间戳）
    @Column(name = "time")
    @SerializedName("time")
    public String timestamp;

    /**
     * The column is named reserve while the JSON key is reserved. It holds either the ReportParams
     * text or an ad's JSON.
     */
    @Column(name = "reserve")
    @SerializedName("reserved")
    public String reserved;

    /**
     * ActiveAndroid needs this no-argument constructor to build objects from loaded rows.
     */
    public DataEvent() {
    }

    /**
     * Null or empty input leaves the field unchanged, so a blank channel stays null rather than
     * becoming an empty string. The next two setters behave the same way.
     */
    DataEvent setChannel(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            this.channel = channel;
        }
        return this;
    }

    DataEvent setReserved(String reserved) {
        if (!TextUtils.isEmpty(reserved)) {
            this.reserved = reserved;
        }
        return this;
    }

    DataEvent setSource(String source) {
        if (!TextUtils.isEmpty(source)) {
            this.source = source;
        }
        return this;
    }

    private DataEvent(String userId, String phone, String cityId, String eventType, String action) {
        this.userId = userId;
        this.phone = phone;
        this.cityId = cityId;
        this.eventType = eventType;
        this.eventName = action;
        // Milliseconds since the epoch, written as a decimal string.
        this.timestamp = "" + System.currentTimeMillis();
    }

    @Override
    public String toString() {
        // Builds a readable string rather than JSON. The phone value is labelled phoneMd5, and
        // reserved is printed without quotes.
        StringBuilder sb = new StringBuilder();
        sb.append("DataEvent");
        sb.append("{uid='").append(userId).append('\'');
        sb.append(", phoneMd5='").append(phone).append('\'');
        sb.append(", source='").append(source).append('\'');
        sb.append(", channel='").append(channel).append('\'');
        sb.append(", cityId='").append(cityId).append('\'');
        sb.append(", type='").append(eventType).append('\'');
        sb.append(", event='").append(eventName).append('\'');
        sb.append(", time='").append(timestamp).append('\'');
        sb.append(", reserved=").append(reserved);
        sb.append('}');
        return sb.toString();
    }

    public static DataEvent create(@NonNull String userId, @NonNull String phone, String cityId, String eventType, String action) {
        return new DataEvent(userId, phone, cityId, eventType, action);
    }
}
