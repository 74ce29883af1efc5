package com.talneza.evdtenmineng.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.talneza.evdtenmineng.App;
import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.adapter.StudyHistoryAdapter;
import com.talneza.evdtenmineng.custom.PlayAllVideosDataHolder;
import com.talneza.evdtenmineng.model.PlayAllVideosItem;
import com.talneza.evdtenmineng.model.StudyHistoryItem;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 학습 기록: 공부한 레슨 목록 (최신순), 다시 보기, 스크립트, 전체 재생
 */
public class StudyHistoryActivity extends AppCompatActivity
implements StudyHistoryAdapter.StudyHistoryAdapterListener {

    private RecyclerView studyHistoryRecyclerView;
    private List<StudyHistoryItem> studyHistoryItemList = new ArrayList<>();
    private StudyHistoryAdapter studyHistoryAdapter;
    private FirebaseAuth auth;
    private ProgressBar progressBar;
    private TextView noHistoryTxtView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_history);

        //RecyclerView setting
        studyHistoryRecyclerView = findViewById(R.id.sth_recycler_view);
        studyHistoryAdapter = new StudyHistoryAdapter(this, studyHistoryItemList, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        studyHistoryRecyclerView.setLayoutManager(mLayoutManager);
        studyHistoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        studyHistoryRecyclerView.setAdapter(studyHistoryAdapter);

        //프로그레스 바 & 히스토리 없다는 매시지 텍스트 뷰
        progressBar = findViewById(R.id.sth_progress_bar);
        noHistoryTxtView = findViewById(R.id.sth_no_history_txtView);

        //Firebase
        auth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();
        if (currentUser == null) {
            SharedPreferences pref = getSharedPreferences("kkumeyong", Activity.MODE_PRIVATE);
            String email = pref.getString("email", "");
            String pwd = new String(Base64.decode(pref.getString("pwd", ""), Base64.DEFAULT));
            tryToLogin(email, pwd);
        } else {
            getStudyHistoryDataFromDBAndShowThem();
        }

        App.makeStatusNavigationBarBlack(this);
    }

    /**
     * users_study_history/<uid> 를 study_date 순으로 읽어서 최신순으로 보여주기
     */
    private void getStudyHistoryDataFromDBAndShowThem() {
        progressBar.setVisibility(View.VISIBLE);

        String userRefStr = "users_study_history/" + auth.getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference(userRefStr).orderByChild("study_date").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    studyHistoryItemList.add(0, new StudyHistoryItem(ds.child("lesson_id").getValue(String.class),
                            ds.child("youtube_video_id").getValue(String.class), ds.child("title").getValue(String.class),
                            ds.child("study_date").getValue(Long.class)));
                }
                studyHistoryAdapter.notifyDataSetChanged();

                progressBar.setVisibility(View.INVISIBLE);
                if (studyHistoryItemList.size() == 0) {
                    noHistoryTxtView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.INVISIBLE);
                Crashlytics.logException(databaseError.toException());
            }
        });
    }

    /**
     * 저장된 이메일, 비밀번호로 로그인 후 데이터 가져오기
     */
    private void tryToLogin(String email, String pwd) {
        auth.signInWithEmailAndPassword(email, pwd).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    getStudyHistoryDataFromDBAndShowThem();
                }
            }
        });
    }

    /**
     * 행 클릭: 그 영상 다시 보기
     */
    @Override
    public void onRowClicked(int position) {
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("youtubeId", studyHistoryItemList.get(position).getYoutube_video_id());
        intent.putExtra("title", studyHistoryItemList.get(position).getTitle());
        intent.putExtra("studyMode", VideoActivity.StudyMode.STUDY_HISTORY);
        startActivity(intent);
    }

    /**
     * 스크립트 버튼: 스크립트 보기
     */
    @Override
    public void onScriptBtnClicked(int position) {
        Intent intent = new Intent(this, LessonScriptViewerActivity.class);
        intent.putExtra("youtubeId", studyHistoryItemList.get(position).getYoutube_video_id());
        intent.putExtra("title", studyHistoryItemList.get(position).getTitle());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_sth_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.sth_option_play_all:
                //공부한 영상 전체를 처음부터 차례로 재생
                if (studyHistoryItemList.size() > 0) {
                    ArrayList<PlayAllVideosItem> playAllVideosItems = new ArrayList<>();
                    for (StudyHistoryItem studyHistoryItem : studyHistoryItemList) {
                        playAllVideosItems.add(new PlayAllVideosItem(studyHistoryItem.getTitle(), studyHistoryItem.getYoutube_video_id()));
                    }
                    PlayAllVideosDataHolder.getInstance().setData(playAllVideosItems);
                    PlayAllVideosDataHolder.getInstance().setIndex(0);

                    Intent intent = new Intent(this, VideoActivity.class);
                    intent.putExtra("studyMode", VideoActivity.StudyMode.PLAY_ALL);
                    startActivity(intent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
