package cn.obbetor.android.base.annotation.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * 功能:
 *
 * 该注解为API声明，主要用于接口定义和声明。
 * 该注解添加到服务接口方法上。
 * 
 * 开发人员使用方法如下：
 * <pre>
 * 	&#064;Post(API.Url.GETUSERACCOUNT)
 *	 public String getAccount();
 * </pre>
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Post {
	/**
	 * 获取接口url
	 * 
	 * @return 接口url
	 */
	public String value();
}
