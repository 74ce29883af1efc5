/*
 * Lists the signed-in user's study-history entries that recorded searched words, read once from
 * Firebase Realtime Database under users_study_history/<uid>, and lets each word be looked up in a
 * dictionary page. If no Firebase user is signed in, onCreate first signs in with the stored email
 * and Base64-decoded password, and loads the list only after that succeeds. Word taps from the
 * adapter fill in the dictionary URL template chosen by preference and show it in an overlay
 * WebView, which the close button or back hides. Edit taps open a dialog given the same list and
 * adapter.
 */
package com.talneza.evdtenmineng.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.talneza.evdtenmineng.App;
import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.adapter.SearchedWordsHistoryAdapter;
import com.talneza.evdtenmineng.custom.SearchedWordsEditDialog;
import com.talneza.evdtenmineng.model.SearchedWordsItem;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 단어장
 */
public class SearchedWordsHistoryActivity extends AppCompatActivity
implements SearchedWordsHistoryAdapter.SearchedWordsHistoryAdapterListener{

    private RecyclerView searchedWordsHistoryRecyclerView;
    /**
     * Filled newest first by the database listener and shared by reference with the adapter and
     * the edit dialog, so notifyDataSetChanged must follow any change.
     */
    private List<SearchedWordsItem> searchedWordsItemList = new ArrayList<>();
    private SearchedWordsHistoryAdapter searchedWordsHistoryAdapter;
    private FirebaseAuth auth;
    private FirebaseDatabase mFirebaseDatabase;
    private DatabaseReference dbUserStudyHistoryRef;
    private ProgressBar progressBar;
    private TextView noHistoryTxtView;
    private RelativeLayout dictionaryContainer;
    private WebView webView;
    private ImageButton webviewCloseBtn;
    private String userSelectedDictionaryURLString;
    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searched_words);

        //RecyclerView setting
        searchedWordsHistoryRecyclerView = findViewById(R.id.searched_words_recycler_view);
        // The activity is both context and listener here, receiving onWordClicked and
        // onEditBtnClicked.
        searchedWordsHistoryAdapter = new SearchedWordsHistoryAdapter(this, searchedWordsItemList, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        searchedWordsHistoryRecyclerView.setLayoutManager(mLayoutManager);
        searchedWordsHistoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        searchedWordsHistoryRecyclerView.setAdapter(searchedWordsHistoryAdapter);

        //프로그레스 바 & 히스토리 없다는 매시지 텍스트 뷰
        progressBar = findViewById(R.id.sw_progress_bar);
        noHistoryTxtView = findViewById(R.id.sw_no_history_txtView);

        //웹뷰
        webView = findViewById(R.id.sw_dictionary_webview);
        dictionaryContainer = findViewById(R.id.sw_dictionary_container);
        webviewCloseBtn = findViewById(R.id.sw_webview_close_button);
        webviewCloseBtn.setOnClickListener(webviewCloseBtnClicked);

        //Firebase
        auth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user the history path has no uid, so sign-in must succeed before any
        // data is read.
        if(currentUser == null){
            // A local pref is used because the field is assigned only later in onCreate.
            SharedPreferences pref = getSharedPreferences("kkumeyong", Activity.MODE_PRIVATE);
            String email = pref.getString("email","");

            String encodedPwd = pref.getString("pwd","");
            byte[] decoded = Base64.decode(encodedPwd, Base64.DEFAULT);
            // new String turns the decoded bytes back into text using the platform default
            // charset.
            String pwd = new String(decoded);

            //Try to login
            tryToLogin(email,pwd);
        }
        else{
            //이미 아이디가 등록 돠어 있으므로 데이터 가져오고 보여주기
            getSearchedWordsHistoryDataFromDBAndShowThem();
        }

        //Web view settings
        WebSettings webSettings = webView.getSettings();
        // A plain WebViewClient keeps page navigation inside this WebView instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        //Set user selected dictionary
        pref = getSharedPreferences("kkumeyong", Activity.MODE_PRIVATE);
        // The stored dictionary index, default 0, picks one template from study_dictionary_urls.
        // An index past the array's end throws here.
        userSelectedDictionaryURLString = getResources().getStringArray(R.array.study_dictionary_urls)[pref.getInt("dictionary",0)];

        App.makeStatusNavigationBarBlack(this);
    }

    /**
     * 데이터 베이스에서 값을 모두 가져와서 Recycler View에 보여주기
     */
    private void getSearchedWordsHistoryDataFromDBAndShowThem(){
        //Progress Bar 보이기
        progressBar.setVisibility(View.VISIBLE);

        //Get data from search history and show to Recycler View
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        // getCurrentUser() must be non-null at this point, so this method runs only after the user
        // check or a successful sign-in.
        String userRefStr = "users_study_history/"+FirebaseAuth.getInstance().getCurrentUser().getUid();
        dbUserStudyHistoryRef = mFirebaseDatabase.getReference(userRefStr);
        // orderByChild returns entries by study_date ascending, and the single-value listener
        // fires once, so later database changes show only after the screen is reopened.
        dbUserStudyHistoryRef.orderByChild("study_date").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChildren()){
                    for(DataSnapshot ds : dataSnapshot.getChildren()){
                        // Entries with no searched_words, or with an empty string, are skipped.
                        if(ds.child("searched_words").exists() && !ds.child("searched_words").getValue(String.class).equals("")){
                            // Inserting at index 0 reverses the ascending order, so study dates
                            // 10, 20, 30 are listed as 30, 20, 10.
                            searchedWordsItemList.add(0, new SearchedWordsItem(ds.getKey(),
                                    ds.child("youtube_video_id").getValue(String.class), ds.child("study_date").getValue(Long.class),
                                    ds.child("searched_words").getValue(String.class), ds.child("title").getValue(String.class),
                                    ds.child("searched_words_count").getValue(Integer.class)));
                        }
                    }
                    searchedWordsHistoryAdapter.notifyDataSetChanged();
                }

                //프로그레스바 없애기
                progressBar.setVisibility(View.INVISIBLE);

                //If there are no records, then show "stud history have no records" msg.
                if(searchedWordsItemList.size() == 0){
                    // This also covers a snapshot with no children, since the list then stays
                    // empty.
                    noHistoryTxtView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On cancellation only the progress bar is hidden; the no-history message is not
                // shown.
                progressBar.setVisibility(View.INVISIBLE);
                Crashlytics.logException(databaseError.toException());
            }
        });
    }

    /**
     * 웹뷰 close 버튼
     */
    View.OnClickListener webviewCloseBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hiding the container keeps the loaded page in the WebView, and the next word tap
            // replaces it.
            dictionaryContainer.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Try to login using email and pwd
     * @param email
     * @param pwd
     */
    private void tryToLogin(String email, String pwd) {
        //Try login with id and pwd
        auth.signInWithEmailAndPassword(email, pwd).addOnCompleteListener(SearchedWordsHistoryActivity.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // On failure the user only gets a toast, the list stays empty and nothing retries
                // the sign-in.
                if (!task.isSuccessful()) {
                    // 로그인 실패 -> 1. No match ID : 회원으로 등록이 되어 있지 않은 아이디 , 2. Wrong Pwd
                    String errorMsg = task.getException().getMessage();
                    errorMsg.contains("no user record");
                    Toast.makeText(SearchedWordsHistoryActivity.this, "뭔가 이상하군요 ㅠㅠ 잠시 후 다시 시도해 주세요~", Toast.LENGTH_LONG).show();
                }
                else{
                    // 로그인 성공! 데이터베이스로부터 값 가져와서 보여줌
                    getSearchedWordsHistoryDataFromDBAndShowThem();
                }
            }
        });
    }

    /**
     * 단어 클릭되었을 떄 처리
     * @param word
     */
    @Override
    public void onWordClicked(String word) {
        // The word is inserted into the chosen URL template with String.format, and the overlay is
        // then shown above the list.
        String urlToLoad = String.format(userSelectedDictionaryURLString, word);
        webView.loadUrl(urlToLoad);
        dictionaryContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Edit 버튼 클릭시 처리
     * @param position
     */
    @Override
    public void onEditBtnClicked(int position) {
        // The dialog gets the same list, adapter and row position. setCancelable(false) stops back
        // presses and outside touches from dismissing it.
        SearchedWordsEditDialog searchedWordsEditDialog = new SearchedWordsEditDialog(SearchedWordsHistoryActivity.this, searchedWordsItemList, searchedWordsHistoryAdapter, position);
        searchedWordsEditDialog.setCancelable(false);
        searchedWordsEditDialog.show();
    }

    /**
     * 백버튼 클릭시 처리
     */
    @Override
    public void onBackPressed() {
        if(dictionaryContainer.getVisibility() == View.VISIBLE){
            // performClick runs the close listener, so the first back hides the dictionary and a
            // second back closes the screen.
            webviewCloseBtn.performClick();
        }
        else{
            finish();
        }
    }

    /**
     * 메뉴 아이템 클릭 처리
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
