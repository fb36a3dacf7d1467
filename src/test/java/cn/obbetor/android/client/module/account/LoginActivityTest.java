package cn.obbetor.android.client.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.DriverMessages;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.setting.SettingActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/**
 * Log in with the code the server sends, from the wallet screen that needs a login, and log out
 * again from Settings; a wrong or empty code keeps the user on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginActivityTest {
    private static final String PHONE = "13800001111";

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        restartAccountManager();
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
    public void theWalletAsksForLoginWithTheSmsCodeAndSettingsLogsOut() throws Exception {
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        Intent next = shadowOf(wallet).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        type(login, R.id.edt_phone, PHONE);
        tap(login.findViewById(R.id.btn_get_verifycode));
        assertTrue(StandIn.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
        type(login, R.id.edt_verifycode, AppServer.issuedCode(PHONE));
        tap(login.findViewById(R.id.iv_login_secret_switch));
        tap(login.findViewById(R.id.btn_login));

        assertTrue("logged in", StandIn.idleUntil(login::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(AccountManager.isLoggedIn());
        assertEquals(PHONE, AccountManager.getUserInfo().phone);
        String token = AccountManager.getToken();
        assertEquals(token, prefs().getString("token", null));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        restartAccountManager();
        assertTrue("still logged in after a restart", AccountManager.isLoggedIn());
        assertEquals(token, AccountManager.getToken());
        assertEquals(PHONE, AccountManager.getUserInfo().phone);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.btn_logout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(find(confirm.getWindow().getDecorView(), "确定"));
        assertTrue("logged out", StandIn.idleUntil(settings::isFinishing, 5000));
        assertFalse(AccountManager.isLoggedIn());
        assertEquals("", prefs().getString("token", ""));
        restartAccountManager();
        assertFalse("still logged out after a restart", AccountManager.isLoggedIn());
        assertEquals(null, AccountManager.getUserInfo());
    }

    @Test
    public void wrongOrEmptyCodeShowsTheMessageAndStaysLoggedOut() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_phone, PHONE);
        tap(login.findViewById(R.id.iv_login_secret_switch));
        tap(login.findViewById(R.id.btn_login));
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

        tap(login.findViewById(R.id.btn_get_verifycode));
        assertTrue(StandIn.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
        String wrong = "1234".equals(AppServer.issuedCode(PHONE)) ? "4321" : "1234";
        type(login, R.id.edt_verifycode, wrong);
        tap(login.findViewById(R.id.btn_login));
        assertTrue(StandIn.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("", ((CanClearEditText) login.findViewById(R.id.edt_verifycode)).getInputText());
        assertTrue("login can be tapped again", login.findViewById(R.id.btn_login).isEnabled());
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.isLoggedIn());
    }

    @Test
    public void withoutACodeTheSmsSentFromThePhoneLogsInWhenTheStatusPollSeesIt() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        type(login, R.id.edt_phone, PHONE);
        tap(login.findViewById(R.id.tv_no_verifycode));
        Intent confirmIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LoginPhoneConfirmActivity.class.getName(), confirmIntent.getComponent().getClassName());

        LoginPhoneConfirmActivity confirm = Robolectric.buildActivity(LoginPhoneConfirmActivity.class, confirmIntent)
                .setup().get();
        tap(confirm.findViewById(R.id.iv_login_phone_secret_switch));
        tap(confirm.findViewById(R.id.btn_ensure));
        assertTrue(ShadowToast.getTextOfLatestToast(), StandIn.idleUntil(confirm::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        screen.pause();
        shadowOf(login).receiveResult(confirmIntent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());

        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("DL" + AppServer.issuedCode(PHONE), sms.getStringExtra("sms_body"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.resume(); // back from the SMS app
        assertTrue("logged in", StandIn.idleUntil(login::isFinishing, 15000));
        assertTrue(AccountManager.isLoggedIn());
        assertEquals(PHONE, AccountManager.getUserInfo().phone);
    }

    @Test
    public void theServicesSmsFillsInTheCodeItCarries() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        int n = info.requestedPermissions.length;
        info.requestedPermissions = Arrays.copyOf(info.requestedPermissions, n + 1);
        info.requestedPermissions[n] = Manifest.permission.READ_SMS;
        info.requestedPermissionsFlags = Arrays.copyOf(info.requestedPermissionsFlags, n + 1);
        info.requestedPermissionsFlags[n] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
        Robolectric.setupContentProvider(Inbox.class, "sms");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4321", ((CanClearEditText) login.findViewById(R.id.edt_verifycode)).getInputText());
    }

    /** The phone's SMS store, newest first: the service's message with the code. */
    public static class Inbox extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"body"});
            cursor.addRow(new Object[]{"【" + DriverMessages.getBrandServiceName() + "】您的验证码是4321，请勿告诉他人"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("obbetor", 0);
    }

    private static void type(Activity activity, int id, String text) {
        ((CanClearEditText) activity.findViewById(id)).getEditText().setText(text);
    }

    /** A person's taps are more than the app's fast-click interval apart. */
    private static void tap(View view) {
        assertNotNull(view);
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
