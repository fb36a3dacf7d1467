package cn.obbetor.android.client.ui.view;

/**
 * What the home screen shows: the page of its {@link DefinedScrollView} (0 the order form, 1 the
 * drawer).
 */
public class DisplayUtil {

    public static int currentChannel;
}
