package cn.obbetor.android.client.api.net;

/**
 * Fields every answer of the app's server carries; response models extend it with their payload.
 */
public class BaseResponse {

    public int code;

    public String message;
}
