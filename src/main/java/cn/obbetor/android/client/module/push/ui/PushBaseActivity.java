/*
 * Base for the push-handling activities. When the app has no top activity, onCreate starts
 * HomeActivity and records this as newApp. launchIntent then delays each later start by 500 ms on
 * such a cold start, and starts immediately otherwise. Subclasses must call super.onCreate before
 * launchIntent so that newApp is already set.
 */
package cn.obbetor.android.client.module.push.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.obbetor.android.base.app.Activity;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;

public class PushBaseActivity extends Activity {

    /**
     * Stays false unless onCreate found no top activity.
     */
    protected boolean newApp = false;

    protected void launchIntent(final Intent intent) {
        if (newApp) {
            EdjLogger.debug("PushBaseActivity", "isNewApp");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PushBaseActivity.this.startActivity(intent);
                }
            }, 500);
        } else {
            EdjLogger.debug("PushBaseActivity", "no isNewApp");
            PushBaseActivity.this.startActivity(intent);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                // no activity on top: start the home screen first and delay further launches
                if (EDJApp.getInstance().getTopActivity() == null) {
                    Intent newIntent = new Intent(this, HomeActivity.class);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(newIntent);

                    newApp = true;
                }

    }

}
