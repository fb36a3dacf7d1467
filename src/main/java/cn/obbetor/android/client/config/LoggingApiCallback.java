/*
 * Wraps each API call in debug logging. It prints the arguments as pretty JSON, runs the call and
 * times it, then logs either the response or the exception message and returns the result
 * untouched.
 */
package cn.obbetor.android.client.config;

import cn.obbetor.android.base.net.ApiCallback;
import cn.obbetor.android.base.net.ApiProcess;
import cn.obbetor.android.base.net.NetResult;
import cn.obbetor.android.client.logging.EdjLogger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

public class LoggingApiCallback extends ApiCallback {
    @Override
    public NetResult handle(ApiProcess process, String method, Map<String, ?> args,
                            Map<String, String> data, String actionName) {

        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        // The METHOD entry of args must be present, since toString is called on it. Its text
        // becomes both the logger tag and the name shown in brackets.
        String tag = args.get(CommonKeys.METHOD).toString();
        EdjLogger.forTag(tag).debug(">>> %s(%s), param=%s",
                actionName, tag, gson.toJson(args));

        // The timing covers only process.execute, so formatting the request as JSON is not
        // counted.
        long startTime = System.currentTimeMillis();

        NetResult result = process.execute();

        long duration = System.currentTimeMillis() - startTime;

        if (result.mIsSuccess) {
            EdjLogger.forTag(tag).debug("<<< %s(%s):%sms, resp=%s",
                    actionName, tag, duration,
                    gson.toJson(result.mIResponse));
        } else {
            EdjLogger.forTag(tag).debug("<<< %s(%s):%sms, error=%s",
                    actionName, tag, duration,
                    result.mException.getMessage());

        }

        return result;
    }
}
