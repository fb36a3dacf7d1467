/*
 * Runs the violation query screen under Robolectric against the StandIn server. The car-life route
 * opens WeizhangActivity, where the plate-prefix keys and the city fields are checked. Each tap on
 * the query button is judged by the activity it starts. A started query opens
 * WeizhangRecordActivity, whose list is read through rows(). The same screen is reused for a
 * second plate, so its prefix, city and engine number carry over to that query.
 */
package cn.obbetor.android.client.module.weizhang;

import static cn.obbetor.android.client.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.module.weizhang.data.ViolationRecord;
import cn.obbetor.android.client.route.RouteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Violations, opened by the car-life route: the plate province, picked from the keys its field
 * shows, picks the query city, an empty plate is refused, a plate's records are listed from the
 * stand-in and a plate with none on record shows that.
 */
@RunWith(RobolectricTestRunner.class)
public class WeizhangFlowTest {

    @Test
    public void plateQueryListsRecordsAndEmptyPlateIsRefused() {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // openPage starts the screen from the application context, so the intent is read from the
        // application shadow.
        assertTrue(AppConstants.DRIVER_SERVICE.openPage(app, RouteType.CarLife.getCode()));
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(WeizhangActivity.class.getName(), route.getComponent().getClassName());
        WeizhangActivity screen = Robolectric.buildActivity(WeizhangActivity.class, route).setup().get();

        // the plate-prefix keys show on a tap of the prefix field, and a key picks its city
        View keys = screen.findViewById(R.id.view_chepaicity);
        // The keys are filled asynchronously; this waits for a 京 key before checking that the
        // panel is still hidden.
        assertTrue(StandIn.idleUntil(() -> find(keys, "京") != null, 10000));
        assertEquals(View.GONE, keys.getVisibility());
        screen.findViewById(R.id.tv_chepai_city).performClick();
        assertEquals(View.VISIBLE, keys.getVisibility());
        find(keys, "京").performClick();
        assertEquals(View.GONE, keys.getVisibility());
        assertEquals("京", ((TextView) screen.findViewById(R.id.tv_chepai_city)).getText().toString());
        // The city field shows the chosen city followed by a ';'.
        assertEquals("北京;", ((TextView) screen.findViewById(R.id.tv_city)).getText().toString());
        // the city asks for the engine number's last 6 digits and no frame number
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_fadongji).getVisibility());
        assertEquals("请输入发动机号后6", ((TextView) screen.findViewById(R.id.et_fadongji)).getHint().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_chejia).getVisibility());

        screen.findViewById(R.id.btn_save_query).performClick();
        // With the plate empty nothing starts, so the refusal shows only as the lack of a next
        // intent.
        assertNull(shadowOf(screen).getNextStartedActivity());

        ((EditText) screen.findViewById(R.id.et_chepai)).setText("A12345");
        ((EditText) screen.findViewById(R.id.et_fadongji)).setText("123456");
        // The query starts only with both the plate and the six-digit engine number filled in.
        screen.findViewById(R.id.btn_save_query).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WeizhangRecordActivity.class.getName(), next.getComponent().getClassName());

        WeizhangRecordActivity records = Robolectric.buildActivity(WeizhangRecordActivity.class, next).setup().get();
        ListView list = records.findViewById(R.id.listview);
        // Records load asynchronously; this plate must give exactly 2 rows.
        assertTrue(StandIn.idleUntil(() -> rows(list).getCount() == 2, 10000));
        assertEquals("闯红灯", ((ViolationRecord) rows(list).getItem(0)).illegalAct);

        // a plate with nothing on record
        ((EditText) screen.findViewById(R.id.et_chepai)).setText("A00001");
        screen.findViewById(R.id.btn_save_query).performClick();
        WeizhangRecordActivity none = Robolectric.buildActivity(WeizhangRecordActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // An empty result shows the 没有违章 toast, and the list stays empty.
        assertTrue(StandIn.idleUntil(() -> "没有违章".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, rows(none.findViewById(R.id.listview)).getCount());
    }

    private static android.widget.Adapter rows(ListView list) {
        // ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are added;
        // without one this cast fails.
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
