package cn.obbetor.android.client;

/**
 * The manifest's application as a device runs it, for Robolectric. A device never calls
 * onTerminate (it exists for emulated processes only); Robolectric calls it after every test,
 * where EDJApp.exitApp would end the test JVM with System.exit.
 */
public class HostApp extends EDJApp {

    @Override
    public void onTerminate() {
    }
}
