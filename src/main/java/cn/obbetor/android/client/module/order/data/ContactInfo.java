/*
 * Name and phone of a contact, read by Gson from the name and phone keys.
 */
package cn.obbetor.android.client.module.order.data;

import com.google.gson.annotations.SerializedName;

/**
 * 联系人
 */
public class ContactInfo {

    /**
     * 联系人姓名
     */
    @SerializedName("name")
    public String name;

    /**
     * 联系人号码
     */
    @SerializedName("phone")
    public String phone;

    /**
     * 联系人名称是否其号码
     */
    public boolean nameEqualsPhone() {
        // False when name is null, even if phone is null too.
        return name != null && name.equals(phone);
    }
}
