package app.art.android.eplus.callback;

/**
 * 错误码
 */

public interface StatusCodes {

    /**
     * int类型常量，{@code 0}，表示OK。
     */
    int STATUS_OK = 0;

    /**
     * int类型常量，{@code -1}，表示失败。
     */
    int STATUS_FAILED = -1;

}
