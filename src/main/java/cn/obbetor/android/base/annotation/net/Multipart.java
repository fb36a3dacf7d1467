/*
 * Marks a method with one required string value, kept at runtime so it can be read reflectively.
 */
package cn.obbetor.android.base.annotation.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Multipart {
	public String value();
}
