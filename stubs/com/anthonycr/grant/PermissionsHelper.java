// Stand-in for the Grant runtime-permission library (com.anthonycr.grant), which no registry
// serves: a request from any activity whose outcome is reported with the caller's request code.
package com.anthonycr.grant;

import android.app.Activity;

public final class PermissionsHelper {
    private PermissionsHelper() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, final int requestCode,
                                          final PermissionsCallback callback) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, permissions,
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        callback.onGranted(requestCode);
                    }

                    @Override
                    public void onDenied(String permission) {
                        callback.onDenied(requestCode, permission);
                    }
                });
    }
}
