/*
 * Drives VideoActivity end to end under Robolectric and checks what it shows, toasts, returns and
 * stores. Each test opens a lesson through intent extras, then alternates simulated-clock steps
 * with clicks. `until` polls a view's visibility and `next` waits for the sentence controls before
 * pressing next, so every step starts only after the screen is ready for it. The guest uid from
 * `signIn` names the database paths that the assertions read. One test points the API at a local
 * chunked HTTP server and clears ApiClient's static `retrofit` field before and after.
 */
package com.talneza.evdtenmineng.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.talneza.evdtenmineng.AppTestBase;
import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.model.StudyHistoryItem;
import com.talneza.evdtenmineng.network.ApiClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Lessons of kmLesson002 (3 sentences, 8 s) on the lesson server stand-in, driven through the screen. */
public class VideoActivityTest extends AppTestBase {
    /**
     * Used as the youtubeId extra, the cached video's file name, the `last_stage_` preference
     * suffix and the `youtube_video_id` looked up in the saved history.
     */
    private static final String ID = "kmLesson002";
    /**
     * Set anew before every test, so each test reads and writes under its own
     * `users_study_history/<uid>` and `users_basic_info/<uid>`.
     */
    private String uid;

    @Before
    public void signIn() {
        uid = signInGuest();
    }

