/*
 * Robolectric test of the searched-words history screen against the test Firebase backend, through
 * the AppTestBase helpers. It first opens the screen signed out, with a stored email and password
 * pair that cannot sign in, and expects an error toast. It then signs a user in and pushes three
 * study-history items under that user's uid. It checks the screen's list, the dictionary panel
 * that a tapped word opens, and the edit dialog that validates and writes a row's words back to
 * the database.
 */
package com.talneza.evdtenmineng.activity;

import android.app.Dialog;
import android.util.Base64;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.talneza.evdtenmineng.AppTestBase;
import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.model.StudyHistoryItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchedWordsHistoryActivityTest extends AppTestBase {
    /**
     * Toast text expected when the edited words hold a character the dialog refuses; the digit in
     * "coffee2" triggers it below.
     */
    private static final String REFUSED = "알파벳과 대쉬(-), 따옴표(')만 입력할 수 있어요~";

    /**
     * Returns a row child's text as a String; the view under that id must be a TextView or the
     * cast fails.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a word of a row as the link movement method would: its clickable span is clicked. */
    private static void tap(View row, String word) {
        TextView words = row.findViewById(R.id.sw_list_textview);
        Spanned text = (Spanned) words.getText();
        // indexOf takes the first occurrence, so in "rain umbrella " the word "umbrella" gives the
        // range 5..13, which only that word's span covers.
        int start = text.toString().indexOf(word);
        ClickableSpan[] spans = text.getSpans(start, start + word.length(), ClickableSpan.class);
        // Fails if the range meets no clickable span, or more than one, so each listed word must
        // carry exactly one span.
        assertEquals(1, spans.length);
        spans[0].onClick(words);
    }


    /**
     * Replaces the whole field before clicking save, so each call works regardless of what an
     * earlier attempt left typed in the dialog.
     */
    private static void save(Dialog dialog, String words) throws Exception {
        pass(1300);
        ((EditText) dialog.findViewById(R.id.dlg_sw_words_editText)).setText(words);
        dialog.findViewById(R.id.dlg_sw_save_btn).performClick();
        pass(100);
    }

    @Test
    public void listsWordsNewestFirstOpensTheDictionaryAndEditsTheWords() throws Exception {
        // signed out, with a kept pair whose account is gone: told instead of an empty screen
        prefs().edit().putString("email", "gone@kkumeyong.com").putString("pwd", Base64.encodeToString("pwd12345".getBytes(), Base64.DEFAULT)).commit();
        // The stored pair's account does not exist, so signing in fails and the screen shows the
        // error toast checked next.
        Robolectric.buildActivity(SearchedWordsHistoryActivity.class).setup();
        pass(100);
        assertEquals("뭔가 이상하군요 ㅠㅠ 잠시 후 다시 시도해 주세요~", ShadowToast.getTextOfLatestToast());

        // The uid is read on the next line, so the test relies on the created user being current
        // at once.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("guest@kkumeyong.com", "pwd12345");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // With this dictionary setting a tapped word loads the search address asserted further
        // down.
        prefs().edit().putInt("dictionary", 1).commit();
        // finished lessons, pushed as VideoActivity pushes them (words followed by a space each)
        DatabaseReference history = FirebaseDatabase.getInstance().getReference("users_study_history/" + uid);
        // Dates 2000, 3000 and 4000. The 4000 item has empty words and a count of 0, and it is not
        // listed, so the list holds two rows with the 3000 item first.
        history.push().setValue(new StudyHistoryItem("l002", "kmLesson002", "여행길 영어 한마디", 2000L, "rain umbrella ", 2));
        // Keeps this item's reference because its push key locates the record that the edit
        // rewrites.
        DatabaseReference newest = history.push();
        newest.setValue(new StudyHistoryItem("l001", "kmLesson001", "하루를 여는 영어", 3000L, "coffee black ", 2));
        history.push().setValue(new StudyHistoryItem("l003", "kmLesson003", "한밤의 영화 대사", 4000L, "", 0));

        final SearchedWordsHistoryActivity activity = Robolectric.buildActivity(SearchedWordsHistoryActivity.class).setup().get();
        // The list fills asynchronously from the database, so the test waits until both rows are
        // attached before it reads view holders.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) activity.findViewById(R.id.searched_words_recycler_view)).getChildCount() == 2;
            }
        });
        final RecyclerView list = activity.findViewById(R.id.searched_words_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("하루를 여는 영어", text(first, R.id.sw_list_title));
        assertEquals("coffee black ", text(first, R.id.sw_list_textview));
        assertEquals("rain umbrella ", text(second, R.id.sw_list_textview));
        // The no-history message stays invisible while the list has rows.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sw_no_history_txtView).getVisibility());

        // Tapping "umbrella" in the older row loads a search for that word into the web view and
        // shows its container.
        tap(second, "umbrella");
        assertEquals("https://dic.daum.net/search.do?q=umbrella&dic=eng",
                shadowOf(activity.<android.webkit.WebView>findViewById(R.id.sw_dictionary_webview)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sw_dictionary_container).getVisibility());
        // Back while the dictionary is open only hides the panel; the activity keeps running.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sw_dictionary_container).getVisibility());
        assertFalse(activity.isFinishing());

        first.findViewById(R.id.sw_list_edit_btn).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("coffee black ", ((EditText) edit.findViewById(R.id.dlg_sw_words_editText)).getText().toString());
        // Saving the text unchanged, trailing space included, gives the nothing-changed toast
        // instead of a write.
        save(edit, "coffee black ");
        assertEquals("수정한 것이 없어요~", ShadowToast.getTextOfLatestToast());
        save(edit, "coffee2 black");
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        // A refused save leaves the dialog open so the user can correct the words.
        assertTrue(edit.isShowing());
        // Letters, spaces, an apostrophe and a dash are accepted; the dialog closes and the text
        // is stored exactly as typed, with no trailing space added.
        save(edit, "coffee black don't go-to");
        assertFalse(edit.isShowing());
        assertEquals("coffee black don't go-to", db("users_study_history/" + uid + "/" + newest.getKey() + "/searched_words"));
        pass(100);
        // The first row shows the new words after a short pass, so the list refreshes from the
        // database write.
        assertEquals("coffee black don't go-to", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.sw_list_textview));
    }
}
