/*
 * Responds to content-change notifications by reading the newest SMS body and passing a four-digit
 * code to a registered listener, but only when the app holds READ_SMS. onChange queries all
 * messages newest first and takes the first non-empty body. It then strips every non-digit and
 * calls SmsCodeListener.onCodeReceived only if DriverMessages.isServiceMessage accepts the text
 * and exactly four digits remain. setListener must be called before a change arrives, or the code
 * is dropped.
 */
package cn.obbetor.android.client.component.receiver;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import app.config.DriverMessages;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.logging.EdjLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsObserver extends ContentObserver {
    private EdjLogger logger = EdjLogger.forTag(SmsObserver.class
            .getSimpleName());
    private Context context;
    private SmsCodeListener smsListener;

    public interface SmsCodeListener {
        public void onCodeReceived(String code);
    }

    /**
     * The cursor is reopened on every onChange and closed once the body has been read.
     */
    private Cursor cursor = null;

    public SmsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;

    }

    /**
     * The message is trimmed here before the check, so callers may pass the raw body.
     */
    public static boolean isVerifySms(String sms) {
        boolean isVerifySms = DriverMessages
                .isServiceMessage(sms.trim());
        return isVerifySms;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // 权限检查
        boolean granted = EDJApp
                .getInstance()
                .getPackageManager()
                .checkPermission(Manifest.permission.READ_SMS,
                        EDJApp.getInstance().getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // Without READ_SMS the content query is never attempted and no callback fires.
        if (!granted) {
            // 没有权限，直接返回
            return;
        } else {
            Uri uri = Uri.parse("content://sms/");
            try {
                // A failed query is only logged. The cursor is then cleared, so nothing is read.
                cursor = context.getContentResolver().query(uri, null, null,
                        null, "date desc");
            } catch (Exception e) {
                cursor = null;
                logger.debug("read sms permisson error!");
            } // 按date排序查询手机里面短信
            if (cursor != null) {
                StringBuffer mBuffer = new StringBuffer();
                // Rows come newest first, so the loop stops at the first row whose body is
                // non-empty; empty bodies ahead of it add nothing to the buffer.
                while (cursor.moveToNext()) {

                    mBuffer.append(cursor.getString(cursor
                            .getColumnIndex("body")));
                    if (!TextUtils.isEmpty(mBuffer.toString())) {
                        break;
                    }
                }
                cursor.close();
                // Removing every non-digit keeps the body's digits in order. A body whose only
                // digits are 4821 yields "4821" and passes the length check. Any extra digit in
                // the text makes the count differ from four, and the callback is skipped.
                Pattern p = Pattern.compile("[^0-9]");
                Matcher m = p.matcher(mBuffer.toString());
                logger.debug("USER, sms received");
                // 验证码短信且只含4位数字时回调
                if (isVerifySms(mBuffer.toString())
                        && m.replaceAll("").trim().length() == 4) {
                    String verifyCode = m.replaceAll("").trim();
                    if (smsListener != null) {
                        smsListener.onCodeReceived(verifyCode);
                    }

                }
            }

        }
    }

    public void setListener(SmsCodeListener listener) {
        smsListener = listener;
    }

    /**
     * Returning true makes onChange run even for changes this observer's own code caused.
     */
    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }
}
