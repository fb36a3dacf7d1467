/*
 * Shares a WeChat mini program card to a chat session once Glide has loaded its thumbnail. The
 * constructor copies the share fields out of the JS bridge's JSON params. onResourceReady
 * compresses the bitmap and calls sendToWeChat, while onLoadFailed sends with an empty thumbnail.
 * sendToWeChat fills the mini program object, message and request, sends them, and only if the
 * send fails runs checkParams to choose the error JSON it returns through the bridge callback.
 */
package cn.obbetor.android.client.share;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.obbetor.android.base.util.WebViewJavascriptBridge;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Loads the thumbnail and shares a WeChat mini program, reporting failures to the JS bridge.
 */
public class MiniProgramShareTarget extends SimpleTarget<Bitmap> {

    private int miniProgramType;

    private String webpageUrl;
    private String path;
    private String userName;    //小程序原始id

    String placeholder = "";

    private String title;
    private String description;
    private boolean withShareTicket;

    /**
     * Built once per target and changed by sendToWeChat; mediaMessage wraps this same instance, so
     * fields set later still reach the request.
     */
    WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();

    SendMessageToWX.Req request = new SendMessageToWX.Req();

    WXMediaMessage mediaMessage = new WXMediaMessage(miniProgramObject);

    WebViewJavascriptBridge.WVJBResponseCallback callback;
    private JSONObject params;

    public MiniProgramShareTarget(WebViewJavascriptBridge.WVJBResponseCallback callback, JSONObject params) {
        this.callback = callback;
        this.params = params;
        webpageUrl = params.optString("webpage");
        // Falls back to -1 when "type" is absent or not an integer, because optString
        // then yields a non-numeric string; checkParams then reports the bad type.
        try {
            miniProgramType = Integer.valueOf(params.optString("type"));
        } catch (NumberFormatException e) {
            miniProgramType = -1;
        }
        userName = params.optString("id");
        path = params.optString("path");
        title = params.optString("title");
        description = params.optString("desc");
        withShareTicket = params.optBoolean("withShareTicket");
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        // A failed thumbnail load still shares the card, just with an empty thumbnail byte array.
        sendToWeChat(new byte[0]);
    }

    /**
     * Returns 0 when there is no callback to report to or when every checked field is valid. It
     * returns 1 for an empty webpage, 2 for a type outside 0..2, and 3 for an empty id.
     * sendToWeChat reads it after a failed send to pick the message.
     */
    public int checkParams() {
        if (callback == null) {
            return 0;
        }
        if (TextUtils.isEmpty(webpageUrl)) {
            return 1;
        }
        if (miniProgramType < 0 || miniProgramType > 2) {
            return 2;
        }
        if (TextUtils.isEmpty(userName)) {
            return 3;
        }
        return 0;
    }

    public void sendToWeChat(byte[] thumbData) {
        miniProgramObject.webpageUrl = webpageUrl;

        //set miniprogram type
        miniProgramObject.miniprogramType = miniProgramType;

        //Original ID
        miniProgramObject.userName = userName;

        try {
            // The webpage is URL-encoded into a url query parameter on the path, so path "pages/a"
            // with webpage "x/y?z" gives "pages/a?url=x%2Fy%3Fz"; if the UTF-8 encoding throws,
            // this call leaves path unset.
            miniProgramObject.path = path + "?url=" + URLEncoder.encode(webpageUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        miniProgramObject.withShareTicket = withShareTicket;

        mediaMessage.title = title;
        mediaMessage.description = description;

        mediaMessage.thumbData = thumbData;

        request.transaction = "obbetor";
        request.message = mediaMessage;
        request.scene = SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = WXAPIFactory.createWXAPI(EDJApp.getInstance(), EDJApp.getInstance().getResources().getString(R.string.wx_appid));
        // A false result runs the checks below. Code 404 covers the parameter errors and 500
        // covers any other send failure, and each response embeds the raw params JSON as key.
        boolean isSuccess = api.sendReq(request);
        if (!isSuccess) {
            int checkNum = checkParams();
            String errorResult = "";
            if (callback != null) {
                if (checkNum == 1) {
                    errorResult = "{\"code\":\"404\",\"message\":\"参数错误:webpage\",\"key\":" + params.toString() + "}";
                    callback.callback(errorResult);
                } else if (checkNum == 2) {
                    errorResult = "{\"code\":\"404\",\"message\":\"参数错误:type仅可为0,1,2\",\"key\":" + params.toString() + "}";
                    callback.callback(errorResult);
                } else if (checkNum == 3) {
                    errorResult = "{\"code\":\"404\",\"message\":\"参数错误:id\",\"key\":" + params.toString() + "}";
                    callback.callback(errorResult);
                } else {
                    errorResult = "{\"code\":\"500\",\"message\":\"微信分享错误\",\"key\":" + params.toString() + "}";
                    callback.callback(errorResult);
                }
            }
        }
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition transition) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        resource.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // A JPEG at quality 100 larger than 128 KB (131072 bytes) is rejected with an error when a
        // callback exists; without a callback the oversized thumbnail is sent anyway.
        if (baos.toByteArray().length > 128 * 1024) {
            if (callback != null) {
                String errorResult = "{\"code\":\"404\",\"message\":\"图片过大\",\"key\":" + params.toString() + "}";
                callback.callback(errorResult);
                return;
            }
        }
        sendToWeChat(baos.toByteArray());
    }
}
