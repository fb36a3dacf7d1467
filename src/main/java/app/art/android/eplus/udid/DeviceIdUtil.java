/*
 * Static helpers for device identity: random hex and UUID strings, a short id built from a prefix
 * and two slices of another string, and the Android ID, with unusable values replaced by an empty
 * string.
 */
package app.art.android.eplus.udid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.UUID;

import androidx.annotation.NonNull;

public class DeviceIdUtil {

    public  static String buildIdentifier(@NonNull String prefix, @NonNull String str) {
        if(TextUtils.isEmpty(prefix)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        // str needs at least 11 chars for substring(7,11). For example, prefix "A" with str
        // "abcdefghijk" gives "A-bc-hijk", while a shorter or empty str gives "A-00-0000".
        if(!TextUtils.isEmpty(str) && str.length()>=11) {
            sb.append("-");
            sb.append(str.substring(1,3));
            sb.append("-");
            sb.append(str.substring(7,11));
        }else {
            sb.append("-").append("00").append("-").append("0000");
        }

        return sb.toString();
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    public static String randomHex() {
        SecureRandom random = new SecureRandom();
        // The value lies in 0..2^64-1 and is printed without leading zeros, so it has up to 16 hex
        // digits and sometimes fewer.
        return new BigInteger(64, random).toString(16);
    }

    public static String getAndroidId(Context context) {
        String androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null, that one fixed value and any id under 15 chars all come back as "".
        if (androidid != null && !androidid.equals("9774d56d682e549c") && androidid.length() >= 15) {
            return androidid;
        } else {
            return "";
        }
    }

}
