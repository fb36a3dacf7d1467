package cn.obbetor.android.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import stubserver.AppServer;

/**
 * Starts the app the way a phone does, with Robolectric as the phone:
 * {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dtaps="同意,允许,允许,允许"}
 * (optionally {@code -Dstub.location=lat,lng}, the position the location stand-in reports).
 * Robolectric creates the manifest's Application; this class starts the server stand-in on
 * 127.0.0.1, starts the manifest's launcher activity, and then follows each activity and service
 * the app starts. For each screen it prints the texts shown and writes a PNG under target/screens/.
 * The texts in {@code taps} (comma-separated) are tapped in order on the screen, as a person would
 * (a view with no text is named by its hint, its description or its view id name); {@code field=value} types
 * the value into that field, {@code SMS} standing for the code texted to the phone typed before;
 * the system's permission dialog, the host's own screen, answers to "允许" (allow) and "不允许" (deny);
 * "<" presses the phone's back key, "@" closes the app and opens it again, "~N" lets N seconds pass, {@code ^wheel=text} turns a wheel
 * (a list named as a view is, e.g. {@code ^hour_pv=9点}) with slow drags until that row is in its
 * middle, {@code ^view=up} drags that view (a panel) up, {@code ^x:y=x:y} drags a finger between two points of the
 * screen; a view that is not enabled takes no tap; a dialog takes the taps while it shows,
 * an activity started for a result hands it back when it closes, and a page a web view is given is
 * reported started, then finished, as a web engine does.
 * Everything else is the app's own doing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /** How long a screen is given for its main-thread, background and HTTP work. */
    static final long SETTLE_MS = 5000;
    private static final long STEP_MS = 50;

    static final String ALLOW = "允许";
    static final String DENY = "不允许";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    private final java.util.Map<Activity, Intent> startedBy = new java.util.HashMap<>();
    private int screens;
    private String lastToast;
    private String phone;

    @Test
    public void start() throws Exception {
        serve();
        Intent main = launcher();
        if (main == null) {
            throw new IllegalStateException("the manifest declares no launcher activity");
        }
        open(main);
        settle();
        for (String text : System.getProperty("taps", "").split(",")) {
            if (text.trim().isEmpty()) {
                continue;
            }
            if (text.trim().matches("~\\d+")) {
                System.out.println("[wait] " + text.trim().substring(1) + " s");
                for (long end = System.currentTimeMillis() + 1000 * Long.parseLong(text.trim().substring(1)); System.currentTimeMillis() < end; ) {
                    settle();
                }
                continue;
            }
            if (!tap(text.trim())) {
                break;
            }
            settle();
        }
    }

    /** Starts the server stand-in and points the app at it, as the developer server setting does. */
    void serve() {
        String base = AppServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("SP_DEBUG", 0).edit()
                .putString("sp_key_php_host_url", base + "rest/")
                .putString("sp_key_java_host_url", base)
                .commit();
        System.out.println("[host] server stand-in at " + base);
    }

    /** The launch intent of the manifest's MAIN/LAUNCHER activity, as a home screen makes it; null when there is none. */
    Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The activity on top. */
    Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Starts the activity the intent names as the phone does: created, started and resumed on top,
     * the one below paused and stopped. With FLAG_ACTIVITY_CLEAR_TOP an open activity of that class
     * and those above it close; a single-top activity (by the manifest's launch mode or the intent's
     * flag) already on top then gets the intent in onNewIntent instead of being made anew.
     */
    void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        System.out.println("[host] start " + cls.getName());
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0)
                        .launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        ActivityController<? extends Activity> shown = stack.peek();
        List<ActivityController<? extends Activity>> closed = new ArrayList<>();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && stack.stream().anyMatch(c -> c.get().getClass() == cls)) {
            while (stack.peek().get().getClass() != cls) {
                closed.add(stack.pop());
            }
            if (!singleTop) {
                closed.add(stack.pop());
            }
        }
        for (ActivityController<? extends Activity> c : closed) {
            c.get().finish();
        }
        if (shown != null) {
            shown.pause();
        }
        ActivityController<? extends Activity> top = stack.peek();
        if (singleTop && top != null && top.get().getClass() == cls) {
            System.out.println("[host] new intent for " + cls.getName());
            top.newIntent(intent);
            if (top != shown) {
                top.restart();
            }
            top.resume();
        } else {
            stack.push(Robolectric.buildActivity(cls, intent).setup());
            startedBy.put(stack.peek().get(), intent);
        }
        if (shown != null && shown != stack.peek()) {
            shown.stop();
            if (shown.get().isFinishing()) {
                shown.destroy();
                stack.remove(shown);
            }
        }
        for (ActivityController<? extends Activity> c : closed) {
            if (c != shown) {
                c.destroy();
            }
        }
        task();
    }

    /**
     * Reports the app's task to getRunningTasks as a phone does (Robolectric reports none): the
     * activities of the stack, the top one on top.
     */
    void task() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = stack.peekFirst().get().getComponentName();
            task.baseActivity = stack.peekLast().get().getComponentName();
            task.numActivities = stack.size();
            tasks.add(task);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(tasks);
    }

    /**
     * Runs the main looper in step with the wall clock for SETTLE_MS, so background threads and
     * HTTP answers reach it; starts each activity and service the app asks for, closes activities
     * that finish, and shows the screen at the end (and before leaving each one).
     */
    void settle() throws Exception {
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (System.currentTimeMillis() < end && current() != null) {
            ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
            // A dialog opened on top gets the input focus, as on a phone.
            List<View> shown = windows();
            View front = shown.isEmpty() ? null : shown.get(shown.size() - 1);
            if (front != null && modal(front) && !front.hasWindowFocus()) {
                ((ShadowViewRootImpl) Shadow.extract(front.getViewRootImpl())).callWindowFocusChanged(true);
            }
            for (View root : shown) {
                loadPages(root);
            }
            Application app = RuntimeEnvironment.getApplication();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                continue; // the system permission dialog: see permissionRequest()
            }
            if (next != null && next.getComponent() == null) {
                ResolveInfo in = app.getPackageManager().resolveActivity(next, 0);
                if (in == null || !app.getPackageName().equals(in.activityInfo.packageName)) {
                    System.out.println("[host] no activity of this app for " + next);
                    continue;
                }
                next.setClassName(app, in.activityInfo.name);
            }
            if (next != null) {
                show();
                open(next);
                end = System.currentTimeMillis() + SETTLE_MS;
                continue;
            }
            ActivityController<? extends Activity> top = stack.peek();
            if (top.get().isFinishing()) {
                top.pause().stop().destroy();
                stack.pop();
                task();
                if (!stack.isEmpty()) {
                    stack.peek().restart();
                    result(top.get());
                    stack.peek().resume();
                }
                continue;
            }
            Thread.sleep(STEP_MS);
        }
        show();
    }

    /** Hands a closed activity's result to the one now on top, when that one started it for a result. */
    private void result(Activity closed) {
        try {
            shadowOf(current()).receiveResult(startedBy.get(closed), shadowOf(closed).getResultCode(),
                    shadowOf(closed).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // started with startActivity: no result goes back
        }
    }

    private void startService(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            return;
        }
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Service.class);
        System.out.println("[host] start service " + cls.getName());
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    /**
     * The windows on screen, bottom to top: the top activity's window, then the windows opened on
     * it (dialogs, pop-ups) in the order they were opened.
     */
    List<View> windows() {
        List<View> roots = new ArrayList<>();
        Activity top = current();
        if (top == null) {
            return roots;
        }
        View decor = top.getWindow().getDecorView();
        roots.add(decor);
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root != decor && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()
                    && activityOf(root.getContext()) == top) {
                roots.add(root);
            }
        }
        return roots;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The permission request the system dialog shows for the top activity, or null. */
    ShadowActivity.PermissionsRequest permissionRequest() {
        Activity top = current();
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        return request == null || answered.contains(request) ? null : request;
    }

    /**
     * Taps the shown view whose text is the given text, on the top-most window holding one; the
     * system permission dialog, when shown, is on top.
     */
    boolean tap(String text) {
        if (text.equals("@")) {
            // The person closes the app (its screens go, as when it is swiped away) and opens it
            // again from the launcher; what the app keeps in statics stays, as it does when a
            // phone keeps the process.
            System.out.println("[restart] closed and opened again from the launcher");
            for (boolean top = true; !stack.isEmpty(); top = false) {
                ActivityController<? extends Activity> c = stack.pop();
                c.get().finish();
                (top ? c.pause().stop() : c).destroy();
            }
            task();
            try {
                open(launcher());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
        if (text.equals("<")) {
            System.out.println("[back]");
            // The key goes to the window in front, as the phone's back key does.
            List<View> shown = windows();
            View front = shown.get(shown.size() - 1);
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return true;
        }
        ShadowActivity.PermissionsRequest request = permissionRequest();
        if (request != null && (ALLOW.equals(text) || DENY.equals(text))) {
            System.out.println("[tap] " + text + " (system permission dialog)");
            answered.add(request);
            int[] results = new int[request.requestedPermissions.length];
            if (ALLOW.equals(text)) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return true;
        }
        int typed = text.indexOf('=');
        if (text.startsWith("^") && typed > 0) {
            return turn(text.substring(1, typed), text.substring(typed + 1));
        }
        if (typed > 0) {
            return type(text.substring(0, typed), text.substring(typed + 1));
        }
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0 && (i == roots.size() - 1 || !modal(roots.get(i + 1))); i--) {
            View view = find(roots.get(i), text);
            if (view != null) {
                // Below the screen's edge in a scrolling view: the person scrolls it into sight first.
                Rect shown = new Rect();
                if (!view.getGlobalVisibleRect(shown) || shown.height() < view.getHeight()) {
                    System.out.println("[scroll] to " + text);
                    view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                    ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
                }
                // The touch lands on the text; the view that takes it is the text's first clickable
                // one, or the list holding the row it is in.
                int[] at = new int[2];
                view.getLocationInWindow(at);
                float x = at[0] + view.getWidth() / 2f;
                float y = at[1] + view.getHeight() / 2f;
                while (!view.isClickable() && view.getParent() instanceof View
                        && !(view.getParent() instanceof AdapterView)) {
                    view = (View) view.getParent();
                }
                if (!view.isEnabled()) {
                    // A greyed-out control takes no tap on a phone.
                    System.out.println("[tap] " + text + " is not enabled: nothing happens");
                    return true;
                }
                System.out.println("[tap] " + text);
                if (!view.isClickable() && view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else if (!view.isClickable()) {
                    // Nothing there clicks, but a view may watch touches (a guide over the screen).
                    long now = SystemClock.uptimeMillis();
                    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                        MotionEvent touch = MotionEvent.obtain(now, now, action, x, y, 0);
                        view.getRootView().dispatchTouchEvent(touch);
                        touch.recycle();
                    }
                } else {
                    view.performClick();
                }
                return true;
            }
        }
        System.out.println("[tap] not on screen: " + text);
        return false;
    }

    /**
     * Turns the shown wheel named as {@link #find} names a view (or the list inside it) as a finger
     * does: slow drags of at most two rows, each lifted where it stops, until the row reading the
     * text is in the wheel's middle.
     */
    boolean turn(String wheel, String text) {
        List<View> roots = windows();
        if (wheel.matches("\\d+:\\d+") && text.matches("\\d+:\\d+")) {
            String[] from = wheel.split(":");
            String[] to = text.split(":");
            System.out.println("[drag] " + wheel + " to " + text);
            fingerDrag(roots.get(roots.size() - 1), Float.parseFloat(from[0]), Float.parseFloat(from[1]),
                    Float.parseFloat(to[0]), Float.parseFloat(to[1]));
            return true;
        }
        View named = find(roots.get(roots.size() - 1), wheel);
        if (named != null && text.equals("up")) {
            System.out.println("[drag] " + wheel + " up");
            dragUp(named);
            return true;
        }
        android.widget.AbsListView list = named == null ? null : Screens.find(named, android.widget.AbsListView.class);
        int target = -1;
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                target = i;
            }
        }
        if (target < 0) {
            System.out.println("[turn] no wheel " + wheel + " with " + text);
            return false;
        }
        System.out.println("[turn] " + wheel + " to " + text);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float middle = at[1] + list.getHeight() / 2f;
        for (int tries = 0; tries < 100; tries++) {
            int shown = list.pointToPosition((int) x - at[0], (int) middle - at[1]);
            if (shown == target) {
                return true;
            }
            View row = list.getChildAt(0);
            float rows = Math.max(-2, Math.min(2, target - shown));
            float from = middle;
            float to = middle - rows * row.getHeight();
            drag(list, x, from, to);
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        }
        return false;
    }

    /** Drags a panel up as a finger does, from near its bottom to near its top. */
    public static void dragUp(View panel) {
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        float x = at[0] + panel.getWidth() / 2f;
        drag(panel, x, at[1] + panel.getHeight() * 0.9f, at[1] + panel.getHeight() * 0.1f);
    }

    /**
     * A slow drag on the view's window from y {@code from} to {@code to} in moves of a few pixels, as a
     * finger reports them (what it drags follows under it), held still before the finger lifts.
     */
    private static void drag(View view, float x, float from, float to) {
        long now = SystemClock.uptimeMillis();
        int steps = (int) Math.ceil(Math.abs(to - from) / 4);
        dispatchTouch(view, MotionEvent.ACTION_DOWN, now, now, x, from);
        for (int step = 1; step <= steps; step++) {
            dispatchTouch(view, MotionEvent.ACTION_MOVE, now, now + 1000L * step / steps, x, from + (to - from) * step / steps);
        }
        dispatchTouch(view, MotionEvent.ACTION_MOVE, now, now + 1500, x, to);
        dispatchTouch(view, MotionEvent.ACTION_UP, now, now + 1600, x, to);
    }

    /** A finger drag between two points of the window in moves of a few pixels, the app running while it moves. */
    public static void fingerDrag(View view, float x, float y, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        int steps = (int) Math.ceil(Math.max(Math.abs(toX - x), Math.abs(toY - y)) / 4);
        dispatchTouch(view, MotionEvent.ACTION_DOWN, down, down, x, y);
        for (int step = 1; step <= steps; step++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            dispatchTouch(view, MotionEvent.ACTION_MOVE, down, SystemClock.uptimeMillis(),
                    x + (toX - x) * step / steps, y + (toY - y) * step / steps);
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        dispatchTouch(view, MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis(), toX, toY);
    }

    private static void dispatchTouch(View view, int action, long down, long time, float x, float y) {
        MotionEvent touch = MotionEvent.obtain(down, time, action, x, y, 0);
        view.getRootView().dispatchTouchEvent(touch);
        touch.recycle();
    }

    /**
     * Types the value into the shown field named by its text, hint or view id (as {@link #find});
     * the value SMS stands for the code the server stand-in texted to the phone number typed last.
     */
    boolean type(String field, String value) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0 && (i == roots.size() - 1 || !modal(roots.get(i + 1))); i--) {
            View view = find(roots.get(i), field);
            EditText edit = view == null ? null : Screens.find(view, EditText.class);
            if (edit != null) {
                if (value.matches("1\\d{10}")) {
                    phone = value;
                } else if (value.equals("SMS")) {
                    value = AppServer.issuedCode(phone);
                }
                System.out.println("[type] " + field + "=" + value);
                edit.requestFocus();
                edit.setText(value);
                return true;
            }
        }
        System.out.println("[type] no field on screen: " + field);
        return false;
    }

    /** The shown view whose text is the given text; else one showing it as its hint; else one of that view id name. */
    private static View find(View view, String text) {
        if (!visible(view)) {
            return null;
        }
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                || ((TextView) view).getText().length() == 0 && ((TextView) view).getHint() != null
                        && text.equals(((TextView) view).getHint().toString()))) {
            return view;
        }
        if (text.contentEquals(String.valueOf(view.getContentDescription()))
                || view.getId() > 0 && text.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A dialog's window, which keeps the touches from the windows below it. */
    private static boolean modal(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION;
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Shown and of some size: a view a person can see. */
    private static boolean visible(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /** The texts shown on screen, window by window. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) {
            collect(root, texts);
        }
        return texts;
    }

    /** The page each web view last took, as its web engine reports it: started, then finished. */
    private final java.util.Map<android.webkit.WebView, String> pages = new java.util.WeakHashMap<>();

    private void loadPages(View view) {
        if (view instanceof android.webkit.WebView && view.isShown()) {
            android.webkit.WebView web = (android.webkit.WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
            if (url != null && !url.startsWith("javascript:") && client != null && !url.equals(pages.put(web, url))) {
                client.onPageStarted(web, url, null);
                client.onPageFinished(web, url);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            loadPages(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void collect(View view, List<String> texts) {
        // A shown web view's page, by its address (Robolectric's web view draws no page).
        if (view instanceof android.webkit.WebView && view.isShown()) {
            texts.add("[page] " + ((android.webkit.WebView) view).getUrl());
        }
        if (!visible(view)) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen's texts (and a new toast) and writes its PNG. */
    void show() throws Exception {
        Activity top = current();
        if (top == null) {
            return;
        }
        screens++;
        File png = new File("target/screens",
                String.format("%02d-%s.png", screens, top.getClass().getSimpleName()));
        System.out.println("== screen " + screens + ": " + top.getClass().getName() + " (" + png + ")");
        for (String text : texts()) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        ShadowActivity.PermissionsRequest request = permissionRequest();
        if (request != null) {
            System.out.println("   [system permission dialog] " + String.join(", ", request.requestedPermissions)
                    + ": " + ALLOW + " | " + DENY);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("   [toast] " + toast);
            lastToast = toast;
        }
        write(png);
    }

    private void write(File png) throws Exception {
        View decor = current().getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        if (width == 0 || height == 0) {
            System.out.println("   (no PNG: the window is not laid out)");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect screen = new Rect(0, 0, width, height);
        for (View root : windows()) {
            Rect at = new Rect(0, 0, root.getWidth(), root.getHeight());
            if (root != decor && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
                }
                Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), screen, lp.x, lp.y, at);
            }
            int saved = canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restoreToCount(saved);
        }
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
