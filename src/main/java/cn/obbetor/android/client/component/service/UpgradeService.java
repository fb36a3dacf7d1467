/*
 * Runs upgrade work off the main thread: IntentService queues each start intent and hands them one
 * at a time to onHandleIntent, which forwards only actions with the UpgradeManager prefix to the
 * manager obtained in onCreate.
 */
package cn.obbetor.android.client.component.service;

import androidx.annotation.Nullable;

import android.app.IntentService;
import android.content.Intent;

import cn.obbetor.android.client.config2.UpgradeManager;

public class UpgradeService extends IntentService {
    UpgradeManager upgradeManager;
    public UpgradeService() {
        super("UpgradeService");
        // With redelivery on, the system restarts the service with the pending intent if the
        // process is killed mid-task.
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        upgradeManager = UpgradeManager.getInstance(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getAction() != null && intent.getAction().startsWith("cn.obbetor.android.UpgradeManager")) {
            upgradeManager.handleIntent(intent);
        }
    }
}
