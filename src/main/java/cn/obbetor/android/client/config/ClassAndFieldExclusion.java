/*
 * A Gson exclusion strategy that drops one class hierarchy and every field that one chosen class
 * declares.
 */
package cn.obbetor.android.client.config;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class ClassAndFieldExclusion implements ExclusionStrategy {

    private Class excludedDeclaringClass;

    private Class excludedSuperclass;

    public ClassAndFieldExclusion(Class superclass, Class declaringClass) {
        this.excludedSuperclass = superclass;

        this.excludedDeclaringClass = declaringClass;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        if (clazz == null)
            return false;
        else if (clazz.equals(excludedSuperclass))
            return true;
        else
            return shouldSkipClass(clazz.getSuperclass());
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // The check compares the declaring class, so fields that a subclass inherits from that
        // class are skipped too.
        return f.getDeclaringClass().equals(excludedDeclaringClass);
    }
}
