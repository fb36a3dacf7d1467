/*
 * Two Robolectric cases drive the order-history screens against the server whose records AppServer
 * exposes. The first signs in and creates two finished trips, paying the first so the second can
 * be made. It then opens history from the home side menu and checks both rows and their
 * timestamps. It opens the older trip's detail to check the fee, the addresses, the service
 * button's width and the drawn route, then deletes that trip with a long press. The second case
 * opens a finished order's detail directly and follows 帮助 to the complaint page.
 */
package cn.obbetor.android.client.module.order.ui.history;

import static cn.obbetor.android.client.Screens.clickable;
import static cn.obbetor.android.client.Screens.nextStarted;
import static cn.obbetor.android.client.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.Screens;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.Trips;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.AppServer;

/**
 * The side menu's order entry lists this run's finished trips with their times; one opens with its fee, its
 * addresses and its route, and a long press deletes one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderHistoryTest {

    private static final String PHONE = "13800005555";

    @Test
    public void historyFromTheSideMenuOpensAndDeletesThisRunsOrders() {
        SignedIn.as(PHONE);
        // Index 1 of the returned array is the order id; it is used both as the paid order_id and
        // as the key for AppServer.recorded.
        String[] first = Trips.finished(PHONE, "东单", 39.95, 116.45);
        // Paid from the balance (a new order is refused while one is unpaid).
        boolean[] paid = {false};
        // The flag is a one-element array so the lambda can set it; the error callback leaves it
        // false, so a failed payment shows up as the "paid" assertion timing out after 10 s.
        cn.obbetor.android.client.api.PayApi2.submitOrderNotify("[{\"order_id\":\"" + first[1] + "\"}]",
                cn.obbetor.android.client.config.CommonKeys.PayType.PAY, r -> paid[0] = true, e -> { });
        assertTrue("paid", StandIn.idleUntil(() -> paid[0], 10000));
        String[] second = Trips.finished(PHONE, "王府井", 39.93, 116.42);
        // Home is built only after both trips exist, so the history it opens later can list both.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fl_btn_left).performClick();
        // A condition that is never true makes idleUntil run the looper for the full second, which
        // gives the side menu time to open.
        StandIn.idleUntil(() -> false, 1000);
        View menu = home.findViewById(R.id.layout_menu);
        // This find is the class's own helper below, which matches exact text and skips GONE
        // views; a null here fails the next assertion, and its message reports whether the menu
        // was shown.
        View entry = clickable(find(menu, "订单"));
        assertNotNull("menu entry, menu shown " + menu.isShown(), entry);
        entry.performClick();
        Intent open = nextStarted(home, OrderHistoryActivity.class);
        assertNotNull("history opened", open);

        Activity list = Robolectric.buildActivity(OrderHistoryActivity.class, open).setup().get();
        assertTrue("both trips among " + texts(list),
                StandIn.idleUntil(() -> texts(list).contains("东单") && texts(list).contains("王府井"), 15000));
        // (?s) lets . cross line breaks, and the group must match twice, so at least two bracketed
        // stamps of the form [yyyy-MM-dd HH:mm] must appear among the texts.
        assertTrue("each row's time among " + texts(list), texts(list).matches("(?s)(.*\\[\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}\\]){2}.*"));

        // The older, paid trip is the second row, below the list's header: it shows what it cost.
        ListView rows = list.findViewById(R.id.order_history_listview);
        // The row is clicked at child index 2 with id 0, as the list's own click handling would
        // receive it.
        rows.performItemClick(rows.getChildAt(2), 2, 0);
        Intent detail = nextStarted(list, OrderHistoryDetailActivityNew.class);
        assertNotNull("detail opened", detail);
        Activity shown = Robolectric.buildActivity(OrderHistoryDetailActivityNew.class, detail).setup().get();
        // The recorded fee is parsed and printed again, so a stored "39" becomes "39.0", the form
        // the detail screen is checked for.
        String fee = String.valueOf(Double.parseDouble((String) AppServer.recorded(first[1]).get("fee")));
        assertTrue("fee " + fee + " among " + texts(shown), StandIn.idleUntil(() -> texts(shown).contains("[" + fee + "]"), 15000));
        assertTrue("addresses among " + texts(shown), texts(shown).contains("[东单]") && texts(shown).contains("[终点东单]"));
        // its 客服 button takes the row, though the answer came before the panel was laid out
        View service = ((ViewGroup) shown.findViewById(R.id.id_offv_func)).getChildAt(0);
        // A width above zero shows the button was measured after the late answer, not left at its
        // unlaid size.
        assertTrue("客服 width", StandIn.idleUntil(() -> service.getWidth() > 0, 5000));
        MapView map = Screens.find(shown.findViewById(R.id.mapview_path), MapView.class);
        // The route arrives asynchronously, so the map's overlays are polled for up to 10 s.
        assertTrue("route on the map", StandIn.idleUntil(() -> routeDrawn(map.getMap()), 10000));

        // A long press on the older trip asks to delete it.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(2), 2, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        TextView delete = confirm.findViewById(R.id.alert_title);
        assertEquals("删除", delete.getText().toString().trim());
        delete.performClick();
        // Waiting for 东单 to vanish, then checking that 王府井 remains, shows exactly the pressed trip
        // was deleted.
        assertTrue("one row left", StandIn.idleUntil(() -> !texts(list).contains("东单"), 10000));
        assertTrue(texts(list).contains("王府井"));
    }

    @Test
    public void helpOnAFinishedOrdersDetailOpensTheComplaintPage() {
        SignedIn.as("13800005556");
        String[] ids = Trips.finished("13800005556", "东单", 39.95, 116.45);
        // The detail intent carries only order_id, so this case skips the list and opens the
        // detail screen directly.
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HistoryOrderDetailActivity.class).putExtra("order_id", ids[1]);
        Activity detail = Robolectric.buildActivity(HistoryOrderDetailActivity.class, open).setup().get();
        TextView help = detail.findViewById(R.id.btnRight);
        assertTrue("帮助 shown", StandIn.idleUntil(() -> help.isShown() && "帮助".equals(help.getText().toString()), 15000));
        help.performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue("help dialog", tips != null && tips.isShowing());
        // The complaint row is tapped 600 ms later, past the 500 ms tap interval the other tests
        // here wait out.
        StandIn.idleUntil(() -> false, 600);
        tips.findViewById(R.id.ll_complain).performClick();
        assertNotNull("complaint page", nextStarted(detail, cn.obbetor.android.client.module.share.EDJBaseWebViewActivity.class));
    }

    /** A polyline of the trip among what the map holds (read from the map stand-in's overlays). */
    private static boolean routeDrawn(BaiduMap map) {
        try {
            // The private "overlays" list is read by reflection; a missing field becomes an
            // AssertionError rather than a quiet false.
            Field held = BaiduMap.class.getDeclaredField("overlays");
            held.setAccessible(true);
            for (Object o : (List<?>) held.get(map)) {
                // Only a polyline with at least two points counts, since a single point draws no
                // route.
                if (o instanceof Polyline && ((Polyline) o).getPoints().size() > 1) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * This is a depth-first search returning the first TextView whose text equals the given string
     * exactly, or null. GONE views and their subtrees are skipped, but INVISIBLE ones are still
     * searched.
     */
    static View find(View v, String text) {
        if (v.getVisibility() == View.GONE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
