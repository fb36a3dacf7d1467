/*
 * Turns a JSON string into a ReportParams object with the gson it inherits, and passes null
 * through unchanged. getDeserializedType names the same class, so the two methods must change
 * together.
 */
package cn.obbetor.android.client.config;

import cn.obbetor.android.client.adtrack.ReportParams;

public class JsonStringDeserializer extends ServiceLocator {
    @Override
    public Object deserialize(Object source) {
        if (source == null) {
            return null;
        }

        return gson.fromJson((String) source, ReportParams.class);
    }

    @Override
    public Class<?> getDeserializedType() {
        return ReportParams.class;
    }
}
