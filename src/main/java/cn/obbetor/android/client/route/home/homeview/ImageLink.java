/*
 * Image and URL pair read by hand from an org.json object.
 */
package cn.obbetor.android.client.route.home.homeview;

import java.io.Serializable;

import org.json.JSONObject;

public class ImageLink implements Serializable {
    public String img;
    public String url;

    public ImageLink(JSONObject object){
        // With a null object both fields stay null. Otherwise each missing key becomes "".
        if ( object != null ) {
            img = object.optString("img", "");
            url = object.optString("url", "");
        }
    }
}
