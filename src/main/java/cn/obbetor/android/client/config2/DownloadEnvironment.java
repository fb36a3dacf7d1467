package cn.obbetor.android.client.config2;

/**
 * Called by UpgradeManager right before it sends the apk download request. The sources name
 * nothing that has to be set up at that point, so prepare changes no state.
 */
public class DownloadEnvironment {

    private static DownloadEnvironment instance;

    public static synchronized DownloadEnvironment getInstance() {
        if (instance == null) {
            instance = new DownloadEnvironment();
        }
        return instance;
    }

    public void prepare() {
    }
}
