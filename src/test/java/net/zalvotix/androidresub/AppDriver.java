package net.zalvotix.androidresub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import net.zalvotix.androidresub.model.initialize.Initialize;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** Does the phone's part for the tests and the start: launches, lets the app run, taps, prints and shoots screens. */
public final class AppDriver {
    private Activity current;
    /** The screens started, the one in front first. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private Intent outside;

    /**
     * Starts the manifest's launcher activity and runs until the launch routes (another screen, a dialog, the
     * unverified choice), then until the app settles on a screen.
     */
    public Activity launch() throws Exception {
        return launch(new Intent());
    }

    /** Starts the launcher as a tapped link or notification does: with the given intent's data and extras. */
    public Activity launch(Intent with) throws Exception {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        freshProcess();
        installProviders();
        // frames come every 16 ms of the looper's clock, as on a phone, so endless animations don't spin in one idle
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.setData(with.getData());
        intent.putExtras(with);
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        current = push(launcher, intent);
        until(() -> !launcher.isInstance(current) || dialogShowing() || find("launch_log_out") != null);
        return settle();
    }

    private static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * Robolectric gives each test a new Application but keeps the app's static fields: clear those that a new
     * process starts without (the cached initialize reply, the error dialogs' once-only flags, WorkManager).
     */
    public static void freshProcess() throws Exception {
        setStatic("net.zalvotix.androidresub.model.initialize.Initialize", "sInitializedUser", null);
        setStatic("net.zalvotix.androidresub.ui.widget.Alerts", "connectionErrorShowing", false);
        setStatic("net.zalvotix.androidresub.ui.widget.Alerts", "badVersionErrorShowing", false);
        setStatic("net.zalvotix.androidresub.ui.widget.Alerts", "systemDownMessage", false);
        setStatic("androidx.work.impl.WorkManagerImpl", "sDefaultInstance", null);
        setStatic("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance", null);
    }

    private static void setStatic(String type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** What the system does when the app's process starts: creates the content providers the manifest declares. */
    public static void installProviders() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ProviderInfo[] providers = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
    }

    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        current = push(type, intent);
        return settle();
    }

