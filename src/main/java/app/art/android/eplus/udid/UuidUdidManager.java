/*
 * Singleton UdidManager that generates random UUID strings and falls back to a fixed all-zero UUID
 * string.
 */
package app.art.android.eplus.udid;

public class UuidUdidManager extends UdidManager {
    private static UuidUdidManager instance = new UuidUdidManager();
    public static UuidUdidManager getInstance() {
        return instance;
    }
    @Override
    public void init(String folder, boolean debug) {
        super.init(folder, debug);
    }

    @Override
    protected String generateRandomUdid() {
        return DeviceIdUtil.randomUuid();
    }

    @Override
    protected String fallbackUdid() {
        return "00000000-0000-0000-0000-000000000000";
    }
}
