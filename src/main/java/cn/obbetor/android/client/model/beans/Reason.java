/*
 * Pairs an int code with text mapped from the JSON key "detail", plus an isSelected flag that
 * every constructor sets, to false unless one is passed.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

public class Reason {

    public Reason() {
        this.isSelected = false;
    }

    public Reason(int code, String text) {
        this.code = code;
        this.text = text;
        this.isSelected = false;
    }

    /**
     * isSelected is a boxed Boolean, so passing null stores null, and unboxing it later throws.
     */
    public Reason(int code, String text, Boolean selected) {
        this.code = code;
        this.text = text;
        this.isSelected = selected;
    }

    @SerializedName("code")
    public int code;

    @SerializedName("detail")
    public String text;

    public Boolean isSelected;

}
