/*
 * Singleton UdidManager whose new ids come from DeviceIdUtil.randomHex, with a fixed string of
 * zeros as its fallback.
 */
package app.art.android.eplus.udid;

public class HexUdidManager extends UdidManager {
    private static HexUdidManager instance = new HexUdidManager();
    public static HexUdidManager getInstance() {
        return instance;
    }
    @Override
    public void init(String folder, boolean debug) {
       super.init(folder, debug);
    }

    @Override
    protected String generateRandomUdid() {
        return DeviceIdUtil.randomHex();
    }

    @Override
    protected String fallbackUdid() {
        return "0000000000000000";
    }
}
