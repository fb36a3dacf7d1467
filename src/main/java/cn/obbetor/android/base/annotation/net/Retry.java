/*
 * Marks a method with a required int retry count, kept at runtime; no bound is set, so zero or
 * negative values compile.
 */
package cn.obbetor.android.base.annotation.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Retry {
	/**
	 * 获取重试次数
	 * 
	 * @return 重试次数
	 */
	public int value();
}
