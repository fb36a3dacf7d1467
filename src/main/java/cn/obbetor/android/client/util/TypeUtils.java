package cn.obbetor.android.client.util;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Generic types for reading JSON with Gson, such as List&lt;Order&gt;.
 */
public class TypeUtils {

    public static ParameterizedType parameterized(Class<?> rawType, Type... typeArguments) {
        return (ParameterizedType) TypeToken.getParameterized(rawType, typeArguments).getType();
    }
}
