/*
 * Exception carrying an API error code. getMessage fills an empty message on first call: fixed
 * text for codes -1000, 1, -1028 and 2, otherwise the cause's message. It then caches the result
 * in the field.
 */
package cn.obbetor.android.client.net.exception;

import android.text.TextUtils;

import cn.obbetor.android.client.netstate.ResponseCode;

import java.io.IOException;

public class ApiException extends IOException  implements ResponseCode{
    private int code = -1024;
    private String message;
    private Throwable cause;

    /**
     * super() is not given the cause, so getCause() and stack traces do not show it; only
     * getMessage reads this private field.
     */
    public ApiException(Throwable cause, int code) {
        this.cause = cause;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        if(TextUtils.isEmpty(message)) {
            try {
                switch (code) {
                    case -1000:
                        message = "sig签名验证失败";
                        break;
                    case 1:
                        message = "token失效";
                        break;
                    case -1028:
                        message = "数据解析异常";
                        break;
                    case 2:
                        message = "参数错误";
                        break;
                    default:
                        message = cause.getMessage();
                }


            }catch (Exception e){
                // With no cause, cause.getMessage() throws and this text is used instead. For
                // example, new ApiException("", 7) has a null cause and an unlisted code.
                message = "未知错误";
            }
        }

        return message;
    }


    /**
     * The given message and cause are kept in this class's own fields, so getMessage returns
     * the message, or the cause's message when the given one is empty.
     */
    public ApiException(String message,Throwable cause) {
        super(message,cause);
        this.message = message;
        this.cause = cause;
    }

    public ApiException(String message ,int code){
        super(message);
        this.message = message;
        this.code = code;
    }
}
