package cn.obbetor.android.base.net;

/**
 * Runs one request.
 */
public interface ApiProcess {
    NetResult execute();
}
