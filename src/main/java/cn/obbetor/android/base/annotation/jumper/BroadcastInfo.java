package cn.obbetor.android.base.annotation.jumper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * 该注解为API声明，主要用于引入发送广播的能力
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface BroadcastInfo {
	 
	/**
	 * 定义广播对应的Action
	 * 
	 * @return 广播Action
	 */
	public String value();
	
	
	/**
	 * 定义广播是否为当前应用内部广播
	 * 
	 * @return 是否为本地广播
	 */
	public boolean local() default true;
}
