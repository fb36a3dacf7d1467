package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;

import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderProbeTest {
    @Test
    public void probe() throws Exception {
        StandIn.start();
        final String[] token = {null};
        final boolean[] done = {false};
        ServiceRequests.preLogin("13800001111", new ResponseCallback<cn.obbetor.android.client.model.beans.VerifyInfo>() {
            public void onSuccess(ApiRequest r, cn.obbetor.android.client.model.beans.VerifyInfo v) { done[0] = true; }
            public void onError(ApiRequest r, VolleyError e) { done[0] = true; }
        });
        StandIn.idleUntil(() -> done[0], 10000);
        ServiceRequests.login("13800001111", AppServer.issuedCode("13800001111"), 0, new ResponseCallback<String>() {
            public void onSuccess(ApiRequest r, String v) { token[0] = v; }
            public void onError(ApiRequest r, VolleyError e) { token[0] = ""; }
        });
        StandIn.idleUntil(() -> token[0] != null, 10000);
        AccountManager.setToken(token[0]);
        final boolean[] u = {false};
        AccountManager.fetchUserInfo(token[0], (ok, e) -> u[0] = true);
        StandIn.idleUntil(() -> u[0], 10000);
        System.out.println("[probe] logged in " + AccountManager.isLoggedIn());
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.android.controller.ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class).setup();
        Activity home = hc.get();
        StandIn.idleUntil(() -> false, 1500);
        for (int i = 0; i < 3; i++) {
            org.robolectric.shadows.ShadowActivity.PermissionsRequest req = org.robolectric.Shadows.shadowOf(home).getLastRequestedPermission();
            if (req != null) {
                System.out.println("[probe] perm " + java.util.Arrays.toString(req.requestedPermissions));
                home.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
                org.robolectric.Shadows.shadowOf(home).clearNextStartedActivities();
            }
            StandIn.idleUntil(() -> false, 1500);
        }
        dump(home.getWindow().getDecorView(), "");
        View end = home.findViewById(cn.obbetor.android.client.R.id.end_place).findViewById(cn.obbetor.android.client.R.id.view_end_address);
        System.out.println("[probe] end " + end + " clickable " + (end != null && end.isClickable()));
        end.performClick();
        StandIn.idleUntil(() -> false, 500);
        android.content.Intent next = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("[probe] next " + next);
        if (next != null) {
            hc.pause();
            org.robolectric.android.controller.ActivityController<? extends Activity> sc = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            Activity sel = sc.get();
            hc.stop();
            StandIn.idleUntil(() -> false, 1000);
            cn.obbetor.android.client.ui.view.CanClearEditText in = sel.findViewById(cn.obbetor.android.client.R.id.edt_address_input);
            in.getEditText().setText("北京站");
            StandIn.idleUntil(() -> false, 3000);
            dump(sel.getWindow().getDecorView(), "");
            android.widget.ListView lv = sel.findViewById(cn.obbetor.android.client.R.id.lv_addresses);
            System.out.println("[probe] list " + lv.getAdapter().getCount());
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
            System.out.println("[probe] finishing " + sel.isFinishing());
            sc.pause();
            hc.restart().resume();
            sc.stop().destroy();
            StandIn.idleUntil(() -> false, 4000);
            dump(home.getWindow().getDecorView(), "");
            View btn = home.findViewById(cn.obbetor.android.client.R.id.btn_submit);
            System.out.println("[probe] btn " + btn + " enabled=" + (btn != null && btn.isEnabled()));
            if (btn != null) {
                btn.performClick();
                StandIn.idleUntil(() -> false, 3000);
                System.out.println("[probe] toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                android.content.Intent n2 = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
                System.out.println("[probe] next2 " + n2);
                System.out.println("[probe] dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
                dump(home.getWindow().getDecorView(), "");
            }
        }
    }

    static void dump(View v, String ind) {
        if (!v.isShown()) return;
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        System.out.println("[dump]" + ind + v.getClass().getSimpleName() + " " + id + t + (v.isEnabled() ? "" : " (disabled)"));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
