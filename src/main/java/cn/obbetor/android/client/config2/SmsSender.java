/*
 * Hands an SMS to the system messaging app prefilled with recipient and body, so the user sends it
 * there. sendSms keeps the given callback in a static field, replacing any earlier one, logs the
 * number and content, and then starts the intent.
 */
package cn.obbetor.android.client.config2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.art.android.eplus.callback.functional.Consumer1;
import cn.obbetor.android.client.logging.EdjLogger;

public class SmsSender {

    private static Consumer1<Integer> callback;

    /**
     * 使用系统的短信app,短信由系统发送
     */
    public static void sendSms(Context context,String phoneNumber,String content,Consumer1<Integer> callback) {
        SmsSender.callback = callback;
        EdjLogger.debug("send_sms", "number:" + phoneNumber);
        EdjLogger.debug("send_sms", "content:" + content);
        startSmsIntent(context,phoneNumber,content);
    }

    public static void initialize(Context context) {
    }

    private static void startSmsIntent(Context context,String phoneNumber, String content) {
        //短信跳转
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        // ACTION_SENDTO with an "smsto:" URI addresses the number, and the body goes in the
        // "sms_body" extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", content);
        context.startActivity(intent);
    }
}
