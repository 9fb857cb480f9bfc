/*
 * Drives the app from its launcher entry through whatever activities each one starts, in a
 * Robolectric sandbox with native graphics on a fixed 360x640dp xhdpi screen, then dumps the last
 * screen reached. The test method resolves the launcher and then loops: it builds each activity,
 * idles the main looper so that timed starts fire, and follows the next explicit intent that was
 * started. collectText walks the final decor view depth-first to gather its visible text, and the
 * same view is drawn into a bitmap that is written out as a PNG.
 */
package net.alvanex.lockapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: opens the launcher activity that the manifest declares, follows the activities it
 * starts, prints the screen reached with its visible text and saves it as target/start-screen.png.
 * Run: mvn -q test -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Limiting the intent to the app's own package makes resolveActivity return this app's
        // launcher; if the manifest declared none, launcher would be null and the next line would
        // throw.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        // setClassName gives the intent an explicit component, which the loop reads on every hop.
        intent.setClassName(app, launcher.activityInfo.name);
        Activity activity = null;
        // The loop stops when no activity with a component was started, or after 10 hops, so two
        // activities that start each other cannot loop forever. activity keeps the last one built,
        // and because intent is non-null on entry the body always runs at least once.
        for (int hops = 0; intent != null && hops < 10; hops++) {
            System.out.println("start: " + intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Idling for 500 ms runs posted and delayed main-thread work before the started
            // intents are read, so a start that is scheduled after setup is still seen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            intent = shadowOf(app).getNextStartedActivity();
            // Intents without a component are skipped because Class.forName needs a class name;
            // the first explicit one becomes the next hop, or null ends the loop.
            while (intent != null && intent.getComponent() == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        View screen = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(screen, text);
        System.out.println("screen: " + activity.getClass().getName() + "\n" + text);
        // The width and height come from the layout done during setup; Bitmap.createBitmap throws
        // if either is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: " + png.getAbsolutePath());
    }

    /**
     * Appends one indented line per shown TextView in depth-first child order; a hidden view, or
     * one with no on-screen area, is skipped together with its whole subtree.
     */
    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty text falls back to the hint, so an empty input field still lists its
            // placeholder; when both are empty nothing is added.
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                text.append("  ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
