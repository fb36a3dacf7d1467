/*
 * Checks that a phone string is exactly 11 digits starting with 1. A null argument throws
 * NullPointerException.
 */
package app.art.android.eplus.util.common;

public class PhoneValidator {
        //用户输入手机号
    /**
     * @param phone 电话号码
     * @return boolean
     */
    public static boolean isValidPhone(String phone){
        boolean isA = false;
        if (phone.matches("^[1]\\d{10}$")){
           isA = true;
        }
        return isA;
    }
}
