package cn.obbetor.android.base.annotation.jumper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * 功能:
 *
 * 该注解为API声明，主要用于Activity中Intent Scheme跳转所附带的参数。
 */
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface IntentUri {

}
