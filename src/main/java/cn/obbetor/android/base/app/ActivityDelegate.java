/*
 * Lifecycle and content-view hooks an activity routes through a delegate: six lifecycle callbacks
 * plus three setContentView overloads.
 */
package cn.obbetor.android.base.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

interface ActivityDelegate {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void setContentView(int layoutResID);

    void setContentView(View view);

    void setContentView(View view, ViewGroup.LayoutParams params);
}
