/*
 * Maps a response envelope made of a numeric code, a message and a data object whose properties
 * are keyed by fixed six-digit codes. Gson binds each listed key to its own String field, so only
 * these keys are captured. Any other key in data is dropped, and a listed key missing from the
 * response leaves its field null.
 */
package cn.obbetor.android.client.module.account.data;

import com.google.gson.annotations.SerializedName;

public class RegionCodeResponse {
    /**
     * Boxed Integer, so an absent code stays null instead of 0; callers must check for null before
     * unboxing.
     */
    @SerializedName("code")
    public Integer code;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public RegionCodes data;
    /**
     * Each field name repeats its JSON key after the word region, so supporting another code means
     * adding another annotated field here. No method iterates over these fields, so each one must
     * be read by name.
     */
    public static class RegionCodes {
        @SerializedName("110000")
        public String region110000;
        @SerializedName("110119")
        public String region110119;
        @SerializedName("120000")
        public String region120000;
        @SerializedName("130100")
        public String region130100;
        @SerializedName("130181")
        public String region130181;
        @SerializedName("130500")
        public String region130500;
        @SerializedName("130606")
        public String region130606;
        @SerializedName("130626")
        public String region130626;
        @SerializedName("130681")
        public String region130681;
        @SerializedName("130684")
        public String region130684;
        @SerializedName("140100")
        public String region140100;
        @SerializedName("140215")
        public String region140215;
        @SerializedName("150200")
        public String region150200;
        @SerializedName("150203")
        public String region150203;
        @SerializedName("150400")
        public String region150400;
        @SerializedName("210100")
        public String region210100;
        @SerializedName("210102")
        public String region210102;
        @SerializedName("210200")
        public String region210200;
        @SerializedName("220100")
        public String region220100;
        @SerializedName("220182")
        public String region220182;
        @SerializedName("220183")
        public String region220183;
        @SerializedName("230110")
        public String region230110;
        @SerializedName("230184")
        public String region230184;
        @SerializedName("320100")
        public String region320100;
        @SerializedName("330100")
        public String region330100;
        @SerializedName("411100")
        public String region411100;
        @SerializedName("411500")
        public String region411500;
        @SerializedName("430300")
        public String region430300;
        @SerializedName("440300")
        public String region440300;
        @SerializedName("441900")
        public String region441900;
        @SerializedName("469000")
        public String region469000;
        @SerializedName("469028")
        public String region469028;
        @SerializedName("520600")
        public String region520600;
        @SerializedName("532524")
        public String region532524;
        @SerializedName("532525")
        public String region532525;

    }
}
