package cn.obbetor.android.client.ui.view;

/**
 * Told the current and the maximum progress when the progress changes.
 */
public interface IntPairCallback {
    void onProgressChange(int current, int max);
}
