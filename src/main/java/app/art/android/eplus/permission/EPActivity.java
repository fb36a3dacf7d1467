/*
 * Relays a runtime permission request from a non-Activity context. It reads a callback tag and a
 * permission list from its extras and asks the system using the tag as the request code. It then
 * hands the answer to PermissionRequest.dispatchResult and finishes itself.
 */
package app.art.android.eplus.permission;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public class EPActivity extends Activity {
    private int callbackTag = 1;
    private ArrayList<String> permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            callbackTag = getIntent().getExtras().getInt(PermissionRequest.KEY_CALLBACK_TAG, 1);
            permissions = getIntent().getExtras().getStringArrayList(PermissionRequest.KEY_PERMISSIONS);
        }
        // Finishes at once when there is nothing to ask or the platform lacks requestPermissions,
        // so no callback is dispatched in that case.
        if (permissions != null && !permissions.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions.toArray(new String[0]), callbackTag);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest.dispatchResult(requestCode, permissions, grantResults);
        finish();
    }
}
