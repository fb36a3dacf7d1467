/*
 * Each lifecycle override and each setContentView overload lets FragmentActivity do its work first
 * and only then passes the same call to one delegate, made per screen instance by
 * ActivityDelegates.
 */
package cn.obbetor.android.base.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens: forwards each lifecycle step and content view change to its
 * ActivityDelegate, which reports the step to the Application.
 */
public class Activity extends FragmentActivity {
    /**
     * Made while the instance is constructed, before onCreate, so the delegate exists for the
     * first forwarded call.
     */
    private final ActivityDelegate mDelegate = ActivityDelegates.create(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Super runs first here and in every override, so the delegate always acts after the
        // framework step has finished, onDestroy included.
        super.onCreate(savedInstanceState);
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDelegate.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDelegate.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDelegate.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The delegate is told after the layout is installed, so it can look up views in it.
        super.setContentView(layoutResID);
        mDelegate.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        mDelegate.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        mDelegate.setContentView(view, params);
    }
}
