/*
 * Builds each of the two map demo screens in turn and checks that each has a visible MapView
 * somewhere in its window.
 */
package cn.obbetor.android.client.module.maps.newmap;

import static cn.obbetor.android.client.Screens.find;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The map demo screens nothing in the app starts open with their map when the host starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapDemoScreensTest {

    @Test
    public void demoScreensOpenWithTheirMap() {
        // Both screens are built with no intent, so neither may need any extras to set up.
        for (Class<? extends Activity> screen : java.util.List.of(EOrderActivity.class, TrackShowDemo.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Screens.find searches the decor view, so the map is found wherever the layout nests
            // it.
            MapView map = find(activity.getWindow().getDecorView(), MapView.class);
            assertNotNull(screen.getSimpleName() + " shows a map", map);
            // isShown also requires every parent to be visible, not just the map itself.
            assertTrue(screen.getSimpleName(), map.isShown());
        }
    }
}
