/*
 * OkHttp interceptor that holds a replaceable DataBody and an enabled flag, which is off by
 * default. intercept passes each request on unchanged and returns the response from the rest of
 * the chain.
 */
package cn.obbetor.android.client.request;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

public class BodyInterceptor implements Interceptor {

    private DataBody body;
    private boolean enabled = false;



    @Override
    public Response intercept(Chain chain) throws IOException {


        return chain.proceed(chain.request());
    }

    public DataBody getBody() {
        return body;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setBody(DataBody body) {
        this.body = body;
    }

    /**
     * Sets the body to null, after which getBody returns null until setBody is called again.
     */
    public void clearBody() {
        this.body = null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
