/*
 * Registers a push token with the server and reports the outcome to an optional listener.
 * uploadToken sends the token alone, while bindUserAndToken adds the account token from
 * AccountManager. Both go through sendToken, whose success response fires the matching notify
 * method. unbindToken makes no server call and posts the unbind notification after 100 ms. Each
 * notify method checks for a null listener, so calls made before setListener only log.
 */
package cn.obbetor.android.client.push;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.SystemApi;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.logging.EdjLogger;

import app.art.android.eplus.callback.functional.Consumer1;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * 上传推送Token到服务器,并通知绑定、解绑结果
 */
public class PushTokenBinder {

    private EdjLogger logger = EdjLogger.forTag(PushTokenBinder.class.getSimpleName());

    private TokenListener listener;

    interface TokenListener {

        public void onBindSuccess();

        public void onUnbindSuccess();

        public void onUploadSuccess();
    }

    private void notifyBindSuccess() {
        logger.debug("notifyBindTokenSuccess");
        if (getListener() != null) {
            getListener().onBindSuccess();
        }
    }

    private void notifyUnbindSuccess() {
        logger.debug("notifyUnbindTokenSuccess");
        if (getListener() != null) {
            getListener().onUnbindSuccess();
        }
    }

    private void notifyUploadSuccess() {
        logger.debug("notifyUploadTokenSuccess");
        if (getListener() != null) {
            getListener().onUploadSuccess();
        }
    }

    public void setListener(TokenListener listener) {
        this.listener = listener;
    }

    public TokenListener getListener() {
        return listener;
    }

    public void uploadToken(String token) {
        logger.debug("uploadToken:" + token);
        cancelProcess();
        // Passes null as the client token, which is the only difference from bindUserAndToken.
        this.sendToken(token, null, new Consumer1<Integer>() {
            @Override
            public void accept(Integer integer) {
                notifyUploadSuccess();
            }
        });
    }


    public void bindUserAndToken(long cid, String token) {
        logger.debug("bindUserAndTokend:" + cid + "," + token);
        cancelProcess();
        // The cid argument is only logged; the account comes from AccountManager.getToken().
        this.sendToken(token, AccountManager.getToken(), new Consumer1<Integer>() {
            @Override
            public void accept(Integer integer) {
                notifyBindSuccess();
            }
        });
    }

    public void unbindToken(String token) {
        logger.debug("unbindToken:" + token);
        cancelProcess();
        // Success is reported after a 100 ms delay on EDJApp.timeoutHandler, whatever the token.
        EDJApp.timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyUnbindSuccess();
            }
        }, 100);

    }

    public void cancelProcess() {
        logger.debug("cancelProcess");
    }

    private void sendToken(String token, String clientToken, final Consumer1<Integer> callback) {
        SystemApi.registerPush(token, clientToken, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The callback is invoked only from the success listener, with 0. The error
                // listener argument is null, so a failed request notifies nobody from here.
                callback.accept(0);
            }
        }, null);
    }
}
