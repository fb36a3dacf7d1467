package cn.obbetor.android.base.annotation.jumper;

import android.app.Activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * 该注解为API声明，主要用于进行界面跳转。
 * 
 * 该注解添加到方法上。
 *
 * 开发人员使用方法如下：
 * <pre>
 * 	&#064;ActivityInfo(action =
 *	 AppInfo.ACTION_HELP)
 * 	Intent createHelpIntent();
 * </pre>
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityInfo {

	/**
	 * 定义跳转界面
	 * 
	 * @return 跳转界面
	 */
	public Class<? extends Activity> clz() default Activity.class;

	/**
	 * 定义跳转Action
	 * 
	 * @return 跳转Action
	 */
	public String action() default "";

	/**
	 * 定义Activity跳转的标志位
	 * 
	 * @return 跳转的标志位
	 */
	public int[] defaultFlags() default {};
}
