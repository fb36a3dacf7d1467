package cn.obbetor.android.client.module.account.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A car brand or model of the profile's car picker. Brands of type "0" are the top level; models
 * name their brand in parentId ("0" for none).
 */
public class CarBrand implements Parcelable {

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public String type;

    @SerializedName("parent_id")
    public String parentId;

    public CarBrand() {
    }

    protected CarBrand(Parcel in) {
        name = in.readString();
        type = in.readString();
        parentId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(parentId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CarBrand> CREATOR = new Creator<CarBrand>() {
        @Override
        public CarBrand createFromParcel(Parcel in) {
            return new CarBrand(in);
        }

        @Override
        public CarBrand[] newArray(int size) {
            return new CarBrand[size];
        }
    };
}
