package com.talneza.evdtenmineng.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talneza.evdtenmineng.App;
import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.adapter.MainLessonsAdapter;
import com.talneza.evdtenmineng.custom.DateHelper;
import com.talneza.evdtenmineng.custom.DonationDialog;
import com.talneza.evdtenmineng.custom.EditInfoDialog;
import com.talneza.evdtenmineng.custom.LessonPickerDialog;
import com.talneza.evdtenmineng.custom.LessonPreferencesDialog;
import com.talneza.evdtenmineng.custom.LoginDialog;
import com.talneza.evdtenmineng.custom.MyExceptionHandler;
import com.talneza.evdtenmineng.custom.RegisterDialog;
import com.talneza.evdtenmineng.custom.StudyStatsDialog;
import com.talneza.evdtenmineng.model.MainLessonsItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 오늘의 레슨 (신규 레슨 1개 + 복습할 레슨들)과 다른 화면으로 가는 드로어
 */
public class MainActivity extends AppCompatActivity implements MainLessonsAdapter.LectureAdapterListener,
        LessonPickerDialog.OnButtonClickedListener, BillingProcessor.IBillingHandler {

    private static final String tag = MainActivity.class.getSimpleName();
    private static final int REQUEST_VIDEO = 9002;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private TextView navNicknameTxtView, navEmailTxtView, navRegister, navLogin, navEditInfo;
    private List<MainLessonsItem> mainLessonsItems = new ArrayList<>();
    private MainLessonsAdapter mainLessonsAdapter;
    /* 레슨 카탈로그 (db key 순서), 공부한 youtube id 들 */
    private List<MainLessonsItem> catalog = new ArrayList<>();
    private Set<String> studiedIds = new HashSet<>();
    private String levelsString = "레벨,전체";
    private String categoriesString = "카테고리,전체";

    private FirebaseAuth firebaseAuth;
    private SharedPreferences pref;
    private BillingProcessor billingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        new MyExceptionHandler(this);

        drawerLayout = findViewById(R.id.main_drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.main_drawer_open, R.string.main_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navNicknameTxtView = findViewById(R.id.main_nav_nickname);
        navEmailTxtView = findViewById(R.id.main_nav_email);
        navRegister = findViewById(R.id.main_nav_register);
        navLogin = findViewById(R.id.main_nav_login);
        navEditInfo = findViewById(R.id.main_nav_edit_info);
        int[] navRowIds = {R.id.main_nav_study_history, R.id.main_nav_searched_words, R.id.main_nav_difficult_sentences,
                R.id.main_nav_wise_saying, R.id.main_nav_study_stats, R.id.main_nav_preferences, R.id.main_nav_donation,
                R.id.main_nav_register, R.id.main_nav_login, R.id.main_nav_edit_info};
        for (int id : navRowIds) {
            findViewById(id).setOnClickListener(navRowClicked);
        }

        RecyclerView recyclerView = findViewById(R.id.main_recycler_view);
        mainLessonsAdapter = new MainLessonsAdapter(this, mainLessonsItems, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mainLessonsAdapter);

        pref = getSharedPreferences("kkumeyong", MODE_PRIVATE);
        firebaseAuth = FirebaseAuth.getInstance();
        billingProcessor = new BillingProcessor(this, null, this);
        setNavHeader();
        getLessonsAndShowThem();

        App.makeStatusNavigationBarBlack(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // 스플래시, 튜토리얼도 같이 닫히도록
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        billingProcessor.release();
        super.onDestroy();
    }

    View.OnClickListener navRowClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawerLayout.closeDrawer(GravityCompat.START);
            int id = v.getId();
            if (id == R.id.main_nav_study_history) {
                startActivity(new Intent(MainActivity.this, StudyHistoryActivity.class));
            } else if (id == R.id.main_nav_searched_words) {
                startActivity(new Intent(MainActivity.this, SearchedWordsHistoryActivity.class));
            } else if (id == R.id.main_nav_difficult_sentences) {
                startActivity(new Intent(MainActivity.this, DifficultSentencesHistoryActivity.class));
            } else if (id == R.id.main_nav_wise_saying) {
                startActivity(new Intent(MainActivity.this, WiseSayingActivity.class));
            } else if (id == R.id.main_nav_study_stats) {
                new StudyStatsDialog(MainActivity.this).show();
            } else if (id == R.id.main_nav_preferences) {
                new LessonPreferencesDialog(MainActivity.this).show();
            } else if (id == R.id.main_nav_donation) {
                new DonationDialog(MainActivity.this, billingProcessor).show();
            } else if (id == R.id.main_nav_register) {
                new RegisterDialog(MainActivity.this).show();
            } else if (id == R.id.main_nav_login) {
                new LoginDialog(MainActivity.this).show();
            } else if (id == R.id.main_nav_edit_info) {
                new EditInfoDialog(MainActivity.this).show();
            }
        }
    };

    public FirebaseAuth getFirebaseAuth() {
        return firebaseAuth;
    }

    /**
     * 드로어 헤더의 닉네임, 이메일과 로그인 여부에 따른 계정 메뉴
     */
    public void setNavHeader() {
        boolean isLoggedIn = pref.getBoolean("isLoggedIn", false);
        navNicknameTxtView.setText(pref.getString("nickname", "비회원"));
        navEmailTxtView.setText(isLoggedIn ? pref.getString("email", "") : "");
        navRegister.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        navLogin.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        navEditInfo.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
    }

    public void showToast(String message, int duration) {
        Toast toast = Toast.makeText(this, message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 레슨 카탈로그와 학습 기록을 읽고, 오늘 보여준 목록이 있으면 그대로, 없으면 새로 만든다.
     */
    private void getLessonsAndShowThem() {
        FirebaseDatabase.getInstance().getReference("lessons").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Set<String> levels = new HashSet<>(), categories = new HashSet<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    Integer sentencesNumber = ds.child("sentences_number").getValue(Integer.class);
                    MainLessonsItem lesson = new MainLessonsItem(ds.child("youtube_id").getValue(String.class),
                            ds.child("title").getValue(String.class), VideoActivity.StudyMode.NEW_LESSON, ds.getKey(),
                            Boolean.TRUE.equals(ds.child("horror_alert").getValue(Boolean.class)),
                            sentencesNumber == null ? 0 : sentencesNumber, ds.child("short_description").getValue(String.class),
                            ds.child("level").getValue(String.class), ds.child("category").getValue(String.class));
                    catalog.add(lesson);
                    if (levels.add(lesson.getLevel())) levelsString += "," + lesson.getLevel();
                    for (String category : lesson.getCategory().split(",")) {
                        if (categories.add(category.trim())) categoriesString += "," + category.trim();
                    }
                }
                getStudyHistoryAndShowList();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e(tag, databaseError.toException().toString());
            }
        });
    }

    private void getStudyHistoryAndShowList() {
        String refString = "users_study_history/" + firebaseAuth.getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference(refString).orderByChild("study_date").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String today = DateHelper.getDateString(System.currentTimeMillis());
                String savedList = pref.getString("main_lessons_list", null);
                List<MainLessonsItem> reviews = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String youtubeId = ds.child("youtube_video_id").getValue(String.class);
                    studiedIds.add(youtubeId);
                    int days = daysBetween(ds.child("study_date").getValue(Long.class), System.currentTimeMillis());
                    int reviewType = days == 1 ? 0 : days == 7 ? 1 : days == 30 ? 2 : -1;
                    if (reviewType >= 0) {
                        reviews.add(new MainLessonsItem(youtubeId, ds.child("title").getValue(String.class),
                                VideoActivity.StudyMode.REVIEW_LESSON, ds.child("lesson_id").getValue(String.class), false, 0, reviewType));
                    }
                }
                mainLessonsItems.clear();
                if (savedList != null && today.equals(pref.getString("main_lessons_date", ""))) {
                    List<MainLessonsItem> savedItems = new Gson().fromJson(savedList, new TypeToken<List<MainLessonsItem>>() {}.getType());
                    mainLessonsItems.addAll(savedItems);
                    mainLessonsAdapter.notifyDataSetChanged();
                    return;
                }
                // 학습 기록이 없으면 첫 레슨으로 복습 예시를 보여준다
                if (dataSnapshot.getChildrenCount() == 0 && !catalog.isEmpty()) {
                    MainLessonsItem first = catalog.get(0);
                    reviews.add(new MainLessonsItem(first.getYoutube_id(), first.getTitle(), VideoActivity.StudyMode.REVIEW_LESSON,
                            first.getDb_key(), first.isHorror_alert(), first.getSentencesNumber(), 100));
                }
                mainLessonsItems.addAll(reviews);
                getOneNewLessonAndShowIt();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e(tag, databaseError.toException().toString());
            }
        });
    }

    /**
     * 두 시각 사이의 달력 날짜 수 (AlarmReceiver처럼 자정 기준)
     */
    static int daysBetween(long from, long to) {
        return Math.round((startOfDay(to) - startOfDay(from)) / 86400000f);
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 공부하지 않았고, 패스하지 않았고, 레벨ㆍ카테고리에 맞고, (호러 패스가 켜져 있으면) 호러 경고가 없는
     * 첫 레슨으로 신규 레슨을 바꾼다.
     */
    public void getOneNewLessonAndShowIt() {
        MainLessonsItem newLesson = findNewLesson(pref.getString("lesson_level", "전체"), pref.getString("lesson_category", "전체"));
        if (!mainLessonsItems.isEmpty() && mainLessonsItems.get(0).getStudyMode() == VideoActivity.StudyMode.NEW_LESSON) {
            mainLessonsItems.remove(0);
        }
        if (newLesson != null) {
            mainLessonsItems.add(0, newLesson);
        } else {
            showToast("조건에 맞는 신규 레슨이 더 없어요~ 레벨이나 카테고리를 바꿔 보세요!", Toast.LENGTH_LONG);
        }
        saveMainLessonsList();
    }

    private MainLessonsItem findNewLesson(String level, String category) {
        boolean yesToHorrorPass = pref.getBoolean("yesToHorrorPass", false);
        List<String> passedIds = Arrays.asList(pref.getString("passed_youtube_video_ids", "").split(","));
        for (MainLessonsItem lesson : catalog) {
            if (studiedIds.contains(lesson.getYoutube_id()) || passedIds.contains(lesson.getYoutube_id())
                    || (yesToHorrorPass && lesson.isHorror_alert())
                    || !(level.equals("전체") || level.equals(lesson.getLevel()))
                    || !(category.equals("전체") || hasCategory(lesson.getCategory(), category))) {
                continue;
            }
            return lesson;
        }
        return null;
    }

    /**
     * 레슨의 카테고리는 "일상,여행"처럼 여러 개일 수 있다.
     */
    static boolean hasCategory(String categories, String category) {
        for (String each : categories.split(",")) {
            if (each.trim().equals(category)) return true;
        }
        return false;
    }

    private void saveMainLessonsList() {
        mainLessonsAdapter.notifyDataSetChanged();
        pref.edit().putString("main_lessons_list", new Gson().toJson(mainLessonsItems))
                .putString("main_lessons_date", DateHelper.getDateString(System.currentTimeMillis())).apply();
    }

    @Override
    public void onRowClicked(int position) {
        MainLessonsItem item = mainLessonsItems.get(position);
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("youtubeId", item.getYoutube_id());
        intent.putExtra("studyMode", item.getStudyMode());
        intent.putExtra("title", item.getTitle());
        intent.putExtra("dbKey", item.getDb_key());
        intent.putExtra("shortDescription", item.getShortDescription());
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingProcessor.handleActivityResult(requestCode, resultCode, data)) return;
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VIDEO || resultCode != RESULT_OK || data == null) return;
        String youtubeId = data.getStringExtra("youtubeId");
        if (data.getSerializableExtra("studyMode") == VideoActivity.StudyMode.NEW_LESSON) {
            // 다 공부한 신규 레슨 대신 다음 신규 레슨
            studiedIds.add(youtubeId);
            getOneNewLessonAndShowIt();
        } else {
            for (int i = 0; i < mainLessonsItems.size(); i++) {
                MainLessonsItem item = mainLessonsItems.get(i);
                if (item.getStudyMode() == VideoActivity.StudyMode.REVIEW_LESSON && item.getYoutube_id().equals(youtubeId)) {
                    mainLessonsItems.remove(i);
                    break;
                }
            }
            saveMainLessonsList();
        }
    }

    @Override
    public void onMainItemCloseBtnClicked(String youtubeId) {
        new LessonPickerDialog(this, levelsString, categoriesString, youtubeId).show();
    }

    @Override
    public void onApplyBtnClicked(String level, String category) {
        // 맞는 레슨이 없으면 저장된 조건과 지금의 신규 레슨을 그대로 두고 다시 고르게 한다
        if (findNewLesson(level, category) == null) {
            showToast("조건에 맞는 신규 레슨이 없어요~ 다른 레벨이나 카테고리를 골라 보세요!", Toast.LENGTH_LONG);
            onMainItemCloseBtnClicked(mainLessonsItems.get(0).getYoutube_id());
            return;
        }
        pref.edit().putString("lesson_level", level).putString("lesson_category", category).apply();
        getOneNewLessonAndShowIt();
    }

    @Override
    public void onPassBtnClicked(String youtubeId) {
        passLesson(youtubeId);
    }

    public void clickedHorrorPassBtn(String youtubeId) {
        passLesson(youtubeId);
    }

    private void passLesson(String youtubeId) {
        String passedIds = pref.getString("passed_youtube_video_ids", "");
        passedIds = passedIds.isEmpty() ? youtubeId : passedIds + "," + youtubeId;
        pref.edit().putString("passed_youtube_video_ids", passedIds).apply();
        FirebaseDatabase.getInstance().getReference("users_basic_info/" + firebaseAuth.getCurrentUser().getUid())
                .child("passed_youtube_video_ids").setValue(passedIds);
        getOneNewLessonAndShowIt();
    }

    @Override
    public void onProductPurchased(@NonNull String productId, TransactionDetails details) {
        pref.edit().putBoolean("donatedBefore", true).apply();
        FirebaseDatabase.getInstance().getReference("users_basic_info/" + firebaseAuth.getCurrentUser().getUid())
                .child("donatedBefore").setValue(true);
        showToast("후원해 주셔서 정말 감사합니다! 더 좋은 앱으로 보답할게요~", Toast.LENGTH_LONG);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.v(tag, "billing error: " + errorCode);
    }

    @Override
    public void onBillingInitialized() {
    }
}
