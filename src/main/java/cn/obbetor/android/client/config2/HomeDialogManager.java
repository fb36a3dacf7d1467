/*
 * Coordinates home-screen dialogs through a DialogManager queue held by a lazily created
 * singleton. start must run before runAfterWelcome can queue anything, because it stores the queue
 * and listener. It then queues an upgrade entry whose runnable checks for an upgrade, sets the
 * shown flag and calls onReady. After that flag is set, later start calls skip the queue and call
 * onReady directly. attachRouter pauses the main module's sync, if there is one, and calls
 * suppress on the same-named manager in the order submit package.
 */
package cn.obbetor.android.client.config2;

import android.content.Context;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.module.order.ui.driver.DriverPushHandler;
import cn.obbetor.android.client.ui.dialog.DialogEntry;
import cn.obbetor.android.client.ui.dialog.DialogManager;
import cn.obbetor.android.client.ui.dialog.DialogType;
import cn.obbetor.android.client.logging.EdjLogger;

public class HomeDialogManager {
  
  private static final String TAG = "HomeDialogManager";
  public static final int MODE_MULTI = 0x02;
  public static final int MODE_SINGLE = 0x01;
  private DialogListener listener;
  private DialogManager dialogQueue;
  /**
   * Set only inside the queued runnable. If start is called again before that entry runs, a second
   * upgrade entry is queued.
   */
  private boolean upgradeShown;
  private static HomeDialogManager instance;
  
  private HomeDialogManager() {
  }
  
  /**
   * Stores the dialog queue and listener, then queues the upgrade check.
   */
  public void start(Context context, DialogManager dialog, DialogListener listener) {
    this.dialogQueue = dialog;
    this.listener = listener;
    showUpgradeDialog(context);
  }
  
  private void showUpgradeDialog(final Context context) {
    if (!upgradeShown) {
      EdjLogger.debug("dialog_priority", "UPGRADE_DIALOG");
      dialogQueue.enqueue(new DialogEntry(DialogType.UPGRADE_DIALOG, new Runnable() {
        
        @Override
        public void run() {
          EdjLogger.debug(TAG, "检查更新: ");
          UpgradeManager.checkUpgrade(context);
          upgradeShown = true;
          // Reads the listener field when the entry runs, not when it was queued. A later start
          // call therefore replaces the listener that receives onReady.
          HomeDialogManager.this.listener.onReady(context);
        }
      }));
    }
    else {
      listener.onReady(context);
    }
  }
  
  public void runAfterWelcome(final DialogAction action) {
    // Posts to the UI handler with a 1000 ms delay. Nothing is queued if the show_day_time ad
    // preference is false or dialogQueue has not yet been set by start.
    Globals.UI_HANDLER.postDelayed(() -> {
      if (AppConstants.ADS_PREFS.getBoolean("show_day_time", false)) {
      if (dialogQueue != null) {
        dialogQueue.enqueue(new DialogEntry(DialogType.AD_PICS_ACTIVITY, () -> action.run()));
      }
      }
    }, 1000);
  }

  public void attachRouter(DriverPushHandler mPushInfo) {
    if (EDJApp.getInstance().getMainModule() != null) {
      EDJApp.getInstance().getMainModule().pauseSync();
    }
    cn.obbetor.android.client.order.submit.HomeDialogManager.getInstance().suppress();
  }
  
  /**
   * Lazily creates the single instance on the first call, with no locking around the null check.
   */
  public static HomeDialogManager getInstance() {
    if (instance == null) {
      instance = new HomeDialogManager();
    }
    return instance;
  }

  public interface DialogListener {
    
    void onReady(Context application);
    
    /**
     * Declared for implementers, but nothing in this class calls onSkipped.
     */
    void onSkipped(Context application);
  }

  public interface DialogAction {
    
    public void run();
    
  }
}
