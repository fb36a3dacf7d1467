package app.art.android.eplus.callback.functional;

/**
 * 使用一个指定的参数的操作
 *
 **/
public interface Consumer1<T> {

    /**
     * 操作当前已提供的参数指定的结果只是产生副作用
     *
     * @param t 输入类型。
     */
    void accept(T t);

}
