/*
 * Reports ad shows and clicks. reportAdEvent turns an Advertisement into an AdEventInfo, hands its
 * JSON to EventUploader and then logs a matching statistics event. openDeepLink opens non-web URLs
 * through an ACTION_VIEW intent.
 */
package cn.obbetor.android.client.adtrack;

import androidx.annotation.NonNull;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.EDJApp;

/**
 * 向服务器对广告曝光或点击进行数据上报
 */
public class EventReporter {

    public static void initialize() {
    }

    public static void prepare(@NonNull final Context context, @NonNull final String subPosition) {
    }


    public static void bind(@NonNull Advertisement ad, @NonNull Context context) {
    }

    public static void reportAdEvent(@NonNull Advertisement ad, @NonNull ClickPosition clickPosition, @NonNull ClickEventType editType) {
        // getAdPosition returns an empty string for null, so toLowerCase never runs on null.
        AdEventInfo adEventInfo = new AdEventInfo(ad.getAdId(), ad.getSource(), ad.getAdPosition().toLowerCase(), ad.getSubPosition());
        adEventInfo.setAdType(ad.getAdType())
                .setImageUrl(ad.getImageUrl())
                .setUrl(ad.getUrl())
                .setTitle(ad.getTitle());

        EventUploader.logEvent(clickPosition.getValue(), editType.getValue(), adEventInfo.toString());
        // The statistics key is the two enum names joined by a dot and lowercased; for example,
        // C_HOME_ADS1 and Click give "c_home_ads1.click".
        StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), String.format("%s.%s", clickPosition.name(), editType.name()).toLowerCase());
    }

    /**
     * 通过自定义协议跳转
     *
     * @param defaultResult 找不到可处理的Activity时的返回值
     * @return 是否可以跳转; false表示不匹配任何协议本类不处理
     */
    public static boolean openDeepLink(Context context, final String url, final boolean defaultResult) {
        boolean valid = !TextUtils.isEmpty(url) && context != null && url.contains("://") && !url.startsWith("http");
        if (valid) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets a context that is not an Activity start the activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return defaultResult;
            }
        } else
            return false;
    }
}
