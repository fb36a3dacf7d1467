package cn.obbetor.android.base.annotation.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * 功能:
 *
 * 该注解为API声明，主要用于接口方法中对请求头参数的声明。
 * 
 * 开发人员使用方法如下：
 * <pre>
 * public interface MyApi {
 * 		&#064;Post("/mkaccount.json")
 * 		public void finishFillActivation(&#064;Header("account") String account);
 * }
 * </pre>
 */
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Header {
	// Request header name; the annotated parameter's value is sent under this name.
	public String value();
}
