/*
 * Robolectric tests of the study-history screen. The openWith helper signs a user in, pushes the
 * given lessons as history items under the user's uid, opens StudyHistoryActivity and waits until
 * its progress bar hides. The tests check that lessons are listed by study date from the newest,
 * that a row's container opens VideoActivity and its script button opens
 * LessonScriptViewerActivity with that lesson's extras, and that the play-all option fills the
 * shared PlayAllVideosDataHolder. They also play the first video in VideoActivity and check the
 * empty-history message.
 */
package com.talneza.evdtenmineng.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.talneza.evdtenmineng.AppTestBase;
import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.custom.PlayAllVideosDataHolder;
import com.talneza.evdtenmineng.model.StudyHistoryItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudyHistoryActivityTest extends AppTestBase {

    /** Signs a user in, stores the given lessons (youtube id, title, study date) as studied, opens the screen and waits for its list. */
    private static StudyHistoryActivity openWith(Object[]... lessons) throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("guest@kkumeyong.com", "pwd12345");
        pass(0);
        DatabaseReference history = FirebaseDatabase.getInstance().getReference("users_study_history/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        for (Object[] lesson : lessons) {
            // Each lesson array is youtube id, title and study date in that order; the lesson id
            // is the youtube id prefixed with "l-", and the date must be a Long such as 2000L or
            // the cast fails.
            history.push().setValue(new StudyHistoryItem("l-" + lesson[0], (String) lesson[0], (String) lesson[1], (Long) lesson[2]));
        }
        final StudyHistoryActivity activity = Robolectric.buildActivity(StudyHistoryActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The progress bar hides once loading ends, whether or not any history came back,
                // which lets the empty case use the same helper.
                return activity.findViewById(R.id.sth_progress_bar).getVisibility() != View.VISIBLE;
            }
        });
        pass(100);
        return activity;
    }

    private static View row(StudyHistoryActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.sth_recycler_view);
        // Returns null, and so throws here, for a position whose row is not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(StudyHistoryActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.sh_list_title)).getText().toString();
    }

    @Test
    public void listsStudiedLessonsNewestFirstAndOpensTheVideoAndTheScript() throws Exception {
        // Dates 2000, 3000 and 1000 sort newest first into kmLesson001, kmLesson002, kmLesson003,
        // which the title checks below confirm.
        StudyHistoryActivity activity = openWith(new Object[]{"kmLesson002", "여행길 영어 한마디", 2000L},
                new Object[]{"kmLesson001", "하루를 여는 영어", 3000L}, new Object[]{"kmLesson003", "한밤의 영화 대사", 1000L});
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.sth_recycler_view)).getAdapter().getItemCount());
        assertEquals("하루를 여는 영어", title(activity, 0));
        assertEquals("여행길 영어 한마디", title(activity, 1));
        assertEquals("한밤의 영화 대사", title(activity, 2));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sth_no_history_txtView).getVisibility());

        // Tapping the newest row's container passes its youtube id and title to VideoActivity with
        // the STUDY_HISTORY mode.
        row(activity, 0).findViewById(R.id.sh_container).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("kmLesson001", video.getStringExtra("youtubeId"));
        assertEquals("하루를 여는 영어", video.getStringExtra("title"));
        assertEquals(VideoActivity.StudyMode.STUDY_HISTORY, video.getSerializableExtra("studyMode"));

        // Row 1 holds the 2000 lesson, so the script viewer receives kmLesson002.
        row(activity, 1).findViewById(R.id.sh_list_script_button).performClick();
        Intent script = shadowOf(activity).getNextStartedActivity();
        assertEquals(LessonScriptViewerActivity.class.getName(), script.getComponent().getClassName());
        assertEquals("kmLesson002", script.getStringExtra("youtubeId"));
        assertEquals("여행길 영어 한마디", script.getStringExtra("title"));
    }

    @Test
    public void playAllPlaysEveryStudiedVideoFromTheNewest() throws Exception {
        StudyHistoryActivity activity = openWith(new Object[]{"kmLesson002", "여행길 영어 한마디", 1000L},
                new Object[]{"kmLesson001", "하루를 여는 영어", 2000L});
        // The holder is a shared singleton. Starting it at index 1 makes the check below prove
        // that play-all resets the index to 0.
        PlayAllVideosDataHolder.getInstance().setIndex(1);
        shadowOf(activity).clickMenuItem(R.id.sth_option_play_all);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(VideoActivity.StudyMode.PLAY_ALL, intent.getSerializableExtra("studyMode"));
        PlayAllVideosDataHolder holder = PlayAllVideosDataHolder.getInstance();
        assertEquals(0, holder.getIndex());
        // The holder's list follows the screen order: kmLesson001 (date 2000) first, then the
        // older kmLesson002.
        assertEquals(2, holder.getData().size());
        assertEquals("kmLesson001", holder.getData().get(0).getYoutube_id());
        assertEquals("여행길 영어 한마디", holder.getData().get(1).getTitle());

        // VideoActivity opened with that intent downloads and plays the first video under its title
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        final VideoActivity video = controller.get();
        // Waits until the center text shows the first lesson's title; contentEquals compares
        // against the CharSequence without converting it.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "하루를 여는 영어".contentEquals(video.centerText.getText());
            }
        });
        // The downloaded video is cached under the cache directory as video/ followed by the
        // youtube id.
        assertTrue(new File(video.getCacheDir(), "video/kmLesson001").exists());
        assertEquals("하루를 여는 영어", video.playAllSpinner.getText().toString());
        // After 4600 ms of passing time the player is set to play and has left the idle state.
        pass(4600);
        assertTrue(video.videoPlayer.getPlayWhenReady());
        assertTrue(video.videoPlayer.getPlaybackState() != Player.STATE_IDLE);
        // Takes the video activity through pause, stop and destroy before the test ends.
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutHistoryItSaysSoAndPlayAllStartsNothing() throws Exception {
        // With no lessons the history is empty, so the no-history message shows.
        StudyHistoryActivity activity = openWith();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sth_no_history_txtView).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.sth_option_play_all);
        // Play-all on an empty history starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
