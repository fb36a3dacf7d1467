// Stand-in for the Grant runtime-permission library (com.anthonycr.grant), which no registry
// serves: the outcome of one request, onGranted once every permission is held, or onDenied for
// the first one refused; both run on the main looper.
package com.anthonycr.grant;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public abstract class PermissionsResultAction {
    private final Set<String> mPermissions = new HashSet<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDone;

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    synchronized void registerPermissions(String[] permissions) {
        for (String permission : permissions) {
            mPermissions.add(permission);
        }
    }

    /** Takes the result of one permission; returns true once this action has reported. */
    synchronized boolean onResult(final String permission, boolean granted) {
        if (mDone) {
            return true;
        }
        if (!mPermissions.remove(permission)) {
            return false;
        }
        if (!granted) {
            mDone = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDenied(permission);
                }
            });
        } else if (mPermissions.isEmpty()) {
            mDone = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onGranted();
                }
            });
        }
        return mDone;
    }
}
