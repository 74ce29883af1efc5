/*
 * Lists the encouraging sayings unlocked by the day count kept in preferences. The user can share
 * a saying through the system chooser or look up a tapped word in a dictionary page shown in an
 * in-screen WebView. onCreate reads the dictionary URL template and the day count from the same
 * "kkumeyong" preferences, fills the list and notifies the adapter. The adapter calls back into
 * onWordClicked and onWiseSayingShareButtonClickied. The close button and the share callback share
 * one click timestamp, so a tap on either blocks the other for 500 ms.
 */
package com.talneza.evdtenmineng.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talneza.evdtenmineng.App;
import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.adapter.WiseSayingAdapter;

import java.util.ArrayList;
import java.util.List;

public class WiseSayingActivity extends AppCompatActivity implements
        WiseSayingAdapter.WiseSayingAdapterListener {
    /**
     * The list passed to the adapter; onCreate adds to this same object and then notifies, and
     * sharing looks up sayings by position in it.
     */
    private List<String> wiseSayingList = new ArrayList<>();
    private WiseSayingAdapter wiseSayingAdapter;
    private RecyclerView wiseSayingRecyclerView;

    /**
     * Format string from study_dictionary_urls; onWordClicked substitutes the tapped word into it
     * with String.format.
     */
    private String userSelectedDictionaryURLString;

    private ImageButton wiseSayingDictionaryCloseButton;
    private WebView wiseSayingDictionaryWebview;
    private View wiseSayingDictionaryContatiner;

    private final int REQUEST_ACT = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wise_saying);

        wiseSayingRecyclerView = findViewById(R.id.wise_saying_recycler_view);

        wiseSayingAdapter = new WiseSayingAdapter(this, wiseSayingList, this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        wiseSayingRecyclerView.setLayoutManager(mLayoutManager);
        wiseSayingRecyclerView.setItemAnimator(new DefaultItemAnimator());
        wiseSayingRecyclerView.setAdapter(wiseSayingAdapter);

        wiseSayingDictionaryContatiner = findViewById(R.id.wise_saying_dictionary_webview_container);
        wiseSayingDictionaryWebview = findViewById(R.id.wise_saying_dictionary_webview);

        wiseSayingDictionaryCloseButton = findViewById(R.id.wise_saying_dictionary_webview_close_button);
        wiseSayingDictionaryCloseButton.setOnClickListener(wiseSayingDictionaryCloseButtonClicked);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        wiseSayingDictionaryWebview.setWebViewClient(new WebViewClient());
        wiseSayingDictionaryWebview.getSettings().setJavaScriptEnabled(true);
        wiseSayingDictionaryWebview.getSettings().setDomStorageEnabled(true);
        wiseSayingDictionaryWebview.getSettings().setDatabaseEnabled(true);

        SharedPreferences sp = getSharedPreferences("kkumeyong", MODE_PRIVATE);
        Resources res = getResources();
        String[] dictionary_urls = res.getStringArray(R.array.study_dictionary_urls);
        // The stored index must lie within the array; when nothing is stored, entry 0 is used.
        userSelectedDictionaryURLString = dictionary_urls[sp.getInt("dictionary", 0)];

        // Defaults to 1, which shows the no-history message instead of any saying.
        int cntDays = sp.getInt("cntDays", 1);
        if(cntDays == 1) {
            findViewById(R.id.wise_saying_no_history_txtView).setVisibility(View.VISIBLE);
        } else {
            // One saying unlocks per day after the first: with cntDays 4, topValue is 3 and the
            // first three sayings are shown.
            int topValue = cntDays - 1;
            String[] wiseSayingsArray = res.getStringArray(R.array.encouraging_words);

            // Past the last saying, all the sayings show; a negative count shows nothing.
            if(topValue >= 0) {
                for(int i = 0; i < Math.min(topValue, wiseSayingsArray.length); i++) {
                    // Inserting each saying at index 0 reverses the order so the newest unlocked
                    // saying is on top: sayings 0, 1, 2 display as 2, 1, 0.
                    wiseSayingList.add(0, wiseSayingsArray[i]);
                }
                wiseSayingAdapter.notifyDataSetChanged();
            }

        }

        App.makeStatusNavigationBarBlack(this);
    }

    long mLastClickTime = 0;
    View.OnClickListener wiseSayingDictionaryCloseButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps that come within 500 ms of the last accepted tap are dropped.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            // INVISIBLE hides the dictionary but keeps its layout space and the loaded page.
            wiseSayingDictionaryContatiner.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void onWordClicked(final String word) {
        // Posting to the UI thread lets this be called from any thread, since WebView calls and
        // visibility changes must run on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The word replaces the template's format specifier as it is, without URL
                // encoding.
                String searchingURL = String.format(userSelectedDictionaryURLString, word);
                wiseSayingDictionaryWebview.loadUrl(searchingURL);
                wiseSayingDictionaryContatiner.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity outright, even while the dictionary overlay is showing.
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onWiseSayingShareButtonClickied(final int position) {
        // Uses the same timestamp as the close button, so the two debounce each other.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        try {
            // An out-of-range position or a failure to start the chooser throws inside the try,
            // and the tap is silently ignored.
            String wiseSaying = wiseSayingList.get(position);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, wiseSaying);

            startActivity(Intent.createChooser(shareIntent, "꾸매영에서 명언을 공유!"));
        } catch (Exception e) {
        }
    }
}
