package app.art.android.eplus.util;

import app.art.android.eplus.callback.ResultCallback;

/**
 * 统一的结果分发器
 */

public class ResultDispatcher {

    /**
     * 通用结果分发方法
     * @param callback 回调接口
     * @param status 状态码
     * @param data 数据
     * @param <T> 数据类型
     */
    public static <T> void dispatch(ResultCallback<T> callback, int status, T data) {
        if (callback != null) {
            callback.onResult(status, data);
        }
    }


}
