package cn.obbetor.android.base.net;

/**
 * Outcome of one request: the response on success, the exception on failure.
 */
public class NetResult {
    public boolean mIsSuccess;
    public IResponse mIResponse;
    public Exception mException;
}
