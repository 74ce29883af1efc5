/*
 * Drives the app's chain of screens under Robolectric and prints what each one shows, asserting
 * nothing. start() looks up the launcher activity through the package manager and builds each
 * screen with show(), which runs the activity to resumed, lets the main looper settle and then
 * walks its view tree with the recursive printTexts(). After each screen the loop takes the intent
 * that screen started, and on the tutorial it turns every page and presses next first. It ends by
 * drawing MainActivity's decor view into a bitmap and saving it as a PNG.
 */
package com.talneza.evdtenmineng;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talneza.evdtenmineng.activity.MainActivity;
import com.talneza.evdtenmineng.activity.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import lessonserver.LessonServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host would, under Robolectric: the lesson server stand-in on loopback, then
 * the launcher activity of the manifest; prints the texts of each screen that comes to the front
 * until MainActivity shows (turning the tutorial's pages on a first run) and writes
 * target/MainActivity.png. Run by the README's start command; not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // This must come before any activity exists, because ApiClient builds its Retrofit once,
        // on first use, and keeps that base URL for the rest of the process.
        System.setProperty("evdtenmineng.baseURL", LessonServer.start());
        // Restricting the query to this app's package leaves only its own entry activity; get(0)
        // throws if the manifest declares none.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(BuildConfig.APPLICATION_ID);
        String launcherName = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        // asSubclass makes the manifest's class name usable as an activity class, and throws
        // ClassCastException if the named class is not an Activity.
        Activity activity = show(Robolectric.buildActivity(
                Class.forName(launcherName).asSubclass(Activity.class), launcher));
        // The loop ends only on MainActivity. A screen that finishes or waits without starting
        // another stops the run with an exception naming that screen.
        while (!(activity instanceof MainActivity)) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                throw new IllegalStateException(activity.getClass().getSimpleName() + " opened no screen");
            }
            activity = show(Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
            // The tutorial waits for the user, so the pages are turned from index 1 to the last;
            // with three pages this shows items 1 and 2 and prints pages 2 and 3, the first having
            // been printed by show().
            if (activity instanceof TutorialActivity) {
                ViewPager pager = activity.findViewById(R.id.tutorial_view_pager);
                for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page);
                    settle();
                    System.out.println("  (tutorial page " + (page + 1) + ")");
                }
                // After the last page, next is pressed so that the tutorial starts a screen for
                // the following loop pass to pick up.
                activity.findViewById(R.id.tutorial_btn_next).performClick();
                settle();
            }
        }
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either size is
        // zero, as it is for a view that was never laid out.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target directory must
        // already exist or the stream throws FileNotFoundException.
        File png = new File("target/MainActivity.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }

    /**
     * setup() runs the activity through create, start, resume and visible; settle() then gives
     * asynchronous answers time to reach the views before their texts are printed.
     */
    private static Activity show(ActivityController<? extends Activity> controller) throws InterruptedException {
        Activity activity = controller.setup().get();
        settle();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        return activity;
    }

    /** Runs the main looper for a while, letting background threads (sign-in, network) answer. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of 100 ms move the main looper's clock by 3 s, and the 20 ms real sleep in
        // each round, about 0.6 s in all, lets background threads post their results.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        // A view that isn't visible hides its whole subtree, so no text below it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and line breaks become " / " so that each text prints on one
        // line: "a\nb" prints as "  a / b".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        // The recursion is depth-first in child order, so texts print in the order of the layout
        // tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
