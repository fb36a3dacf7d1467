package cn.obbetor.android.base.annotation.jumper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * 该注解为API声明，主要用于关联Activity中跳转所附带的参数。
 * 
 * 使用方法：
 * 
 * <pre>
 * &#064;ActivityInfo(action = AppInfo.ACTION_ACCOUNT_CENTER)
 * Intent createAccountCenterIntent(@Extra(SmsRequest.KEY_CITY) int cityId)
 * </pre>
 * 
 * 则createAccountCenterIntent生成的Intent将会包含以SmsRequest.KEY_CITY为Key的int参数
 */
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Extra {
	/**
	 * 获取Intent中的对应参数Key。如Intent.getExtra中的Key
	 * 
	 * @return key
	 */
	public String value();

    /**
     * 是否可选参数
     *
     * @return 是否可选
     */
    public boolean option() default false;
}
