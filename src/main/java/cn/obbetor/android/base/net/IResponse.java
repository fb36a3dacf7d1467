package cn.obbetor.android.base.net;

import java.util.Map;

/**
 * A parsed API response the request code fills with the HTTP details.
 */
public interface IResponse {
    void setHeader(Map<String, String> header);

    void setStatusCode(int statusCode);

    void setErrorCode(int code);
}
