/*
 * Checks WiseSayingActivity's list of encouraging sayings against the study-day count stored in
 * preferences. `open` stores `cntDays` before building the activity, then lets it settle. Each
 * test then reads rows from the RecyclerView and compares them with R.array.encouraging_words.
 * With `cntDays` = n, the list holds n - 1 sayings, newest (highest index) first, and never more
 * than the array has. One test also follows a word lookup into the dictionary web view and a share
 * into the system chooser.
 */
package com.talneza.evdtenmineng.activity;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talneza.evdtenmineng.AppTestBase;
import com.talneza.evdtenmineng.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WiseSayingActivityTest extends AppTestBase {

    private static WiseSayingActivity open(int cntDays) throws Exception {
        // Written before the activity is built, so it is in place when the activity reads it.
        prefs().edit().putInt("cntDays", cntDays).commit();
        WiseSayingActivity activity = Robolectric.buildActivity(WiseSayingActivity.class).setup().get();
        // 600 ms of simulated time lets the list bind and lay out its rows.
        pass(600);
        return activity;
    }

    private static RecyclerView list(WiseSayingActivity activity) {
        return activity.findViewById(R.id.wise_saying_recycler_view);
    }

    private static View row(WiseSayingActivity activity, int position) {
        // Returns null for a row that is not bound, so only laid-out positions can be asked for.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String saying(int index) {
        return context().getResources().getStringArray(R.array.encouraging_words)[index];
    }

    @Test
    public void listsOneSayingEachStudyDayNewestFirstLooksUpAWordAndShares() throws Exception {
        // Dictionary 2 selects the lookup URL checked below.
        prefs().edit().putInt("dictionary", 2).commit();
        WiseSayingActivity activity = open(4);
        // `cntDays` 4 gives 3 sayings, indexes 2, 1, 0 from top to bottom.
        assertEquals(3, list(activity).getAdapter().getItemCount());
        TextView newest = row(activity, 0).findViewById(R.id.wise_saying_list_textview);
        assertEquals(saying(2), newest.getText().toString());
        assertEquals(saying(0), ((TextView) row(activity, 2).findViewById(R.id.wise_saying_list_textview)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.wise_saying_no_history_txtView).getVisibility());

        // "Every day is a new beginning.": the word "new" is tapped
        Spanned text = (Spanned) newest.getText();
        int start = text.toString().indexOf("new");
        ClickableSpan[] spans = text.getSpans(start, start + 3, ClickableSpan.class);
        // Exactly one clickable span covers the word, so a tap can't fire two lookups.
        assertEquals(1, spans.length);
        spans[0].onClick(newest);
        pass(100);
        assertEquals("https://dict.naver.com/enendict/#/search?query=new",
                shadowOf(activity.<android.webkit.WebView>findViewById(R.id.wise_saying_dictionary_webview)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wise_saying_dictionary_webview_container).getVisibility());
        activity.findViewById(R.id.wise_saying_dictionary_webview_close_button).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.wise_saying_dictionary_webview_container).getVisibility());

        pass(600);
        row(activity, 1).findViewById(R.id.wise_saying_list_share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(saying(1), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noStudyDayShowsTheEmptyMessageAndEverySayingShowsOnceAllAreEarnedAndPastThem() throws Exception {
        WiseSayingActivity first = open(1);
        // `cntDays` 1 gives 0 sayings, which brings up the empty message.
        assertEquals(0, list(first).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, first.findViewById(R.id.wise_saying_no_history_txtView).getVisibility());

        int all = context().getResources().getStringArray(R.array.encouraging_words).length;
        // all + 1 days earns every saying; all + 30 still lists only `all`, with the last saying
        // on top.
        WiseSayingActivity allEarned = open(all + 1);
        assertEquals(all, list(allEarned).getAdapter().getItemCount());
        assertEquals(saying(all - 1), ((TextView) row(allEarned, 0).findViewById(R.id.wise_saying_list_textview)).getText().toString());

        WiseSayingActivity pastAll = open(all + 30);
        assertEquals(all, list(pastAll).getAdapter().getItemCount());
        assertEquals(saying(all - 1), ((TextView) row(pastAll, 0).findViewById(R.id.wise_saying_list_textview)).getText().toString());
        assertEquals(View.INVISIBLE, pastAll.findViewById(R.id.wise_saying_no_history_txtView).getVisibility());
    }
}
