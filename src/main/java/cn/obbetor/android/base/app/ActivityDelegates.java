/*
 * Static factory that returns a new DefaultActivityDelegate on every call; the private constructor
 * blocks instances.
 */
package cn.obbetor.android.base.app;

final class ActivityDelegates {
    private ActivityDelegates() {

    }

    public static ActivityDelegate create(Activity activity) {
        return new DefaultActivityDelegate(activity);
    }
}
