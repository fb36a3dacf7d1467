package app.art.android.eplus.callback.functional;

/**
 * 使用两个给定的参数的操作
 **/
public interface Consumer2<T, U> {

    /**
     * 操作当前已提供的参数指定的结果只是产生副作用
     *
     * @param t 第一个输入类型。
     * @param u 第二个输入类型。
     */
    void accept(T t, U u);

}
