/*
 * Exercises login against the codes the app server issues: through the home menu, with empty and
 * wrong codes, through the voice-code offer, and with the remembered phone. Every test starts with
 * the prefs reloaded by reflection and a logout. restartAccountManager is called again partway
 * through a test to show that the token and user read back from the obbetor prefs outlast a
 * reload. Screens are driven only through tap and type. tap sleeps 600 ms before each click and
 * then idles the main looper, so the click's posted work runs before the next step. nextStarted
 * drains started intents to find one screen among others.
 */
package cn.obbetor.android.client.module.account;

import static cn.obbetor.android.client.Screens.clickable;
import static cn.obbetor.android.client.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.setting.SettingActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/**
 * From the home screen a logged-out user is sent to log in, logs in with the code the server
 * sends, and logs out again from Settings; an empty or wrong code keeps the user on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginActivityTest {
    private static final String PHONE = "13800001111";

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        restartAccountManager();
        // Logging out after the reload makes each test start logged out, whatever the prefs held.
        AccountManager.logout();
    }

    /**
     * AccountManager reads its prefs and stored user once per process; Robolectric gives every
     * test a new application, so this loads them again as a new process of the app would.
     */
    private static void restartAccountManager() throws Exception {
        Method load = AccountManager.class.getDeclaredMethod("loadPrefs");
        load.setAccessible(true);
        load.invoke(null);
    }


    @Test
    public void fromHomeTheMenuAsksForLoginWithTheSmsCodeAndSettingsLogsOut() throws Exception {
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        // When logged out, the menu button fl_btn_left must start LoginActivity.
        tap(home.findViewById(R.id.fl_btn_left));
        Intent next = nextStarted(LoginActivity.class);
        assertNotNull("the menu button asks a logged-out user to log in", next);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        type(login, R.id.edt_phone, PHONE);
        tap(login.findViewById(R.id.btn_get_verifycode));
        // The assert message is the toast text, so a failure shows which toast was seen instead.
        assertTrue(ShadowToast.getTextOfLatestToast(),
                StandIn.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 30000));
        type(login, R.id.edt_verifycode, AppServer.issuedCode(PHONE));
        // Every login in this class taps iv_login_secret_switch before btn_login, so login is only
        // exercised with that switch tapped.
        tap(login.findViewById(R.id.iv_login_secret_switch));
        tap(login.findViewById(R.id.btn_login));

        // A finishing login screen is the sign of success; the session is then checked directly.
        assertTrue("logged in", StandIn.idleUntil(login::isFinishing, 30000));
        assertTrue(AccountManager.isLoggedIn());
        assertEquals(PHONE, AccountManager.getUserInfo().phone);
        String token = AccountManager.getToken();
        // The token must also be in the prefs, because that is where the reload below reads it
        // from.
        assertEquals(token, prefs().getString("token", null));
        restartAccountManager();
        assertTrue("still logged in after a restart", AccountManager.isLoggedIn());
        assertEquals(token, AccountManager.getToken());
        Intent back = nextStarted(HomeActivity.class);
        assertNotNull("back at home", back);
        // The home intent goes to the existing home screen through newIntent, so the same activity
        // shows the logged-in state.
        homeScreen.newIntent(back);

        // Logged in, the same button opens the menu; its settings entry logs out.
        tap(home.findViewById(R.id.fl_btn_left));
        // A condition that is never true idles for the whole limit, which lets the menu open
        // before its entries are searched.
        StandIn.idleUntil(() -> false, 1000);
        tap(clickable(find(home.findViewById(R.id.layout_menu), "设置")));
        Intent more = nextStarted(SettingActivity.class);
        assertNotNull("settings opened", more);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, more).setup().get();
        tap(settings.findViewById(R.id.btn_logout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Logout happens only after the confirmation dialog's 确定 is tapped.
        tap(find(confirm.getWindow().getDecorView(), "确定"));
        assertTrue("logged out", StandIn.idleUntil(settings::isFinishing, 30000));
        assertFalse(AccountManager.isLoggedIn());
        // The default "" covers both an emptied token and a removed one.
        assertEquals("", prefs().getString("token", ""));
        restartAccountManager();
        assertFalse("still logged out after a restart", AccountManager.isLoggedIn());
        // After the reload the stored user is gone as well, not only the token.
        assertEquals(null, AccountManager.getUserInfo());
        homeScreen.pause().stop().destroy();
    }

    @Test
    public void emptyOrWrongCodeShowsTheMessageAndStaysLoggedOut() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_phone, PHONE);
        tap(login.findViewById(R.id.iv_login_secret_switch));
        // With an empty code the toast is read right after the tap, with no wait, so the refusal
        // must happen on the main thread alone.
        tap(login.findViewById(R.id.btn_login));
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

        tap(login.findViewById(R.id.btn_get_verifycode));
        assertTrue(ShadowToast.getTextOfLatestToast(),
                StandIn.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 30000));
        // The wrong code always differs from the issued one: 1234, or 4321 if the server issued
        // 1234.
        String wrong = "1234".equals(AppServer.issuedCode(PHONE)) ? "4321" : "1234";
        type(login, R.id.edt_verifycode, wrong);
        tap(login.findViewById(R.id.btn_login));
        assertTrue(StandIn.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 30000));
        // A refused code empties the code field and leaves the login button enabled for another
        // try.
        assertEquals("", ((CanClearEditText) login.findViewById(R.id.edt_verifycode)).getInputText());
        assertTrue("login can be tapped again", login.findViewById(R.id.btn_login).isEnabled());
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.isLoggedIn());
    }

    @Test
    public void aSecondCodeRequestTooSoonOffersAVoiceCodeOverTheLoginScreen() {
        String phone = "13800002222";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_phone, phone);
        tap(login.findViewById(R.id.btn_get_verifycode));
        assertTrue(StandIn.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 30000));
        // The toast is reset so that the later 验证码已发送 can only come from the voice code.
        ShadowToast.reset();
        tap(login.findViewById(R.id.btn_get_verifycode));
        assertTrue("voice code offered", StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null, 30000));
        Dialog offer = ShadowDialog.getLatestDialog();
        android.content.Context on = offer.getContext();
        // A dialog's context may be wrapped; unwrapping stops at the first Activity, or at a
        // context that is not a ContextWrapper.
        while (!(on instanceof Activity) && on instanceof android.content.ContextWrapper) {
            on = ((android.content.ContextWrapper) on).getBaseContext();
        }
        assertTrue("over the login screen, not " + on, on == login);
        tap(find(offer.getWindow().getDecorView(), "确定"));
        assertTrue("voice code sent", StandIn.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 30000));

        // The code AppServer reports for this phone must still log in after the voice request.
        type(login, R.id.edt_verifycode, AppServer.issuedCode(phone));
        tap(login.findViewById(R.id.iv_login_secret_switch));
        tap(login.findViewById(R.id.btn_login));
        assertTrue("logged in", StandIn.idleUntil(login::isFinishing, 30000));
        assertEquals(phone, AccountManager.getUserInfo().phone);
    }

    @Test
    public void reopeningTheLoginScreenKeepsThePhoneACodeWasLastAskedFor() {
        String phone = "13800003333";
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        type(first.get(), R.id.edt_phone, phone);
        tap(first.get().findViewById(R.id.btn_get_verifycode));
        assertTrue(StandIn.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 30000));
        // btnLeft must finish the screen at once; this is checked without a wait.
        tap(first.get().findViewById(R.id.btnLeft));
        assertTrue("back leaves the login screen", first.get().isFinishing());
        // The first screen is destroyed before the second is built, so the phone must be kept
        // beyond the activity's life.
        first.pause().stop().destroy();

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("the phone is filled in again", phone,
                ((CanClearEditText) again.findViewById(R.id.edt_phone)).getInputText());
    }

    /** The next activity the app started of the given class (others started meanwhile are skipped), or null. */
    private static Intent nextStarted(Class<? extends Activity> type) {
        // getNextStartedActivity removes each intent it returns, so skipped intents are gone for
        // later calls too.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private static android.content.SharedPreferences prefs() {
        // This is the prefs file the token checks read; mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("obbetor", 0);
    }

    /**
     * Text goes into the EditText inside CanClearEditText, the same field getInputText reads back.
     */
    private static void type(Activity activity, int id, String text) {
        ((CanClearEditText) activity.findViewById(id)).getEditText().setText(text);
    }

    /** A person's taps are more than the app's fast-click interval apart. */
    private static void tap(View view) {
        assertNotNull(view);
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked so the helpers need no throws clause.
            throw new IllegalStateException(e);
        }
        view.performClick();
        // Idling the main looper runs the click's posted work before the caller's next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
