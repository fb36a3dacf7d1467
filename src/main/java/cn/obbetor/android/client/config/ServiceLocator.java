package cn.obbetor.android.client.config;

import com.google.gson.Gson;

/**
 * Base for the converters that turn a stored value back into its object; subclasses parse with
 * gson and name the type they give back.
 */
public abstract class ServiceLocator {

    protected final Gson gson = new Gson();

    public abstract Object deserialize(Object source);

    public abstract Class<?> getDeserializedType();
}
