package com.talneza.evdtenmineng;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import lessonserver.LessonServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on Robolectric with the lesson server stand-in on loopback and fresh in-memory
 * Firebase stand-ins (their state lives in one static field each, emptied here).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startLessonServerAndEmptyStandIns() throws Exception {
        System.setProperty("evdtenmineng.baseURL", LessonServer.start());
        for (Class<?> standIn : new Class<?>[]{FirebaseAuth.class, FirebaseDatabase.class, FirebaseFirestore.class}) {
            Field instance = standIn.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** MyExceptionHandler, made by MainActivity, would end the test run on any later crash. */
    @After
    public void dropExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences("kkumeyong", Context.MODE_PRIVATE);
    }

    /** The guest account that the splash makes on a first run: signed in, its pair in the preferences. */
    protected static String signInGuest() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("guest@kkumeyong.com", "guest1234");
        prefs().edit().putString("email", "guest@kkumeyong.com")
                .putString("pwd", Base64.encodeToString("guest1234".getBytes(), Base64.DEFAULT)).commit();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The value stored at path in the Realtime Database stand-in, read as the app reads it. */
    protected static Object db(String path) throws Exception {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        pass(50);
        return value[0];
    }

    /** Moves the main looper's clock by ms in steps of 100 ms, letting background threads run. */
    protected static void pass(long ms) throws InterruptedException {
        for (long done = 0; done < ms; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - done)));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (clock moving 50 ms a round) until condition holds, for at most 20 s. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int round = 0; round < 1000; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        fail("condition not met in time");
    }

    /** Runs the main looper until activity is finishing, for at most 20 s. */
    protected static void waitUntilFinishing(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}
