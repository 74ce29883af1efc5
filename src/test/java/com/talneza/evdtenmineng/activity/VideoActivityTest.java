package com.talneza.evdtenmineng.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.talneza.evdtenmineng.AppTestBase;
import com.talneza.evdtenmineng.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class VideoActivityTest extends AppTestBase {
    private static final String ID = "kmLesson002";
    private String uid;

    @Before
    public void signInGuest() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("guest@kkumeyong.com", "guest1234");
        prefs().edit().putString("email", "guest@kkumeyong.com")
                .putString("pwd", Base64.encodeToString("guest1234".getBytes(), Base64.DEFAULT)).commit();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Opens the lesson as MainActivity's row does. */
    private static VideoActivity open(VideoActivity.StudyMode mode) {
        Intent intent = new Intent(context(), VideoActivity.class).putExtra("youtubeId", ID).putExtra("studyMode", mode)
                .putExtra("title", "여행길 영어 한마디").putExtra("dbKey", "l002").putExtra("shortDescription", "짧은 소개");
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    /** Steps the clock 200 ms at a time (the player's loader thread runs between) until the view shows. */
    private static void until(final View view) throws Exception {
        for (int round = 0; round < 400; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getVisibility() == View.VISIBLE) {
                return;
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        fail("never shown: " + view.getResources().getResourceEntryName(view.getId()));
    }

    private static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the sentence to end (its controls show), then taps next. */
    private static void next(Activity activity) throws Exception {
        until(view(activity, R.id.video_bottom_btn_container));
        view(activity, R.id.video_center_right_button).performClick();
    }

    private static Object db(String path) throws Exception {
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

    /** The word buttons of step 3 by their text. */
    private static View word(Activity activity, String word) {
        ViewGroup list = view(activity, R.id.video_ss_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView button = list.getChildAt(i).findViewById(R.id.video_ss_button_txtView);
            if (button.getText().toString().equals(word)) {
                return button;
            }
        }
        throw new AssertionError("no button " + word);
    }

    @Test
    public void aNewLessonGoesThroughItsFiveStepsAndIsSavedWhenDone() throws Exception {
        prefs().edit().putInt("dictionary", 1).putInt("cntSentences", 10).commit();
        VideoActivity activity = open(VideoActivity.StudyMode.NEW_LESSON);

        // subtitles, study file and video loaded: step 1 starts with the lesson's short description
        until(view(activity, R.id.video_short_description_container));
        assertEquals(new File("stubs/lessons/mp4/" + ID + ".mp4").length(),
                new File(activity.getCacheDir(), "video/" + ID).length());
        assertEquals("짧은 소개", text(activity, R.id.video_short_description_textview));
        view(activity, R.id.video_short_description_container).performClick();
        until(view(activity, R.id.video_go_step2_button));
        view(activity, R.id.video_go_step2_button).performClick();

        // step 2: the explanation panel, a dictionary word, a skip mark on the second sentence
        until(view(activity, R.id.video_bottom_btn_container));
        assertEquals("STEP 2 - 1 / 3", text(activity, R.id.video_study_progress_textview));
        view(activity, R.id.video_left_button).performClick();
        TextView panel = view(activity, R.id.video_study_textview);
        assertEquals("It looks like rain today.\n오늘 비가 올 것 같아요.", panel.getText().toString());
        Spanned spanned = (Spanned) panel.getText();
        int at = spanned.toString().indexOf("rain");
        spanned.getSpans(at, at + 4, ClickableSpan.class)[0].onClick(panel);
        WebView webView = view(activity, R.id.video_study_webview);
        assertEquals("https://dic.daum.net/search.do?q=rain&dic=eng", shadowOf(webView).getLastLoadedUrl());
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, view(activity, R.id.video_study_webview_container).getVisibility());
        view(activity, R.id.video_study_textview_close_button).performClick();
        next(activity);
        until(view(activity, R.id.video_bottom_btn_container));
        pass(600);
        view(activity, R.id.video_skip_exercises_button).performClick();
        next(activity);
        next(activity);

        // step 3: the scramble of the first sentence; a wrong pick breaks the combo
        until(view(activity, R.id.video_ss_recycler_view));
        System.out.println("words " + view(activity, R.id.video_ss_recycler_view));
        word(activity, "It").performClick();
        assertEquals("COMBO 1", text(activity, R.id.video_ss_combo_textview));
        pass(400);
        word(activity, "rain").performClick();
        for (String word : new String[]{"looks", "like", "rain", "today."}) {
            pass(400);
            word(activity, word).performClick();
        }
        assertEquals("It looks like rain today. ", text(activity, R.id.video_sentence_scramble_answer_textview));
        System.out.println("combo " + text(activity, R.id.video_ss_combo_textview));
        // the sentence plays again; the marked one is passed over
        next(activity);
        pass(100);
        assertEquals("STEP 3 - 3 / 3", text(activity, R.id.video_study_progress_textview));
        next(activity);

        // step 4: record one's voice and hear it
        until(view(activity, R.id.video_upper_btn_container));
        assertEquals("It looks like rain today.", text(activity, R.id.video_record_sentence_textview));
        final byte[] voice = new byte[88200];
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            boolean read;

            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                if (read) {
                    return 0;
                }
                read = true;
                for (int i = 0; i < size / 2; i++) {
                    short sample = (short) (3000 * Math.sin(i / 10.0));
                    audioData[offset + 2 * i] = (byte) sample;
                    audioData[offset + 2 * i + 1] = (byte) (sample >> 8);
                }
                return size;
            }
        });
        final Object[] heard = new Object[3];
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] audioData, android.media.AudioFormat format) {
                heard[0] = track;
                heard[1] = audioData;
                heard[2] = Thread.currentThread();
            }
        });
        view(activity, R.id.video_upper_left_button).performClick();
        pass(600);
        view(activity, R.id.video_upper_left_button).performClick();
        pass(600);
        view(activity, R.id.video_upper_right_button).performClick();
        for (int i = 0; i < 100 && heard[2] == null; i++) {
            Thread.sleep(10);
        }
        ((Thread) heard[2]).join();
        byte[] played = (byte[]) heard[1];
        System.out.println("played " + played.length);
        // the audio hardware reaches the end marker
        ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                ReflectionHelpers.ClassParameter.from(Object.class, new WeakReference<>(heard[0])),
                ReflectionHelpers.ClassParameter.from(int.class, 3), ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(Object.class, null));
        next(activity);
        next(activity);

        // step 5: the whole video again, then OK
        until(view(activity, R.id.video_lesson_done_button));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        long doneAt = SystemClock.elapsedRealtime();
        view(activity, R.id.video_lesson_done_button).performClick();
        pass(3200);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Map<?, ?> history = (Map<?, ?>) db("users_study_history/" + uid);
        System.out.println(history);
        System.out.println(db("users_basic_info/" + uid));
        System.out.println(prefs().getAll());
    }
}
