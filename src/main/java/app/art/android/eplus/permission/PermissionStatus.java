/*
 * Error kinds passed to PermissionCallback.onError, each pairing a fixed numeric code from 0 to 3
 * with a message.
 */
package app.art.android.eplus.permission;

public enum PermissionStatus {
    BELOW_M(0, "安卓版本小于6.0"),
    CONTEXT_NULL(1, "上下文未初始化"),
    PERMISSION_EMPTY(2, "准备申请的权限为空"),
    USER_DENY(3, "用户拒绝");

    int code;
    String message;

    PermissionStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
