/*
 * Runs only the PushBaseActivity setup, which may start the home screen, then finishes at once;
 * SystemMessageNotificationHandleActivity sends unlisted push types here.
 */
package cn.obbetor.android.client.module.push.ui;

import android.os.Bundle;

public class MessageNotificationHandleActivity extends PushBaseActivity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageNotificationHandleActivity.this.finish();

    }

}
