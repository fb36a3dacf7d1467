/*
 * Image origins, each paired with the lowercase string getValue returns, e.g. TakePhoto gives
 * "take_photo".
 */
package cn.obbetor.android.client.types;

public enum ImageSource {
    Picture("picture"),
    TakePhoto("take_photo"),
    Location("location");

    String value;

    ImageSource(String s) {
        value = s;
    }

    public String getValue() {
        return value;
    }
}