    /** What the end of the app's process does to its screens: their timed work stops with them. */
    public void close() {
        for (ActivityController<? extends Activity> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException pausedBefore) {
                screen.stop().destroy();
            }
        }
        screens.clear();
    }

    /** Creates the activity and puts it on top of the back stack, pausing the one it covers. */
    private Activity push(Class<? extends Activity> type, Intent intent) throws Exception {
        if (!screens.isEmpty() && !screens.peek().get().isFinishing()) {
            screens.peek().pause();
        }
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
        // a phone resumes a screen and shows it in one step, so its first frame comes before any reply to what onResume
        // asked; here the two steps lie apart, so the stand-in answers only once the screen is shown
        synchronized (TestServer.get().state) {
            screens.push(screen.resume().visible().topActivityResumed(true));
        }
        return screens.peek().get();
    }

    /** Presses back: on the dialog in front if one shows, else on the screen. */
    public Activity back() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            current.onBackPressed();
        }
        return settle();
    }

    /** Idles the main looper while background work goes on, following each activity the app starts. */
    public Activity settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + Long.getLong("settle.ms", 15000);
        String seen = shape();
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < Long.getLong("quiet.ms", 2000)) {
            String now = step();
            if (!now.equals(seen)) {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    /** Lets the app run until the condition holds (background work may take a while on a busy machine). */
    public Activity until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not get there; it shows " + current + " " + texts());
            }
            step();
        }
        return current;
    }

    /** Lets the app run (as settle does) until the condition holds or ms pass; returns whether it held. */
    public boolean until(java.util.function.BooleanSupplier condition, long ms) throws Exception {
        long deadline = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            step();
        }
        return condition.getAsBoolean();
    }

    /** What the system does once the screen in front has finished: destroys it, hands its result to the screen
     *  under it (onActivityResult) and brings that one back to the front. */
    public Activity returnFromFinished() throws Exception {
        if (current.isFinishing() && screens.size() > 1) {
            returnToUnder();
        }
        return settle();
    }

    /** Settles until the app shows a screen of the given type (a slow start may take more than one quiet spell). */
    public Activity settleOn(Class<? extends Activity> type) throws Exception {
        for (int i = 0; i < 10 && !type.isInstance(current); i++) {
            settle();
        }
        return current;
    }

    /** 50 ms of the app's time: runs what is due, follows a started activity; returns the screen's shape. */
    private String step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next != null && next.getComponent() == null) {
            outside = next;
        } else if (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = push(type, next);
        } else if (current.isFinishing() && screens.size() > 1) {
            returnToUnder();
        }
        Thread.sleep(50);
        return current.getClass().getName() + shape();
    }

    /** What the screen holds, but not what its texts say (timers keep counting): dialog in front and text count. */
    private String shape() {
        return (dialogShowing() ? ShadowDialog.getLatestDialog().toString() : "") + texts().size();

    }

    /** Lets ms of the app's clock pass (animations, delayed posts) while background work goes on, then settles. */
    public Activity pass(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        return settle();
    }

    /** What the system does when the activity in front finishes: hands its result to the one below and resumes that. */
    private void returnToUnder() {
        Activity done = current;
        screens.pop().pause().stop().destroy();
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            screens.pop();
        }
        if (screens.isEmpty()) {
            return;
        }
        current = screens.peek().get();
        screens.peek().pause();
        try {
            shadowOf(current).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // started with startActivity: no result to hand back
        }
        screens.peek().resume();
    }

    public Activity current() {
        return current;
    }

    /** The last intent the app started for another app (a share chooser, a browser), or null. */
    public Intent outside() {
        return outside;
    }

    /** Taps the view whose id name or text is given, on the dialogs in front (front first), else on the screen. */
    public Activity tap(String idOrText) throws Exception {
        View view = waitFor(idOrText);
        if (view == null || !view.isEnabled()) {
            throw new AssertionError((view == null ? "nothing to tap: " : "not enabled: ") + idOrText);
        }
        // a finger's tap: down and up at the view's centre (some views act on touches, not clicks); a view that
        // takes no touch passes it on, as on a phone, to the innermost clickable view under the finger
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        if (view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, x, y, 0));
        } else {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
        return settle();
    }

    /** Taps the dialog in front, else the screen, at x, y px from its top left (a spot with no id or text: a popup's hotspot). */
    public Activity tapAt(float x, float y) throws Exception {
        View root = roots().get(0);
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, x, y, 0));
        return settle();
    }

    /** Presses the view with a finger (down, then up on it), for views that act on touch rather than on click. */
    public Activity press(String idOrText) throws Exception {
        View view = find(idOrText);
        if (view == null) {
            throw new AssertionError("nothing to press: " + idOrText);
        }
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        return settle();
    }

    /** Settles until the view with this id name or text shows, for up to settle.ms; returns it, or null. */
    public View waitFor(String idOrText) throws Exception {
        long deadline = System.currentTimeMillis() + Long.getLong("settle.ms", 15000);
        View view;
        while ((view = find(idOrText)) == null && System.currentTimeMillis() < deadline) {
            settle();
        }
        return view;
    }

    public View find(String idOrText) {
        int id = current.getResources().getIdentifier(idOrText, "id", current.getPackageName());
        for (View root : roots()) {
            View found = id != 0 ? root.findViewById(id) : null;
            if (found == null) {
                found = byText(root, idOrText);
            }
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs(); // the dialogs up over this screen, the one in front first
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Activity owner = dialogs.get(i).getOwnerActivity();
            if (dialogs.get(i).isShowing() && (owner == null || owner == current)) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        roots.add(current.getWindow().getDecorView());
        return roots;
    }

    private static View byText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = byText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The hosted sign-in page can't load here: hands the open sign-in web view the redirect that the page would
     * send after a sign-in, with the given authorization code.
     */
    public Activity signInRedirect(String code) throws Exception {
        WebView page = find(current.getWindow().getDecorView(), WebView.class);
        if (page == null) {
            throw new AssertionError("no sign-in page shows");
        }
        String redirect = Initialize.get().getData().getCognitoConfig().getRedirect();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect + "?code=" + code);
        return settle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts of the screen and of the dialog in front, in order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            collect(roots.get(i), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen and writes its screenshot (and the dialog in front) as target/screens/NAME.png. */
    public void show(String name) throws IOException {
        System.out.println("=== " + current.getClass().getSimpleName() + " ===");
        for (String text : texts()) {
            System.out.println("  " + text);
        }
        List<View> roots = roots();
        View decor = roots.get(roots.size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (roots.size() > 1) {
            View dialog = roots.get(0);
            canvas.translate((decor.getWidth() - dialog.getWidth()) / 2f, (decor.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [screenshot " + file.getPath() + "]");
    }
}
