/*
 * Tests the lesson script viewer with a Robolectric shadow that replaces PrintManager.print, so
 * print jobs are recorded by name instead of reaching a print service. open() clears the recorded
 * jobs, builds the viewer for lesson kmLesson002 and waits for its progress bar to become
 * INVISIBLE; page() then returns the last HTML the screen loaded into its WebView. The first test
 * switches between English, Korean and both, checks that the choice is saved in the preferences
 * and restored on the next open, and checks that an unknown lesson closes the viewer with a toast.
 * The second checks that a donor prints at once, while other users print only after a dialog and a
 * later looper pass.
 */
package com.talneza.evdtenmineng.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.talneza.evdtenmineng.AppTestBase;
import com.talneza.evdtenmineng.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = LessonScriptViewerActivityTest.RecordingPrintManager.class)
public class LessonScriptViewerActivityTest extends AppTestBase {
    private static final String TITLE = "여행길 영어 한마디";

    /** Robolectric has no PrintManager shadow: this one records the jobs that the screen hands to the print service. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * The list is static, so it is shared by every viewer opened in a test; only open() clears
         * it, dropping jobs recorded before each open.
         */
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            // Only the job name is kept; the adapter and the attributes are ignored.
            jobs.add(printJobName);
            return null;
        }
    }

    /** Opens the viewer as the study history's script button does and waits for the study file. */
    private static LessonScriptViewerActivity open() throws Exception {
        RecordingPrintManager.jobs.clear();
        // Both extras are read by the viewer: youtubeId selects the lesson's study file on the
        // server, and title names the page and the print job.
        Intent intent = new Intent(context(), LessonScriptViewerActivity.class).putExtra("youtubeId", "kmLesson002").putExtra("title", TITLE);
        final LessonScriptViewerActivity activity = Robolectric.buildActivity(LessonScriptViewerActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait is for exactly INVISIBLE, so a screen that hid the bar as GONE would
                // make waitUntil fail after 20 s.
                return activity.findViewById(R.id.ltv_progress_bar).getVisibility() == View.INVISIBLE;
            }
        });
        return activity;
    }

    private static String page(LessonScriptViewerActivity activity) {
        // Robolectric's WebView shadow remembers the last loadDataWithBaseURL call; data is the
        // HTML string that was passed in.
        return shadowOf(activity.<android.webkit.WebView>findViewById(R.id.ltv_webview)).getLastLoadDataWithBaseURL().data;
    }

    private static String choose(LessonScriptViewerActivity activity, int buttonId) throws Exception {
        // The click rebuilds the page, pass(100) lets the looper run it, and the assertion
        // requires the pressed button to be selected.
        activity.findViewById(buttonId).performClick();
        pass(100);
        assertTrue(activity.findViewById(buttonId).isSelected());
        return page(activity);
    }

    @Test
    public void showsEnglishKoreanOrBothAndRemembersTheChoice() throws Exception {
        LessonScriptViewerActivity activity = open();
        // With no saved choice the viewer starts in English: the title and the English lines
        // appear, the Korean lines don't, and the English button is selected.
        String english = page(activity);
        assertTrue(english.contains(TITLE));
        assertTrue(english.contains("It looks like rain today.") && english.contains("Thanks, I almost forgot it."));
        assertFalse(english.contains("우산 챙겨 가세요."));
        assertTrue(activity.findViewById(R.id.ltv_eng_btn).isSelected());

        // Korean mode drops the English lines, and pressing another button deselects the English
        // one.
        String korean = choose(activity, R.id.ltv_kor_btn);
        assertTrue(korean.contains("오늘 비가 올 것 같아요.") && korean.contains("고마워요, 깜빡할 뻔했어요."));
        assertFalse(korean.contains("Take your umbrella"));
        assertFalse(activity.findViewById(R.id.ltv_eng_btn).isSelected());

        String both = choose(activity, R.id.ltv_all_btn);
        // In ALL mode each English line is followed by its Korean line, joined by a <br/>, in the
        // same string.
        assertTrue(both.contains("Take your umbrella with you.<br/>우산 챙겨 가세요."));
        // The choice is saved under scriptType as ALL, which the next open reads back.
        assertEquals("ALL", prefs().getString("scriptType", null));

        // A fresh viewer shows exactly the same HTML and selects the ALL button, not the English
        // default.
        LessonScriptViewerActivity again = open();
        assertEquals(both, page(again));
        assertTrue(again.findViewById(R.id.ltv_all_btn).isSelected());
        assertFalse(again.findViewById(R.id.ltv_eng_btn).isSelected());

        // a lesson that the server doesn't have is told and closes the viewer
        Intent missing = new Intent(context(), LessonScriptViewerActivity.class).putExtra("youtubeId", "noLesson").putExtra("title", TITLE);
        // noLesson is not on the lesson server, so the study file's download fails.
        LessonScriptViewerActivity closed = Robolectric.buildActivity(LessonScriptViewerActivity.class, missing).setup().get();
        waitUntilFinishing(closed);
        assertEquals("다운로드에 문제가 있어요.\n재시작 해줘용!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDonorPrintsAtOnceOthersAfterTheRewardedAd() throws Exception {
        // With donatedBefore true no ad step comes first.
        prefs().edit().putBoolean("donatedBefore", true).commit();
        LessonScriptViewerActivity donor = open();
        // No pass() is needed: the menu click reaches print() synchronously, and the title is used
        // as the job name.
        shadowOf(donor).clickMenuItem(R.id.ltv_option_print);
        assertEquals(1, RecordingPrintManager.jobs.size());
        assertEquals(TITLE, RecordingPrintManager.jobs.get(0));

        prefs().edit().putBoolean("donatedBefore", false).commit();
        LessonScriptViewerActivity other = open();
        shadowOf(other).clickMenuItem(R.id.ltv_option_print);
        pass(100);
        // Without donatedBefore the print item opens a dialog and nothing is printed yet.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(RecordingPrintManager.jobs.isEmpty());
        // The positive button alone doesn't print; the job is recorded only after pass(100) runs
        // the main looper.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(RecordingPrintManager.jobs.isEmpty());
        pass(100);
        assertEquals(1, RecordingPrintManager.jobs.size());
        assertEquals(TITLE, RecordingPrintManager.jobs.get(0));
    }
}
