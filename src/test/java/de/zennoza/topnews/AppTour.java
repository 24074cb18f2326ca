/*
 * Drives one launch-to-end walk through the app in Robolectric, moving from activity to activity
 * by following the intent each screen starts. A screen that starts nothing on its own uses up taps
 * from the taps list until one of them starts an activity. The walk stops when no intent follows
 * or when the intent points outside the app's package.
 */
package de.zennoza.topnews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.zennoza.topnews.activity.StartScreen1Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the launcher intent opens StartScreen1Activity, every activity
 * that the app starts is followed, and each screen reached is saved as target/screens/N-Name.png
 * and its visible texts are printed. -Dtaps="Weiter,OK" taps views with these texts, in order.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {

    @Test
    public void tour() throws IOException {
        // The service is started before launch, so the first screens can load their feeds.
        NewsServiceStandIn.start();
        final Deque<String> taps = new ArrayDeque<>();
        // For example "Weiter,OK" gives two taps, and blank pieces are skipped, so the default
        // empty property gives none.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                taps.add(tap.trim());
            }
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartScreen1Activity.class.getName());
        Activity activity = launch(intent);
        // The screen counter goes up once per screenshot, so a tap that stays on the same activity
        // still gets its own numbered file.
        for (int screen = 1; activity != null; screen++) {
            show(activity, screen);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Taps are used only while the current activity has started nothing; a screen that
            // moves on by itself, as after settle, takes no taps.
            while (next == null && !taps.isEmpty()) {
                final String text = taps.poll();
                final View view = TopNewsDriver.find(activity.getWindow().getDecorView(), text);
                if (view == null) {
                    // A missing text fails the whole run at once rather than skipping the tap.
                    throw new AssertionError("no view with the text \"" + text + "\" on " + activity.getLocalClassName());
                }
                System.out.println("tap: " + text);
                view.performClick();
                settle();
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    // The tap changed the screen without leaving the activity, so the new state is
                    // saved under the next number.
                    show(activity, ++screen);
                }
            }
            activity = null;
            if (next != null) {
                System.out.println("starts: " + next);
                // An intent for another package, such as a browser, is printed but not launched,
                // and this ends the loop because activity stays null.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    activity = launch(next);
                }
            }
        }
    }

    private static Activity launch(Intent intent) {
        try {
            // Class.forName fails with ClassNotFoundException for an unknown name, and asSubclass
            // fails if the class is not an Activity.
            final Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start, postCreate, resume and visible
            // before settle lets pending work run.
            final Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets loading finish: the network first, then the app's delayed reveals and images. */
    private static void settle() {
        // Each of the 12 rounds advances the service by 1000, so 12000 in all, which leaves time
        // for reveals that come one after another.
        for (int i = 0; i < 12; i++) {
            NewsServiceStandIn.waitUntil("the looper", () -> true);
            pause();
            NewsServiceStandIn.advance(1000);
        }
    }

    private static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared, so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    private static void show(Activity activity, int screen) throws IOException {
        final View root = activity.getWindow().getDecorView();
        final File file = new File("target/screens", screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        // The bitmap matches the decor view's measured size, so the PNG shows the whole window.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName() + " (" + file + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden or off-screen view is skipped together with its whole subtree.
        if (!view.isShown() || !isOnScreen(view)) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become " / " so each text stays on one output line.
            System.out.println("   " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Whether any part of the view lies on the screen, so pages beside the pager's are left out. */
    private static boolean isOnScreen(View view) {
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        final int width = view.getRootView().getWidth();
        // With a root width of 1080, a page at x 1080 fails the first test and a page at x -1080
        // of width 1080 fails the second, so only a page that overlaps the screen passes.
        return location[0] < width && location[0] + view.getWidth() > 0;
    }

}
