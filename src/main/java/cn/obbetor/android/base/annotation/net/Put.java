/*
 * Marks an interface method with its required endpoint URL string, kept at runtime so reflection
 * can read it.
 */
package cn.obbetor.android.base.annotation.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Put {
	/**
	 * 获取接口url
	 * 
	 * @return 接口url
	 */
	public String value();
}
