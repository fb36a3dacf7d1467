package app.art.android.eplus.callback.functional;

/**
 * 使用五个给定的参数的操作
 *
 **/
public interface Consumer5<T, U, V, W, X> {

    /**
     * 操作当前已提供的参数指定的结果只是产生副作用
     *
     * @param t 提供给方法的第一个参数
     * @param u 提供给方法的第二个参数
     * @param v 提供给方法的第三个参数
     * @param w 提供给方法的第四个参数
     * @param x 提供给方法的第五个参数
     */
    void accept(T t, U u, V v, W w, X x);

}
