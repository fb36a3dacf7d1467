package cn.obbetor.android.client.gson;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gives the Gson an API reads its responses with; built once per provider. The types are the
 * response types the API reads with it.
 */
public class GsonProvider {

    private final Type[] types;

    private Gson gson;

    public GsonProvider(Type... types) {
        this.types = types;
    }

    public synchronized Gson getGson() {
        if (gson == null) {
            gson = create();
        }
        return gson;
    }

    public Gson create() {
        return new Gson();
    }
}
