package cn.obbetor.android.base.annotation.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * 功能:
 *
 * 该注解为API声明，主要用于接口声明中对参数路径的配置。
 *
 * 开发人员使用方法如下：
 * <pre>
 * public interface MyApi {
 * 		&#064;Get("/user.json")
 * 		public String getAccount(&#064;Path String userId);
 * }
 * </pre>
 */
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Path {

}
