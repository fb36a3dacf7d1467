package cn.obbetor.android.base.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Parses the query part of a URL into a name to values map.
 */
public class RequestUtil {
    private RequestUtil() {
    }

    /**
     * Adds every name=value pair of the URL's query (the text after '?', up to '#') to map; a
     * repeated name collects all its values in order. Names and values are URL-decoded with the
     * given encoding; a name without '=' gets an empty value.
     */
    public static void parseParameters(Map<String, String[]> map, String url, String encoding)
            throws UnsupportedEncodingException {
        if (url == null) {
            return;
        }
        int start = url.indexOf('?');
        String query = start >= 0 ? url.substring(start + 1) : url;
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, encoding);
            String value = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), encoding) : "";
            String[] old = map.get(name);
            if (old == null) {
                map.put(name, new String[]{value});
            } else {
                String[] values = new String[old.length + 1];
                System.arraycopy(old, 0, values, 0, old.length);
                values[old.length] = value;
                map.put(name, values);
            }
        }
    }
}
