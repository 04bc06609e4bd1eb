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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Does the phone's part for the tests and the start: launches, lets the app run, taps, prints and shoots screens. */
public final class AppDriver {
    private Activity current;

    /** Starts the manifest's launcher activity and runs until the app settles on a screen. */
    public Activity launch() throws Exception {
        installProviders();
        // frames come every 16 ms of the looper's clock, as on a phone, so endless animations don't spin in one idle
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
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
        current = Robolectric.buildActivity(type, intent).setup().get();
        return settle();
    }

    /** Idles the main looper while background work goes on, following each activity the app starts. */
    public Activity settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + Long.getLong("settle.ms", 15000);
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < Long.getLong("settle.quiet.ms", 1500)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    public Activity current() {
        return current;
    }

    /** Taps the view whose id name or text is given, on the dialog in front if one shows, else on the screen. */
    public Activity tap(String idOrText) throws Exception {
        View view = waitFor(idOrText);
        if (view == null) {
            throw new AssertionError("nothing to tap: " + idOrText);
        }
        view.performClick();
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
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
