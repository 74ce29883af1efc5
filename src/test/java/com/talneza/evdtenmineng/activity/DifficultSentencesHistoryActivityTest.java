/*
 * Tests the difficult-sentences history screen against the in-memory Firestore and the lesson
 * server that AppTestBase starts. add() writes documents in the shape the video screen writes
 * them, and storedIds() reads the same per-user collection back, bypassing the screen, so that
 * tests can check what actually stays in storage. Both helpers go through sentences(), which needs
 * a signed-in user. open() builds the screen and waits for its progress bar to leave before the
 * test taps anything. One test covers ordering, merging of repeated sentences and opening a
 * sentence in VideoActivity; the other covers deletion from delete mode and from a long press,
 * each behind a confirmation dialog.
 */
package com.talneza.evdtenmineng.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.talneza.evdtenmineng.AppTestBase;
import com.talneza.evdtenmineng.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DifficultSentencesHistoryActivityTest extends AppTestBase {

    /**
     * The first test stores COFFEE twice under the same lesson to check that only one row remains.
     */
    private static final String COFFEE = "I would like a small coffee, please.";
    private static final String MILK = "Do you want some milk in it?";

    /**
     * There is one fixed document with a subcollection per user uid. getCurrentUser() has to
     * return a user here, so add() and storedIds() need someone signed in.
     */
    private static CollectionReference sentences() {
        return FirebaseFirestore.getInstance().collection("users").document("users_diffuclt_sentences")
                .collection(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** Stores a sentence the way VideoActivity's "add to difficult sentences" button does; returns its document id. */
    private static String add(String youtubeId, String title, String sentence, long addedDate) throws Exception {
        // added_date is a plain long; the first test uses 1000, 2000 and 3000, and the expected
        // rows put the largest date first.
        Map<String, Object> data = new HashMap<>();
        data.put("youtube_video_id", youtubeId);
        data.put("added_date", addedDate);
        data.put("sentence", sentence);
        data.put("title", title);
        Task<DocumentReference> task = sentences().add(data);
        // With 0 the clock loop in pass() doesn't run, but its final idle() still drains the main
        // looper so that the add task is complete before getResult().
        pass(0);
        return task.getResult().getId();
    }

    /**
     * Ids come straight from the collection, so a row removed only from the adapter would still be
     * counted.
     */
    private static List<String> storedIds() throws Exception {
        Task<QuerySnapshot> task = sentences().get();
        pass(0);
        List<String> ids = new ArrayList<>();
        for (QueryDocumentSnapshot document : task.getResult()) {
            ids.add(document.getId());
        }
        return ids;
    }

    private static DifficultSentencesHistoryActivity open() throws Exception {
        final DifficultSentencesHistoryActivity activity = Robolectric.buildActivity(DifficultSentencesHistoryActivity.class).setup().get();
        // The condition tests "not VISIBLE", so it holds whether the bar was hidden as INVISIBLE
        // or as GONE; waitUntil fails the test after 1000 rounds.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.ds_progress_bar).getVisibility() != View.VISIBLE;
            }
        });
        pass(2000); // taps and long presses within 1.2 s / 2 s of the screen's clock start are ignored
        return activity;
    }

    private static RecyclerView list(DifficultSentencesHistoryActivity activity) {
        return activity.findViewById(R.id.ds_recycler_view);
    }

    private static View row(DifficultSentencesHistoryActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, so a
        // position past the end or off screen throws here.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(DifficultSentencesHistoryActivity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the most recent dialog; the cast fails if that dialog is not
     * an androidx AlertDialog.
     */
    private static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(100);
    }

    /**
     * Creating the user also signs it in, which sentences() needs before the three add() calls.
     */
    @Test
    public void listsNewestFirstDropsRepeatsAndARowPlaysItsSentence() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("guest@kkumeyong.com", "pwd12345");
        pass(0);
        // COFFEE is stored at 1000 and again at 3000, so the screen should keep only the 3000
        // copy: three documents become two rows, and only the ids newest and other stay stored.
        add("kmLesson001", "하루를 여는 영어", COFFEE, 1000L);
        String other = add("kmLesson002", "여행길 영어 한마디", "Where is the station?", 2000L);
        String newest = add("kmLesson001", "하루를 여는 영어", COFFEE, 3000L);

        DifficultSentencesHistoryActivity activity = open();
        // Two rows from three documents: the repeated sentence is shown once.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals(COFFEE, text(activity, 0, R.id.ds_list_sentence_textview));
        assertEquals("하루를 여는 영어", text(activity, 0, R.id.ds_list_title));
        assertEquals("Where is the station?", text(activity, 1, R.id.ds_list_sentence_textview));
        // the older copy of the repeated sentence is gone from the database too
        List<String> ids = storedIds();
        assertEquals(2, ids.size());
        assertTrue(ids.contains(newest) && ids.contains(other));

        // The click goes to the row's container view, which is what carries the listener, not to
        // itemView itself.
        row(activity, 0).findViewById(R.id.ds_list_container).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(VideoActivity.StudyMode.DIFFICULT_SENTENCE_HISTORY, intent.getSerializableExtra("studyMode"));
        assertEquals("kmLesson001", intent.getStringExtra("youtubeId"));
        assertEquals("하루를 여는 영어", intent.getStringExtra("title"));

        // VideoActivity opened with that intent plays that sentence (the 2nd of 4) on its own
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        final VideoActivity video = controller.get();
        // videoPlayer is checked for null first so that the condition cannot throw before the
        // player has been set.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.videoPlayer != null && video.videoPlayer.getPlayWhenReady();
            }
        });
        // The index is zero-based, while the progress text counts from one.
        assertEquals(1, video.currentSentenceIndex);
        assertEquals("REVIEW - 2 / 4", video.studyPregressTextView.getText().toString());
        // Pausing, stopping and destroying the controller ends the activity's lifecycle inside
        // this test.
        controller.pause().stop().destroy();
    }

    @Test
    public void deleteModeAndLongPressDeleteAfterConfirmation() throws Exception {
        // a user whose session is gone: the screen signs in again with the stored pair, as Splash keeps it
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("guest@kkumeyong.com", "pwd12345");
        // pass(0) drains the looper so that the sign-in has completed before the preferences are
        // written.
        pass(0);
        // The password is kept Base64-encoded, in the same form signInGuest in AppTestBase writes.
        prefs().edit().putString("email", "guest@kkumeyong.com")
                .putString("pwd", Base64.encodeToString("pwd12345".getBytes(), Base64.DEFAULT)).commit();
        add("kmLesson001", "하루를 여는 영어", COFFEE, 1000L);
        add("kmLesson001", "하루를 여는 영어", MILK, 2000L);
        // Clearing the private currentUser field by reflection ends the session without signing
        // out, so the account and its two sentences stay stored; sentences() would throw until the
        // screen signs in again.
        Field current = FirebaseAuth.class.getDeclaredField("currentUser");
        current.setAccessible(true);
        current.set(FirebaseAuth.getInstance(), null);

        // open() only succeeds if the screen signs in again with the stored pair, since loading
        // its list needs a current user.
        DifficultSentencesHistoryActivity activity = open();
        assertEquals(2, list(activity).getAdapter().getItemCount());
        // Outside delete mode the delete button is INVISIBLE, which keeps the row's layout
        // unchanged when it appears.
        assertEquals(View.INVISIBLE, row(activity, 1).findViewById(R.id.ds_list_delete_button).getVisibility());
        // The options item switches delete mode on, and pass(100) lets the list redraw with the
        // buttons shown.
        shadowOf(activity).clickMenuItem(R.id.dsh_option_delete);
        pass(100);
        View deleteButton = row(activity, 0).findViewById(R.id.ds_list_delete_button);
        assertEquals(View.VISIBLE, deleteButton.getVisibility());
        // Row 0 is MILK, added at 2000, so after the confirmation COFFEE, added at 1000, is the
        // only row left.
        deleteButton.performClick();
        confirm();
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals(COFFEE, text(activity, 0, R.id.ds_list_sentence_textview));
        // storedIds() works here only because the screen has signed the user in again.
        assertEquals(1, storedIds().size());

        // A second press of the same item switches delete mode off, hiding the button again.
        shadowOf(activity).clickMenuItem(R.id.dsh_option_delete);
        pass(2000);
        assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.ds_list_delete_button).getVisibility());
        // A long press deletes without delete mode, after the same confirmation dialog.
        row(activity, 0).findViewById(R.id.ds_list_container).performLongClick();
        confirm();
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertTrue(storedIds().isEmpty());
    }
}
