package cn.obbetor.android.client.api.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the api classes: builds request parameter maps.
 */
public class BaseApi {

    /**
     * Map from alternating names and values, e.g. ("method", "c.login", "phone", phone); values
     * are turned into text with String.valueOf, a null value stays null.
     */
    public static Map<String, String> buildParams(Object... namesAndValues) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            params.put(String.valueOf(namesAndValues[i]), value == null ? null : String.valueOf(value));
        }
        return params;
    }
}
