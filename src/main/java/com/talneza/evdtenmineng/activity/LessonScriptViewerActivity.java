/*
 * Shows a lesson's script in a WebView and lets the user switch between English, Korean or both,
 * and print it. onCreate reads the youtubeId extra, and getStudyFile fetches a list of strings
 * through Retrofit, parsing each into an English and Korean pair held in scripts. loadScripts
 * turns scripts into one HTML page, picking the language from the scriptType preference. The three
 * buttons rewrite that preference and then call loadScripts again. Users without the donatedBefore
 * flag must watch a rewarded ad, kept in printRewardedAd and reloaded after each showing, before
 * printScript hands the WebView's current page to the print service.
 */
package com.talneza.evdtenmineng.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.talneza.evdtenmineng.App;
import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.network.ApiClient;
import com.talneza.evdtenmineng.network.ApiInterface;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LessonScriptViewerActivity extends AppCompatActivity {

    //A TAG for LOG
    private String tag = "LessonScriptViewerActivity";

    //레슨 스크립트 Viewer WebView
    private WebView webView;

    //프로그레스바
    private ProgressBar progressBar;

    //스크립트들을 담을 ArrayList
    private ArrayList<Script> scripts = new ArrayList<>();

    //Variables related button
    Button engButton, korButton, allButton;

    //Rewarded Ad
    private RewardedAd printRewardedAd;

    //SharedPreferences
    SharedPreferences pref;

    //onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_text_viewer);

        //SharedPreferences 초기화
        pref = getSharedPreferences("kkumeyong", Activity.MODE_PRIVATE);

        //RewardedAd 로딩
        if(!pref.getBoolean("donatedBefore",false)){
            // Only non-donors load an ad here. For donors the print menu calls printScript
            // directly without using this field.
            printRewardedAd = createAndLoadRewardedAd("ca-app-pub-0000000000000000/0000000000");
        }

        //웹뷰 및 프로그레스 바
        webView = findViewById(R.id.ltv_webview);
        progressBar = findViewById(R.id.ltv_progress_bar);

        //언어 버튼
        engButton = findViewById(R.id.ltv_eng_btn);
        korButton = findViewById(R.id.ltv_kor_btn);
        allButton = findViewById(R.id.ltv_all_btn);

        //버튼 On 클릭 리스너
        engButton.setOnClickListener(engButtonClicked);
        korButton.setOnClickListener(korButtonClicked);
        allButton.setOnClickListener(allButtonClicked);

        //Get study file and load it on webview
        getStudyFile(getIntent().getExtras().getString("youtubeId"));

        App.makeStatusNavigationBarBlack(this);
    }

    /**
     * Get Study File
     * @param youtubeId
     */
    private void getStudyFile(final String youtubeId) {
        //인터넷 가능 여부 체크
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection at all, while isConnectedOrConnecting also
        // accepts a link that is still being set up.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        // With no network the user gets a toast and the screen closes after 4000 ms, and the
        // return keeps the request from being sent.
        if(!isConnected){
            //인터넷 안 되는 경우
            Toast.makeText(this,"네트워크 상태 확인 후\n재시작 해주세요!",Toast.LENGTH_LONG).show();

            //Finsh activity 4 secs later
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 4000);

            return;
        }

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The request is asynchronous, so scripts fills only after onCreate has returned. Retrofit
        // on Android delivers these callbacks on the main thread, so they can touch views
        // directly.
        Call<List<String>> getStudyFileRequest = apiInterface.getStudyFile(youtubeId);
        getStudyFileRequest.enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                try {
                    // A null body throws NullPointerException here, and the catch below turns that
                    // into the error toast and finish.
                    for(String entry : response.body()){
                        // Each entry is split at its first two newlines. For "Hi\nYo\nZ",
                        // firstEnterIndex is 2 and secondEnterIndex is 5, giving eng "Hi" and kor
                        // "Yo", and text after the second newline is dropped. An entry with no
                        // newline leaves firstEnterIndex at -1, so substring(0, -1) throws and the
                        // whole download is handled as a failure.
                        int firstEnterIndex = entry.indexOf('\n');
                        int secondEnterIndex = entry.indexOf('\n',firstEnterIndex+1);

                        //영어 스크립트 파싱
                        String engScript = entry.substring(0,firstEnterIndex);

                        //한국어 스크립트 파싱
                        String korScript = "";
                        // With a single newline, as in "Hi\nYo", secondEnterIndex is -1 and the
                        // Korean part runs to the end of the entry, giving "Yo".
                        if(secondEnterIndex == -1){
                            korScript = entry.substring(firstEnterIndex+1,entry.length());
                        }
                        else{
                            korScript = entry.substring(firstEnterIndex+1,secondEnterIndex);
                        }

                        //스크립트 리스트에 추가
                        scripts.add(new Script(engScript,korScript));
                    }

                    //Array size에 문제가 있는 경우
                    if(scripts.size() == 0){
                        // finish() does not leave this method, so execution still reaches
                        // loadScripts below, which then renders only the title.
                        Toast.makeText(LessonScriptViewerActivity.this,"다운로드에 문제가 있어요.\n재시작 해줘용!!",Toast.LENGTH_LONG).show();
                        finish();
                    }

                    //Load Scripts on WebView
                    loadScripts();

                    //Hide progress bar
                    progressBar.setVisibility(View.INVISIBLE);

                }catch (Exception e){
                    e.printStackTrace();
                    // Any parse or view error is reported to Crashlytics and ends the screen with
                    // the same message as an empty result.
                    Crashlytics.logException(e);
                    Toast.makeText(LessonScriptViewerActivity.this,"다운로드에 문제가 있어요.\n재시작 해줘용!!",Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                //Toast "다운로드에 문제가 있어요. 재시작 해줘용!!" then finish
                Toast.makeText(LessonScriptViewerActivity.this,"다운로드에 문제가 있어요.\n재시작 해줘용!!",Toast.LENGTH_LONG).show();
                // Network or conversion failures close the screen, and no retry is attempted.
                finish();
            }
        });
    }

    /**
     * Create and Load RewardedAds using given adUnitId
     * @param adUnitId
     * @return rewardedAd
     */
    private RewardedAd createAndLoadRewardedAd(String adUnitId) {
        // The ad is returned before it finishes loading, so callers must check isLoaded() before
        // showing it.
        RewardedAd rewardedAd = new RewardedAd(this, adUnitId);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }
            // On failure the field is cleared, which tells the print menu to start a fresh load on
            // the next attempt.
            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load: the next print asks for a new one.
                printRewardedAd = null;
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    /**
     * 스크립트 웹뷰에 로딩
     */
    private void loadScripts() {
        //Initialize tags and contents
        String scriptTheme = "<span style=\"color: #212121;\">";
        // scriptType defaults to ENG. "KOR" selects Korean, and any other stored value, including
        // the ALL written by allButton, shows both lines of each script.
        String typeWritten = pref.getString("scriptType","ENG");
        String engTag = "";
        String korTag = "";
        String allTag = "";

        //Each script gets its own paragraph
        for(Script item: scripts){
            // All three variants are rebuilt from the same scripts list on every call, though only
            // one is appended to the page.
            engTag += "<p>"+scriptTheme+item.getEng()+"</span></p>";
            korTag += "<p>"+scriptTheme+item.getKor()+"</span></p>";
            // Both mode puts English and Korean in one paragraph separated by a line break, for
            // example <p><span ...>Hi<br/>Yo</span></p>.
            allTag += "<p>"+scriptTheme+(item.getEng()+"<br/>"+item.getKor())+"</span></p>";
        }

        //Change to contents string by typeWritten
        String htmlToLoad;
        // The title extra is read on every rebuild, so the intent must still carry it whenever the
        // mode changes.
        htmlToLoad = "<!DOCTYPE html><html><body><p style=\"color: #757575; font-size: 130%;\">"+getIntent().getExtras().getString("title")+"</p>";
        if(typeWritten.equals("ENG")){
            htmlToLoad += engTag;
        }else if(typeWritten.equals("KOR")){
            htmlToLoad += korTag;
        }else{
            htmlToLoad += allTag;
        }
        // A trailing empty paragraph adds space below the last script.
        htmlToLoad += "<p><br/></p></body></html>";

        //Load webview
        webView.loadDataWithBaseURL(null,htmlToLoad,"text/html","UTF-8",null);

        //Change button selected(pressed)
        if(typeWritten.equals("ENG")){
            // Button selection follows the same three branches as the HTML, so exactly one button
            // ends up selected.
            engButton.setSelected(true);
            korButton.setSelected(false);
            allButton.setSelected(false);
        }else if(typeWritten.equals("KOR")){
            engButton.setSelected(false);
            korButton.setSelected(true);
            allButton.setSelected(false);
        }else{
            engButton.setSelected(false);
            korButton.setSelected(false);
            allButton.setSelected(true);
        }
    }

    /**
     * Setting On Click Listener
     * 영어 스크립트를 선택하였을 때 행동 처리
     */
    View.OnClickListener engButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Saving and reloading run 100 ms after the click, on this thread's Looper. apply()
            // updates the in-memory preferences at once, so loadScripts reads the new value even
            // though the disk write finishes later.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    //SharedPreference 갱신
                    SharedPreferences.Editor prefEditor = pref.edit();
                    prefEditor.putString("scriptType","ENG");
                    prefEditor.apply();

                    //버튼 선택된 모양 변경
                    loadScripts();
                }
            }, 100L);
        }
    };

    /**
     * Setting On Click Listener
     * 한국어 스크립트를 선택하였을 때 행동 처리
     */
    View.OnClickListener korButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Same flow as the English button, storing KOR.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    //SharedPreference 갱신
                    SharedPreferences.Editor prefEditor = pref.edit();
                    prefEditor.putString("scriptType","KOR");
                    prefEditor.apply();

                    //버튼 선택된 모양 변경
                    loadScripts();
                }
            }, 100L);
        }
    };

    /**
     * Setting On Click Listener
     * 영어 및 한국어 스크립트를 선택하였을 때 행동 처리
     */
    View.OnClickListener allButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Stores ALL, which loadScripts handles in its fallback branch, showing both
            // languages.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    //SharedPreference 갱신
                    SharedPreferences.Editor prefEditor = pref.edit();
                    prefEditor.putString("scriptType","ALL");
                    prefEditor.apply();

                    //버튼 선택된 모양 변경
                    loadScripts();
                }
            }, 100L);
        }
    };

    /**
     * 영어 및 한국어 스크립트 Text Class
     */
    private class Script{
        /**
         * Holds one parsed pair. Its fields are set once in the constructor and only read
         * afterwards.
         */
        private String eng;
        private String kor;

        public Script(String eng, String kor){
            this.eng = eng;
            this.kor = kor;
        }

        public String getEng() {
            return eng;
        }

        public String getKor() {
            return kor;
        }
    }

    /**
     * onBackPressed
     */
    @Override
    public void onBackPressed() {
        // Back closes the screen directly.
        finish();
    }

    /**
     * Option Menu create
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Set layout: activity_ltv_option_menu.xml
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the menu that holds the print item handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.activity_ltv_option_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 메뉴 아이템 선택 처리
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.ltv_option_print:
                // donatedBefore is read again on each tap, so a change to it applies without
                // reopening the screen.
                if(!pref.getBoolean("donatedBefore",false)){
                    new AlertDialog.Builder(this)
                            .setTitle("스크립트 프린트")
                            .setMessage("비후원자는 동영상 광고를 봐야 해요~")
                            .setIcon(R.mipmap.ic_alert)
                            .setPositiveButton("OK! 프린트!", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();

                                    // The ad is shown only when it has already loaded. Printing
                                    // happens in onUserEarnedReward, so closing the ad without
                                    // earning the reward prints nothing.
                                    if (printRewardedAd != null && printRewardedAd.isLoaded()) {
                                        RewardedAdCallback adCallback = new RewardedAdCallback() {
                                            @Override
                                            public void onRewardedAdOpened() {
                                                // Ad opened.
                                            }
                                            // A shown ad is single-use, so a new one is requested
                                            // after every close, whether or not the reward was
                                            // earned.
                                            @Override
                                            public void onRewardedAdClosed() {
                                                // Ad closed, reload.
                                                printRewardedAd = createAndLoadRewardedAd("ca-app-pub-0000000000000000/0000000000");
                                            }
                                            @Override
                                            public void onUserEarnedReward(@NonNull RewardItem reward) {
                                                // User earned reward. Print!!
                                                printScript();
                                            }
                                            @Override
                                            public void onRewardedAdFailedToShow(int errorCode) {
                                                // Ad failed to display.

                                            }
                                        };
                                        printRewardedAd.show(LessonScriptViewerActivity.this, adCallback);
                                    } else {
                                        // A null field means the last load failed, so a new load
                                        // starts. Otherwise a load is still running and the user
                                        // is only asked to retry.
                                        if (printRewardedAd == null) {
                                            printRewardedAd = createAndLoadRewardedAd("ca-app-pub-0000000000000000/0000000000");
                                        }
                                        Toast.makeText(LessonScriptViewerActivity.this,"지금 동영상 광고를 로딩 중이에요~\n잠시 후 다시 시도해 주세요~",Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .show();
                }
                else{
                    printScript();
                }
                // break leads to the superclass call below, which supplies the result for the
                // print item.
                break;

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This part is all you need to create the PrintManager and determine what you want the print job to do.
     */
    private void printScript() {
        // Get a print manager instance
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        String jobName = getIntent().getExtras().getString("title");
        // The named adapter exists only from Lollipop on, and older versions use the unnamed one.
        // Either way the WebView's current HTML is printed, so the printout matches the language
        // mode shown on screen.
        PrintDocumentAdapter printAdapter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? webView.createPrintDocumentAdapter(jobName) : webView.createPrintDocumentAdapter();

        // Create a print job with name and adapter instance
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

}
