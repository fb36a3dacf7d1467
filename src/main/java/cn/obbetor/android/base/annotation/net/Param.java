package cn.obbetor.android.base.annotation.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * 功能:
 *
 * 该注解为API声明，主要用于接口的Get和Post中对请求参数的声明。
 * 
 * 开发人员使用方法如下：
 * <pre>
 * public interface MyApi {
 * 		&#064;Get(URL_GET_USERACCOUNT)
 *BgAccountInfoResponse getAccount();
 * 		
 * 		&#064;Post("/mkaccount.json")
 * 		void finishFillActivation(&#064;Param("account")String account);
 * }
 * </pre>
 */
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Param {
	// Request parameter name; the annotated argument is sent under this key.
	String value();
	String mediaType() default  "image/*";
}
