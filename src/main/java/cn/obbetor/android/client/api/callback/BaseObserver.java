/*
 * Parses each raw string response into a JSONObject and decides between success and failure. A
 * "code" of 0, or no code at all, goes to onSuccess with the shared Gson. Any other code, and any
 * JSON or transport error, ends in handleError, which shows a toast and then calls onFailure.
 * Subclasses supply only onSuccess and onFailure.
 */
package cn.obbetor.android.client.api.callback;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.net.exception.ApiException;
import cn.obbetor.android.client.config.AppConstants;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseObserver<T> implements Observer<String> {
    @Override
    public void onSubscribe(@NonNull Disposable e) {

    }

    @Override
    public void onNext(@NonNull String response) {
        try {
            // 将返回的字符串转换为JSONObject
            JSONObject jsonObject = new JSONObject(response);
            // optInt defaults to 0, so a body without "code" counts as success. For example,
            // {"code":3,"message":"x"} calls handleError(3, ...) with the message x.
            int status = jsonObject.optInt("code",0);
            String errorMsg = jsonObject.optString("message", "未知错误");
            if (status == 0) {
                onSuccess(AppConstants.GSON, jsonObject);
            } else {
                handleError(status, new ApiException(errorMsg, status));
            }
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
            handleError(-1028, jsonEx);
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        ApiException apiException;
        // Maps the error type to a code: JSON parse problems get -1028 (the same code onNext
        // uses), socket timeouts get -1026 and anything else gets -1024.
        if (e instanceof ApiException) {
            // 请求执行异常
            apiException = (ApiException) e;
        } else if (e instanceof JsonParseException || e instanceof JSONException) {
            // Json数据转化异常
            apiException = new ApiException(e, -1028);
        } else if(e instanceof SocketTimeoutException){
            // 请求超时
            apiException = new ApiException(e, -1026);
        } else {
            // 其他异常
            apiException = new ApiException(e, -1024);
        }
        handleError(apiException.getCode(), apiException);
    }


    @Override
    public void onComplete() {

    }

    /**
     * The toast comes first, so onFailure runs after e.getMessage() has already been shown to the
     * user.
     */
    public void handleError(int status, Exception e) {
        ToastUtil.showMessage(e.getMessage());
        onFailure(status, e.getMessage());
    }

    public abstract void onSuccess(Gson gson, JSONObject jsonObj);

    public abstract void onFailure(int status, String msg);

}
