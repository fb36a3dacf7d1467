package app.art.android.eplus.callback;

/**
 * 返回结果回调
 *
 * @param <T> 指定返回类型
 */
public interface ResultCallback<T> {

    /**
     * 执行返回操作
     *
     * @param statusCode 状态码
     * @param data       返回数据
     */
    void onResult(int statusCode, T data);

}
