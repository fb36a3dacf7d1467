package cn.obbetor.android.client.api.net;

import java.io.Serializable;

/**
 * Fields every answer of the app's server carries; response models extend it with their payload.
 */
public class BaseResponse implements Serializable {

    public int code;

    public String message;
}
