package cn.obbetor.android.client.module.maps.newmap;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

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
        for (Class<? extends Activity> screen : java.util.List.of(EOrderActivity.class, TrackShowDemo.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            MapView map = find(activity.getWindow().getDecorView());
            assertNotNull(screen.getSimpleName() + " shows a map", map);
            assertTrue(screen.getSimpleName(), map.isShown());
        }
    }

    private static MapView find(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
