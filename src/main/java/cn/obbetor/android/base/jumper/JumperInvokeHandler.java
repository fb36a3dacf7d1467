/*
 * Acts as the InvocationHandler of a dynamic proxy for a jumper interface, turning each proxy call
 * into a new Intent built from the method's annotations and its arguments. Object methods run on
 * the handler itself, and methods without @ActivityInfo throw. The return type decides between
 * handing back the bare Intent and wrapping it, reflectively, together with the method.
 */
package cn.obbetor.android.base.jumper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import cn.obbetor.android.base.annotation.jumper.ActivityInfo;
import cn.obbetor.android.base.annotation.jumper.Extra;
import cn.obbetor.android.base.annotation.jumper.IntentUri;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Implements a jumper interface: each method annotated with @ActivityInfo builds an Intent for the
 * class or action named there, with the default flags, each @Extra argument as an extra under its
 * key and an @IntentUri argument as the data, and returns it as the method's return type: the
 * Intent itself, or an IntentHandler (subclass) built from the Intent and the method.
 */
public class JumperInvokeHandler implements InvocationHandler {
    /**
     * Used only to resolve the target class of an explicit Intent.
     */
    private final Context mContext;

    public JumperInvokeHandler(Context context) {
        mContext = context;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Lets equals, hashCode and toString on the proxy work without annotations, answered by
        // this handler.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        ActivityInfo info = method.getAnnotation(ActivityInfo.class);
        if (info == null) {
            throw new UnsupportedOperationException(method + " has no @ActivityInfo");
        }
        Intent intent = new Intent();
        // android.app.Activity.class is taken to mean no class; the Intent then stays implicit and
        // relies on its action.
        if (info.clz() != android.app.Activity.class) {
            intent.setClass(mContext, info.clz());
        }
        // An empty action string sets no action.
        if (info.action().length() > 0) {
            intent.setAction(info.action());
        }
        for (int flag : info.defaultFlags()) {
            intent.addFlags(flag);
        }
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        // The index runs over parameters and lines up with args[i]. A parameter carrying neither
        // annotation is ignored.
        for (int i = 0; i < parameterAnnotations.length; i++) {
            for (Annotation annotation : parameterAnnotations[i]) {
                if (annotation instanceof Extra) {
                    Extra extra = (Extra) annotation;
                    // A null argument is skipped only when option is set; otherwise it is stored
                    // as a null String extra under the key.
                    if (args[i] == null && extra.option()) {
                        continue;
                    }
                    putExtra(intent, extra.value(), args[i]);
                } else if (annotation instanceof IntentUri) {
                    // A Uri argument is used as it is; any other value is turned into a string and
                    // parsed.
                    intent.setData(args[i] instanceof Uri ? (Uri) args[i] : Uri.parse(String.valueOf(args[i])));
                }
            }
        }
        Class<?> returnType = method.getReturnType();
        if (returnType == Intent.class) {
            return intent;
        }
        // Any other return type needs a public constructor taking (Intent, Method), as
        // IntentHandler has. Without one, getConstructor throws and the proxy call fails.
        return returnType.getConstructor(Intent.class, Method.class).newInstance(intent, method);
    }

    /**
     * The casts pick the primitive overloads of putExtra, so an Integer 7 is stored as an int
     * extra and read back with getIntExtra.
     */
    private static void putExtra(Intent intent, String key, Object value) {
        if (value == null) {
            intent.putExtra(key, (String) null);
        } else if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (int) (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (long) (Long) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (boolean) (Boolean) value);
        } else if (value instanceof Double) {
            intent.putExtra(key, (double) (Double) value);
        } else if (value instanceof Float) {
            intent.putExtra(key, (float) (Float) value);
        } else if (value instanceof Bundle) {
            intent.putExtra(key, (Bundle) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            // Values not matched above, such as a Short or an ArrayList, are Serializable and take
            // this overload. Only a value that is none of these types is stored as its
            // String.valueOf text.
            intent.putExtra(key, (Serializable) value);
        } else {
            intent.putExtra(key, String.valueOf(value));
        }
    }
}
