/*
 * Robolectric tests of the launch flow that starts at SplashActivity. A first run creates a guest
 * account, keeps its email and a Base64-encoded password in preferences, marks the tutorial as
 * viewed and opens TutorialActivity. The tutorial's pager shows dot indicators and a next button,
 * and the next button opens MainActivity for a result. A RESULT_OK from MainActivity closes the
 * tutorial, and the tutorial's RESULT_OK then closes the splash. Other tests cover later runs that
 * go straight to MainActivity, signing in again from the stored pair, an exception passed in by
 * the crash handler, and a stored pair that fails to sign in.
 */
package com.talneza.evdtenmineng.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.talneza.evdtenmineng.AppTestBase;
import com.talneza.evdtenmineng.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {

    /** Waits until activity starts its next screen and returns that intent. */
    private static Intent nextScreen(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Compares drawable constant states: dots showing the same drawable resource share one state,
     * so equality separates selected dots from unselected ones.
     */
    private static Object dotState(LinearLayout dots, int index) {
        return ((ImageView) dots.getChildAt(index)).getDrawable().getConstantState();
    }

    private static SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void firstRunMakesAGuestAndShowsTheTutorialWhoseNextOpensMainAndOkClosesTheChain() throws Exception {
        // The package's launch intent must resolve to SplashActivity, so the test starts where a
        // real launch would.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = launch(launcher);
        Intent tutorialIntent = nextScreen(splash);
        assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());

        // the guest pair is kept as the other screens read it, and it signs in
        String email = prefs().getString("email", "");
        // The password is kept Base64-encoded with DEFAULT flags, so it is decoded the same way
        // before use.
        String pwd = new String(Base64.decode(prefs().getString("pwd", ""), Base64.DEFAULT));
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The defaults passed here are the opposite of the expected values, so a missing key also
        // fails these two assertions.
        assertFalse(prefs().getBoolean("isLoggedIn", true));
        assertTrue(prefs().getBoolean("isTutorialViewed", false));
        // Signing in with the decoded pair proves the stored password matches the created account.
        final Task<AuthResult> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, pwd);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signIn.isComplete();
            }
        });
        assertTrue(signIn.isSuccessful());

        // four pages, one dot each; the next button shows after the last page
        ActivityController<TutorialActivity> tutorialController = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup();
        TutorialActivity tutorial = tutorialController.get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_view_pager);
        LinearLayout dots = tutorial.findViewById(R.id.tutorial_viewPagerCountDots);
        View next = tutorial.findViewById(R.id.tutorial_btn_next);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertNotEquals(View.VISIBLE, next.getVisibility());
        // Jumps to the last of the four pages; pass(600) follows before the dots and the button
        // are checked.
        pager.setCurrentItem(3);
        pass(600);
        // the selected dot moved from the first page's to the last page's
        assertEquals(dotState(dots, 0), dotState(dots, 1));
        assertNotEquals(dotState(dots, 0), dotState(dots, 3));
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        Intent mainIntent = nextScreen(tutorial);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        // MainActivity closing without RESULT_OK, after the pager was removed, leaves the tutorial usable
        pass(600);
        // RESULT_CANCELED from MainActivity must not finish the tutorial, so the user can move to
        // the last page and press next again.
        shadowOf(tutorial).receiveResult(mainIntent, Activity.RESULT_CANCELED, null);
        pass(100);
        // Takes the activity again from the controller before reusing it.
        tutorial = tutorialController.get();
        assertFalse(tutorial.isFinishing());
        ((ViewPager) tutorial.findViewById(R.id.tutorial_view_pager)).setCurrentItem(3);
        pass(600);
        tutorial.findViewById(R.id.tutorial_btn_next).performClick();
        mainIntent = nextScreen(tutorial);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        // MainActivity closing with RESULT_OK closes the tutorial, then the splash
        shadowOf(tutorial).receiveResult(mainIntent, Activity.RESULT_OK, null);
        // The tutorial finishes with RESULT_OK, and the splash stays open until that result is
        // delivered to it.
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        assertFalse(splash.isFinishing());
        shadowOf(splash).receiveResult(tutorialIntent, Activity.RESULT_OK, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunsGoStraightToMainSigningInWithTheStoredPairWhenSignedOut() throws Exception {
        // The first launch creates the guest; waiting for its next screen ensures the pair is
        // stored before it is read.
        nextScreen(launch(new Intent()));
        String email = prefs().getString("email", "");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // On the second launch the tutorial has been viewed and a user is signed in, so
        // MainActivity opens directly.
        Intent second = nextScreen(launch(new Intent()));
        assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());

        // the session is gone (the account stays): the stored pair signs the same user in again
        Field currentUser = FirebaseAuth.class.getDeclaredField("currentUser");
        currentUser.setAccessible(true);
        currentUser.set(FirebaseAuth.getInstance(), null);
        Intent third = nextScreen(launch(new Intent()));
        assertEquals(MainActivity.class.getName(), third.getComponent().getClassName());
        // The same uid and an unchanged email show the stored pair was used to sign in again, with
        // no new guest created.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(email, prefs().getString("email", ""));
    }

    @Test
    public void anExceptionHandedOnByTheCrashHandlerIsLoggedAndTheAppStartsAgain() throws Exception {
        IllegalStateException crash = new IllegalStateException("crashed");
        // The crash handler's exception arrives as the "exception" extra of the splash's intent.
        SplashActivity splash = launch(new Intent().putExtra("exception", crash));
        boolean logged = false;
        // Looks for the exact exception instance among the log items under the Crashlytics tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            logged |= item.throwable == crash;
        }
        assertTrue(logged);
        // With no stored pair the restarted app goes through the first-run path and opens the
        // tutorial.
        assertEquals(TutorialActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void aKeptPairThatCannotSignInIsToldAndClosesTheSplashInsteadOfOpeningAScreen() throws Exception {
        // what a first run without network used to leave: a guest pair whose account was never made
        prefs().edit().putString("email", "guest0@kkumeyong.com")
                .putString("pwd", Base64.encodeToString("pwd".getBytes(), Base64.DEFAULT)).commit();
        final SplashActivity splash = launch(new Intent());
        waitUntilFinishing(splash);
        assertEquals("네트워크 상태 확인 후\n재시작 해주세요!", ShadowToast.getTextOfLatestToast());
        // No screen is started and nobody is signed in, so no new guest replaced the failing pair.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
