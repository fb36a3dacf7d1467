package app.art.android.eplus.callback.functional;

/**
 * 使用四个给定的参数的操作
 *
 **/
public interface Consumer4<T, U, V, W> {

    /**
     * 操作当前已提供的参数指定的结果只是产生副作用
     *
     * @param t 提供给方法的第一个参数
     * @param u 提供给方法的第二个参数
     * @param v 提供给方法的第三个参数
     * @param w 提供给方法的第四个参数
     */
    void accept(T t, U u, V v, W w);

}
