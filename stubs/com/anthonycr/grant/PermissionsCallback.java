// Stand-in for the Grant runtime-permission library (com.anthonycr.grant), which no registry
// serves: the outcome of a request made with a request code (PermissionsHelper.requestPermissions,
// BaseActivity.requestPermissions).
package com.anthonycr.grant;

public interface PermissionsCallback {
    void onGranted(int requestCode);

    void onDenied(int requestCode, String permission);
}
