package app.art.android.eplus.permission;

import java.util.List;

/**
 * Both methods are empty by default, so callers override only the outcome they care about.
 */
public class PermissionCallback {

    /**
     * 权限申请异常的回调
     *
     * @param errorType 异常类型
     * @param permissions 本次申请相关的权限
     */
    public void onError(PermissionStatus errorType, List<String> permissions) {
    }

    /**
     * 权限申请结果的回调
     *
     * @param agreePermission 被允许的权限
     * @param forbidPermission 被拒绝的权限
     */
    public void onResult(List<String> agreePermission, List<String> forbidPermission) {
    }

}
