/*
 * Marks a method with a required string array, kept at runtime for reflection; the array may be
 * empty.
 */
package cn.obbetor.android.base.annotation.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Headers {
public String[] value();
}
