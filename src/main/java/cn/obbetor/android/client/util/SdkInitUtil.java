package cn.obbetor.android.client.util;

import android.content.Context;

import com.igexin.sdk.PushManager;

/**
 * Starts the third-party SDKs that may only run once the user has agreed to the privacy policy and
 * that nothing else starts: the push client, whose client id reaches GetuiIntentService.
 */
public class SdkInitUtil {

    public static void init(Context context) {
        PushManager.getInstance().initialize(context);
    }
}
