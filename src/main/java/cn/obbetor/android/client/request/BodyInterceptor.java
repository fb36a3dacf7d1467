package cn.obbetor.android.client.request;

import f.c0;
import f.k0;

import java.io.IOException;

/**
 * Holds a body and an enabled flag, but the intercept method always passes the request on
 * unchanged and never reads either.
 */
public class BodyInterceptor implements c0 {

    private DataBody body;
    private boolean enabled = false;



    @Override
    public k0 a(c0.a_2 chain) throws IOException {


        return chain.a(chain.request());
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

    public void clearBody() {
        this.body = null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
