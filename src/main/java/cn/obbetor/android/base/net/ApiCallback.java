package cn.obbetor.android.base.net;

import java.util.Map;

/**
 * Wraps the execution of an API request; an implementation runs process.execute() and returns
 * its result.
 */
public abstract class ApiCallback {
    public abstract NetResult handle(ApiProcess process, String method, Map<String, ?> args,
                                     Map<String, String> data, String actionName);
}
