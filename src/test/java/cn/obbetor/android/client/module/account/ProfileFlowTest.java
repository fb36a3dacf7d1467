/*
 * Edits the profile through its own controls and reads the saved values back from AccountManager.
 * It signs in, fetches the account info and waits until it carries this phone, then opens route
 * 6's AccountActivity. The nickname is typed directly, the birthday is chosen in the birthday
 * dialog fragment by the row tagged 90后, and the car is chosen from the car fragment's brand and
 * model lists. The title bar's right button saves, and the new values must appear in
 * getAccountInfo after the screen finishes.
 */
package cn.obbetor.android.client.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile, opened by route 6: nickname, birthday (from the picker) and car model (brand, then
 * model, from the server's car list) are saved with the title bar's save button and come back in
 * the account's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFlowTest {

    @Test
    public void editedNameBirthdayAndCarComeBackInTheProfile() {
        SignedIn.as("13900000006");
        // The profile opens only once the fetched account holds this user's phone, so it starts
        // from this user's data.
        AccountManager.fetchAccountInfo();
        assertTrue(StandIn.idleUntil(() -> AccountManager.getAccountInfo() != null
                && "13900000006".equals(AccountManager.getAccountInfo().phone), 10000));
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AppConstants.DRIVER_SERVICE.openPage(app, 6));
        AccountActivity profile = Robolectric.buildActivity(AccountActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        ((EditText) profile.findViewById(R.id.tv_my_nickname)).setText("小王");

        profile.findViewById(R.id.layout_my_birthday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper was idled, so the birthday fragment's view exists by now.
        View picker = fragmentView(profile, "birthday");
        RecyclerView years = picker.findViewById(R.id.id_spv_birthday);
        // A RecyclerView creates no child rows until it is measured and laid out; the 600 by 2000
        // area makes the rows exist for the tag search.
        years.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        years.layout(0, 0, 600, 2000);
        for (int i = 0; i < years.getChildCount(); i++) {
            // Rows are matched by their tag, not their text, and id_tv_ok then confirms the
            // choice.
            if ("90后".equals(years.getChildAt(i).getTag())) {
                years.getChildAt(i).performClick();
            }
        }
        picker.findViewById(R.id.id_tv_ok).performClick();
        assertEquals("90后", ((TextView) profile.findViewById(R.id.tv_my_birthday)).getText().toString());

        // The car list comes from the server, so the tap is retried until the car fragment exists.
        assertTrue(StandIn.idleUntil(() -> {
            profile.findViewById(R.id.layout_car).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return profile.getSupportFragmentManager().findFragmentByTag("car") != null;
        }, 10000));
        // Child 0 is the brand list and child 1 the model list; picking brand 1 and then model 0
        // must give 凯美瑞.
        ViewGroup cars = fragmentView(profile, "car").findViewById(R.id.id_slv_car_selector);
        ((ListView) cars.getChildAt(0)).performItemClick(null, 1, 1);
        ((ListView) cars.getChildAt(1)).performItemClick(null, 0, 0);
        assertEquals("凯美瑞", ((TextView) profile.findViewById(R.id.tv_my_car_brand)).getText().toString());

        profile.findViewById(R.id.btnRight).performClick();
        assertTrue(StandIn.idleUntil(profile::isFinishing, 10000));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The name is waited for, because the account info may update only after the screen
        // finishes.
        assertTrue(StandIn.idleUntil(() -> "小王".equals(AccountManager.getAccountInfo().name), 10000));
        assertEquals("90后", AccountManager.getAccountInfo().ageStr);
        assertEquals("凯美瑞", AccountManager.getAccountInfo().carModel);
    }

    private static View fragmentView(AccountActivity activity, String tag) {
        // If no fragment has the tag, the cast passes null and getView throws a
        // NullPointerException.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }
}
