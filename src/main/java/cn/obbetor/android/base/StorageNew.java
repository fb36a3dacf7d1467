package cn.obbetor.android.base;

import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps one object as JSON in SharedPreferences under its storage name.
 */
public class StorageNew<T> {
    private static final String PREFS_NAME = "StorageNew";

    private final Gson mGson;
    private final Class<T> mClass;
    private final String mKey;

    public StorageNew(Class<T> cls, String key) {
        this(new Gson(), cls, key);
    }

    public StorageNew(Gson gson, Class<T> cls, String key) {
        mGson = gson;
        mClass = cls;
        mKey = key;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getGlobalContext().getSharedPreferences(PREFS_NAME, 0);
    }

    /**
     * The stored object, or null when nothing is stored or the stored JSON no longer parses.
     */
    public T get() {
        String json = prefs().getString(mKey, null);
        if (json == null) {
            return null;
        }
        try {
            return mGson.fromJson(json, mClass);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void save(T value) {
        prefs().edit().putString(mKey, mGson.toJson(value)).apply();
    }

    public void delete() {
        prefs().edit().remove(mKey).apply();
    }
}
