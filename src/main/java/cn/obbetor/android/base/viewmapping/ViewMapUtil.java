package cn.obbetor.android.base.viewmapping;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.obbetor.android.base.BaseApplication;

import java.lang.reflect.Field;

/**
 * Inflates the layout named by a class's @ViewMapping and binds the object's @ViewMapping fields
 * to the views with those ids.
 */
public class ViewMapUtil {
    private ViewMapUtil() {
    }

    /**
     * Inflates target's layout without a parent, binds target's fields and returns the root. The
     * layout is inflated with target's own context when it is a Context, a View or a Dialog, else
     * with the application context.
     */
    public static View map(Object target) {
        return map(target, LayoutInflater.from(contextOf(target)), null);
    }

    /**
     * Inflates target's layout with the given inflater; parent only supplies layout parameters,
     * the root is not attached to it.
     */
    public static View map(Object target, LayoutInflater inflater, ViewGroup parent) {
        ViewMapping layout = findLayout(target.getClass());
        if (layout == null) {
            throw new IllegalArgumentException(target.getClass().getName() + " has no @ViewMapping layout");
        }
        View root = inflater.inflate(layout.value(), parent, false);
        bind(target, root);
        return root;
    }

    private static ViewMapping findLayout(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            ViewMapping mapping = c.getAnnotation(ViewMapping.class);
            if (mapping != null) {
                return mapping;
            }
        }
        return null;
    }

    private static Context contextOf(Object target) {
        if (target instanceof Context) {
            return (Context) target;
        }
        if (target instanceof View) {
            return ((View) target).getContext();
        }
        if (target instanceof Dialog) {
            return ((Dialog) target).getContext();
        }
        return BaseApplication.getGlobalContext();
    }

    /**
     * Sets each @ViewMapping field, in target's class and its superclasses, to the view with that
     * id under root (null when root holds no such view).
     */
    private static void bind(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewMapping mapping = field.getAnnotation(ViewMapping.class);
                if (mapping == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(target, root.findViewById(mapping.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
