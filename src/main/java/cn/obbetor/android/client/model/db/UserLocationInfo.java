/*
 * Pickup location stored both as an ActiveAndroid row and as a Gson-serializable object. Each
 * field uses the same name for its database column and its JSON key, so stored rows and uploaded
 * JSON line up. Code builds instances through the create factory, and the constructor that takes
 * values stays private.
 */
package cn.obbetor.android.client.model.db;

import androidx.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用来存放用户上车位置信息
 */
@Table(name = "UserLocationInfo")
public class UserLocationInfo extends Model implements Serializable {

    @Column(name = "pos_lat")
    @SerializedName("pos_lat")
    public String posLat;  //纬度

    @Column(name = "pos_lng")
    @SerializedName("pos_lng")
    public String posLng;  //经度

    @Column(name = "upload_time")
    @SerializedName("upload_time")
    public String uploadTime; //上传时间

    @Column(name = "order_ids")
    @SerializedName("order_ids")
    public String orderId;  //订单号

    /**
     * ActiveAndroid needs a public no-argument constructor to build instances when it loads rows
     * from the table.
     */
    public UserLocationInfo() {
    }

    private UserLocationInfo(String posLat, String posLng, String uploadTime, String orderId) {
        this.posLat = posLat;
        this.posLng = posLng;
        this.uploadTime = uploadTime;
        this.orderId = orderId;
    }

    public static UserLocationInfo create(@NonNull String posLat,
                                          @NonNull String posLng,
                                          String uploadTime,
                                          String orderId) {
        return new UserLocationInfo(posLat, posLng, uploadTime, orderId);

    }

    @Override
    public String toString() {
        return "UserLocationInfo{" +
                "posLat='" + posLat + '\'' +
                ", posLng='" + posLng + '\'' +
                ", uploadTime='" + uploadTime + '\'' +
                ", orderId='" + orderId + '\'' +
                '}';
    }
}