    /** Opens the lesson with the extras that MainActivity's row gives. */
    private static VideoActivity open(VideoActivity.StudyMode mode) {
        // The dbKey and title extras come back in the saved history entry as `lesson_id` and
        // `title`.
        Intent intent = new Intent(context(), VideoActivity.class).putExtra("youtubeId", ID).putExtra("studyMode", mode)
                .putExtra("title", "여행길 영어 한마디").putExtra("dbKey", "l002").putExtra("shortDescription", "짧은 소개");
        // `setup()` takes the activity through create, start and resume, so it is already playing
        // logic when returned.
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    /** Steps the clock 200 ms at a time, letting the player's loader thread run, until the view shows. */
    private static void until(View view) throws Exception {
        // 400 rounds of 200 ms give up to 80 s of simulated time before the test fails.
        for (int round = 0; round < 400; round++) {
            // Idling first catches a view made visible by tasks already queued, without advancing
            // the clock.
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getVisibility() == View.VISIBLE) {
                return;
            }
            // `idleFor` only moves the simulated clock; work on other threads needs real time to
            // post its results back.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // The resource entry name in the message shows which view never appeared.
        fail("never shown: " + view.getResources().getResourceEntryName(view.getId()));
    }

    private static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the sentence to end (its controls show), then taps next. */
    private static void next(Activity activity) throws Exception {
        until(view(activity, R.id.video_bottom_btn_container));
        // The click fires as soon as the controls are visible, so a caller that needs a later
        // sentence calls `next` again.
        view(activity, R.id.video_center_right_button).performClick();
    }

    /**
     * Raw down/up events at (10, 10) go through the view's touch handling, which `performClick`
     * would skip.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** A word button of step 3. */
    private static View word(Activity activity, String word) {
        // Only rows currently attached to the RecyclerView are searched, and the first button with
        // matching text wins.
        ViewGroup list = (ViewGroup) view(activity, R.id.video_ss_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView button = list.getChildAt(i).findViewById(R.id.video_ss_button_txtView);
            if (button.getText().toString().equals(word)) {
                return button;
            }
        }
        // An AssertionError fails the test, like `fail` would.
        throw new AssertionError("no button " + word);
    }


    private static int number(Map<?, ?> map, String key) {
        // Going through Number accepts whichever numeric type the database read returns for the
        // key.
        return ((Number) map.get(key)).intValue();
    }

    /** From the lesson's opening (its short description tapped away, the whole video once) to step 2. */
    private static VideoActivity toStep2() throws Exception {
        // NEW_LESSON starts with the short description panel before any sentence work.
        VideoActivity activity = open(VideoActivity.StudyMode.NEW_LESSON);
        until(view(activity, R.id.video_short_description_container));
        assertEquals("짧은 소개", text(activity, R.id.video_short_description_textview));
        // Dismissing the description plays the whole video, after which the step 2 button appears.
        view(activity, R.id.video_short_description_container).performClick();
        until(view(activity, R.id.video_go_step2_button));
        view(activity, R.id.video_go_step2_button).performClick();
        until(view(activity, R.id.video_bottom_btn_container));
        // The progress text reads step, then current sentence over the lesson's three sentences.
        assertEquals("STEP 2 - 1 / 3", text(activity, R.id.video_study_progress_textview));
        return activity;
    }

    @Test
    public void aNewLessonGoesThroughItsFiveStepsAndIsSavedWhenDone() throws Exception {
        // A history entry for another lesson is stored first, so the history read at the end must
        // hold two entries.
        FirebaseDatabase.getInstance().getReference("users_study_history/" + uid).push()
                .setValue(new StudyHistoryItem("l001", "kmLesson001", "하루를 여는 영어", 1000L, "", 0));
        // Dictionary 1 selects the lookup URL checked below, and the preset count of 10 sentences
        // becomes 13 after this three-sentence lesson.
        prefs().edit().putInt("dictionary", 1).putInt("cntSentences", 10).commit();
        // Taken before opening, so the expected study time spans the whole session, within 1 s.
        long resumedAt = SystemClock.elapsedRealtime();
        VideoActivity activity = toStep2();
        // the video came through the YouTube stand-in and the downloader
        assertEquals(new File("stubs/lessons/mp4/" + ID + ".mp4").length(), new File(activity.getCacheDir(), "video/" + ID).length());

        // step 2: the explanation panel, a word in the chosen dictionary, a skip mark on the second sentence
        view(activity, R.id.video_left_button).performClick();
        // The panel shows the English sentence and its Korean line, separated by a newline.
        TextView panel = (TextView) view(activity, R.id.video_study_textview);
        assertEquals("It looks like rain today.\n오늘 비가 올 것 같아요.", panel.getText().toString());
        // The span covering the 4 characters of "rain" is clicked directly; this lookup is later
        // saved as `searched_words` "rain " with a count of 1.
        int at = panel.getText().toString().indexOf("rain");
        ((Spanned) panel.getText()).getSpans(at, at + 4, ClickableSpan.class)[0].onClick(panel);
        assertEquals("https://dic.daum.net/search.do?q=rain&dic=eng",
                shadowOf((WebView) view(activity, R.id.video_study_webview)).getLastLoadedUrl());
        // The first back press closes only the dictionary web view, not the activity.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, view(activity, R.id.video_study_webview_container).getVisibility());
        view(activity, R.id.video_study_textview_close_button).performClick();
        // Moves from sentence 1 to sentence 2, where the skip mark is then set.
        next(activity);
        until(view(activity, R.id.video_bottom_btn_container));
        pass(600);
        // Marking sentence 2 makes step 3 and step 4 pass over it, as the progress text "3 / 3"
        // right after sentence 1 shows.
        view(activity, R.id.video_skip_exercises_button).performClick();
        // Sentence 2 to sentence 3, then from sentence 3 into step 3.
        next(activity);
        next(activity);

        // step 3: the first sentence scrambled; a wrong pick shakes and breaks the combo
        until(view(activity, R.id.video_ss_recycler_view));
        // A correct first word starts the combo at 1.
        word(activity, "It").performClick();
        assertEquals("COMBO 1", text(activity, R.id.video_ss_combo_textview));
        pass(400);
        // "rain" out of order gets a shake animation and resets the combo: It (1), wrong (0), then
        // looks, like, rain, today. gives 4, not 5.
        word(activity, "rain").performClick();
        assertNotNull(word(activity, "rain").getAnimation());
        for (String word : new String[]{"looks", "like", "rain", "today."}) {
            pass(400);
            word(activity, word).performClick();
        }
        // Each picked word is appended with a space, hence the trailing space.
        assertEquals("It looks like rain today. ", text(activity, R.id.video_sentence_scramble_answer_textview));
        assertEquals("COMBO 4", text(activity, R.id.video_ss_combo_textview));
        // the sentence plays once more; next passes over the marked sentence
        next(activity);
        pass(100);
        assertEquals("STEP 3 - 3 / 3", text(activity, R.id.video_study_progress_textview));
        // From the last sentence of step 3 into step 4.
        next(activity);

        // step 4: hearing before recording only asks for a recording; then record a voice and hear it
        until(view(activity, R.id.video_upper_btn_container));
        assertEquals("It looks like rain today.", text(activity, R.id.video_record_sentence_textview));
        // The right button plays back the recording; with none made yet it only shows a toast.
        view(activity, R.id.video_upper_right_button).performClick();
        assertEquals("왼쪽에 마이크 버튼을 눌러서 녹음 먼저 하세요~", ShadowToast.getTextOfLatestToast());
        // Robolectric's recorder reads from this source; one buffer of tone followed by
        // zero-length reads is the whole recording.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Flips after the first read so that every later read returns no data.
            boolean spoken;

            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                if (spoken) {
                    return 0;
                }
                spoken = true;
                // a quiet voice: a tone peaking near 3000
                for (int i = 0; i < size / 2; i++) {
                    // `sin(i / 10.0)` repeats about every 63 samples, so the full buffer passes
                    // through the peak many times.
                    short sample = (short) (3000 * Math.sin(i / 10.0));
                    // 16-bit PCM is little-endian: the low byte first, then the high byte.
                    audioData[offset + 2 * i] = (byte) sample;
                    audioData[offset + 2 * i + 1] = (byte) (sample >> 8);
                }
                return size;
            }
        });
        // Holds the track, the written bytes, the format and the writing thread from the playback
        // callback.
        final Object[] heard = new Object[4];
        // Counted down on the first write; the test waits on it for at most 5 s.
        final CountDownLatch written = new CountDownLatch(1);
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] audioData, AudioFormat format) {
                heard[0] = track;
                heard[1] = audioData;
                heard[2] = format;
                heard[3] = Thread.currentThread();
                written.countDown();
            }
        });
        pass(600);
        // Two presses of the left button, each after a pause, bracket the recording; the right
        // button then plays it back.
        view(activity, R.id.video_upper_left_button).performClick();
        pass(600);
        view(activity, R.id.video_upper_left_button).performClick();
        pass(600);
        view(activity, R.id.video_upper_right_button).performClick();
        assertTrue(written.await(5, TimeUnit.SECONDS));
        ((Thread) heard[3]).join();
        // one second of the voice, played back as recorded, raised to a peak of 30000
        byte[] played = (byte[]) heard[1];
        // 88200 bytes at 44100 Hz is 44100 two-byte samples, which is one second of mono 16-bit
        // audio.
        assertEquals(88200, played.length);
        assertEquals(44100, ((AudioFormat) heard[2]).getSampleRate());
        int peak = 0;
        for (int i = 0; i < played.length; i += 2) {
            // The low byte is masked to unsigned and the high byte shifted with its sign,
            // rebuilding each signed sample.
            peak = Math.max(peak, (short) ((played[i] & 0xff) | (played[i + 1] << 8)));
        }
        assertEquals(30000, peak);
        // the audio output reports the end marker (Robolectric's AudioTrack does not)
        ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(heard[0])), ClassParameter.from(int.class, 3),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
        // Two nexts reach step 5 from sentence 1 because the marked second sentence is passed over
        // here too.
        next(activity);
        next(activity);

        // step 5: the whole video again, then OK: the history, the counters, RESULT_OK
        until(view(activity, R.id.video_lesson_done_button));
        assertFalse(activity.isFinishing());
        // Taken just before the click, so the saved study time should match doneAt minus resumedAt
        // in seconds.
        long doneAt = SystemClock.elapsedRealtime();
        view(activity, R.id.video_lesson_done_button).performClick();
        // The activity finishes only after a delay; 3.1 s of simulated time lets it pass.
        pass(3100);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(VideoActivity.StudyMode.NEW_LESSON, shadowOf(activity).getResultIntent().getSerializableExtra("studyMode"));
        assertEquals(ID, shadowOf(activity).getResultIntent().getStringExtra("youtubeId"));
        Map<?, ?> history = (Map<?, ?>) db("users_study_history/" + uid);
        assertEquals(2, history.size());
        Map<?, ?> entry = null;
        // Picks the entry whose video id is this lesson's, leaving the l001 entry aside.
        for (Object item : history.values()) {
            entry = ID.equals(((Map<?, ?>) item).get("youtube_video_id")) ? (Map<?, ?>) item : entry;
        }
        assertEquals("l002", entry.get("lesson_id"));
        assertEquals("여행길 영어 한마디", entry.get("title"));
        assertEquals("rain ", entry.get("searched_words"));
        assertEquals(1, number(entry, "searched_words_count"));
        Map<?, ?> info = (Map<?, ?>) db("users_basic_info/" + uid);
        assertEquals(3, number(info, "days_of_continuous_studying"));
        // 10 preset plus this lesson's 3 sentences gives 13.
        assertEquals(13, number(info, "count_of_studied_sentences"));
        assertEquals(1, number(info, "count_of_studied_words"));
        // The stored time is in seconds and compared with a tolerance of 1 s.
        assertEquals((doneAt - resumedAt) / 1000.0, number(info, "count_of_studied_time"), 1.0);
        assertEquals(3, prefs().getInt("cntDays", 0));
        assertEquals(13, prefs().getInt("cntSentences", 0));
        assertEquals(1, prefs().getInt("cntWords", 0));
        // A finished lesson leaves no saved stage behind, unlike one left midway.
        assertFalse(prefs().contains("last_stage_" + ID));
    }

    @Test
    public void aLessonLeftInStep2ResumesThereOnTheNextVisit() throws Exception {
        VideoActivity activity = toStep2();
        // Moves to sentence 2 and opens its explanation panel before leaving.
        next(activity);
        until(view(activity, R.id.video_bottom_btn_container));
        view(activity, R.id.video_left_button).performClick();
        // back closes the panel first, then warns, and only a second press within 2 s leaves
        activity.onBackPressed();
        // The first back press closes the open panel.
        assertEquals(View.INVISIBLE, view(activity, R.id.video_study_container).getVisibility());
        activity.onBackPressed();
        assertEquals("안돼요! 안돼! 나가지 말고 계속해요!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The next press comes with no clock advance, well inside the 2 s window, so the activity
        // finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Reopening with the same extras resumes at step 2, sentence 2, and the panel shows that
        // sentence's text.
        activity = open(VideoActivity.StudyMode.NEW_LESSON);
        until(view(activity, R.id.video_bottom_btn_container));
        assertEquals("STEP 2 - 2 / 3", text(activity, R.id.video_study_progress_textview));
        view(activity, R.id.video_left_button).performClick();
        assertTrue(text(activity, R.id.video_study_textview).startsWith("Take your umbrella with you.\n"));
    }

    @Test
    public void aReviewRevealsTheHiddenSentenceAndSavesTheStudyTimeWhenDone() throws Exception {
        // A stored total of 500 s; the review's time is added onto it in `count_of_studied_time`.
        prefs().edit().putLong("cntRuntimeInSec", 500).commit();
        VideoActivity activity = open(VideoActivity.StudyMode.REVIEW_LESSON);
        // Taken after opening here, so the expected time starts when the activity is resumed.
        long resumedAt = SystemClock.elapsedRealtime();
        PlayerView player = (PlayerView) view(activity, R.id.player_view);
        // the whole video plays; a tap in the second sentence stops on it, the sentence hidden
        for (int i = 0; i < 100 && (player.getPlayer() == null || player.getPlayer().getCurrentPosition() < 3500); i++) {
            pass(200);
        }
        tap(player);
        assertEquals(View.VISIBLE, view(activity, R.id.video_bottom_btn_container).getVisibility());
        assertEquals("REVIEW - 2 / 3", text(activity, R.id.video_study_progress_textview));
        // In review the sentence is hidden behind "??" until it is tapped.
        assertEquals("??", text(activity, R.id.video_record_sentence_textview));
        view(activity, R.id.video_record_sentence_textview).performClick();
        assertEquals("Take your umbrella with you.", text(activity, R.id.video_record_sentence_textview));
        // a second tap plays on from that sentence; at the end the review can be closed
        pass(600);
        tap(player);
        until(view(activity, R.id.video_review_done_button));
        long doneAt = SystemClock.elapsedRealtime();
        view(activity, R.id.video_review_done_button).performClick();
        // 2.1 s of simulated time lets the review's delayed finish run.
        pass(2100);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(VideoActivity.StudyMode.REVIEW_LESSON, shadowOf(activity).getResultIntent().getSerializableExtra("studyMode"));
        // Expected total: the stored 500 s plus the seconds between resume and done, within 1 s.
        assertEquals(500 + (doneAt - resumedAt) / 1000.0, number((Map<?, ?>) db("users_basic_info/" + uid), "count_of_studied_time"), 1.0);
    }

    @Test
    public void subtitlesOfUnknownLengthAreReadAndMissingOnesCloseTheLesson() throws Exception {
        // a lesson that the server doesn't have is told and closes instead of loading forever
        Intent missing = new Intent(context(), VideoActivity.class).putExtra("youtubeId", "noLesson")
                .putExtra("studyMode", VideoActivity.StudyMode.NEW_LESSON).putExtra("title", "없는 레슨");
        // "noLesson" has no files on the lesson server, so loading fails and the activity finishes
        // with a toast.
        VideoActivity closed = Robolectric.buildActivity(VideoActivity.class, missing).setup().get();
        waitUntilFinishing(closed);
        assertEquals("다운로드에 문제가 있어요.\n재시작 해줘용!!", ShadowToast.getTextOfLatestToast());

        // a server that sends the lesson files chunked, with no length
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A response length of 0 in `sendResponseHeaders` makes the JDK server use chunked
        // transfer encoding, so no Content-Length is sent.
        chunked.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, 0);
                // Serves files from stubs/lessons by request path; a missing file throws
                // IOException inside the handler.
                exchange.getResponseBody().write(Files.readAllBytes(Paths.get("stubs/lessons" + exchange.getRequestURI().getPath())));
                exchange.close();
            }
        });
        chunked.start();
        // The static `retrofit` field is cleared so a client built for an earlier base URL is not
        // reused.
        Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
        // The server was bound to port 0, so the port the OS picked is read back from its address.
        System.setProperty("evdtenmineng.baseURL", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/");
        try {
            VideoActivity activity = open(VideoActivity.StudyMode.NEW_LESSON);
            until(view(activity, R.id.video_short_description_container));
            // Reaching the description without finishing shows the chunked subtitles were read.
            assertFalse(activity.isFinishing());
        } finally {
            // Clearing the field again keeps later tests from reusing a client bound to this
            // server, which is then stopped with no delay.
            retrofit.set(null, null);
            chunked.stop(0);
        }
    }
}
