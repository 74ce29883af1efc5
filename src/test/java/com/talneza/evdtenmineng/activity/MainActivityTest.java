/*
 * Tests the main screen end to end against the lesson server's catalog and the in-memory Firebase:
 * building the day's lesson list, review timing, the lesson picker and pass buttons, the
 * VideoActivity round trip, and the drawer's account, preference, stats, share and donation rows.
 * Every test starts from a signed-in guest; signIn runs after AppTestBase's own @Before, and its
 * uid keys the database paths written by studied() and read by db(). start() builds the screen and
 * lets 300 ms pass so that catalog and database answers arrive. rows() reads the laid-out rows of
 * the recycler view after another 100 ms, as each row's label and title joined by a space, which
 * the tall screen set by the class's qualifier keeps complete.
 */
package com.talneza.evdtenmineng.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.talneza.evdtenmineng.AppTestBase;
import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.custom.AlarmReceiver;
import com.talneza.evdtenmineng.model.StudyHistoryItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that every row of today's list is laid out. */
@Config(qualifiers = "h2000dp")
public class MainActivityTest extends AppTestBase {
    /**
     * Titles of the catalog lessons kmLesson001 to kmLesson003, paired with those ids in the tests
     * below.
     */
    private static final String LESSON1 = "하루를 여는 영어", LESSON2 = "여행길 영어 한마디", LESSON3 = "한밤의 영화 대사";
    /**
     * NONE_LEFT is the toast for when no unseen lesson fits the saved level, category and horror
     * setting; the picker's own no-match toast is a different text.
     */
    private static final String NONE_LEFT = "조건에 맞는 신규 레슨이 더 없어요~ 레벨이나 카테고리를 바꿔 보세요!";
    /**
     * Set by signIn before each test and used to build the users_study_history and
     * users_basic_info paths.
     */
    private String uid;

    @Before
    public void signIn() {
        uid = signInGuest();
    }

    private static MainActivity start() throws Exception {
        // setup() drives create through resume; pass(300) then gives the list time to be built
        // from the server and the database.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pass(300);
        return activity;
    }

    /**
     * Only attached child views are read, not the adapter's items, so a row that isn't laid out
     * would be missing from the result.
     */
    private static List<String> rows(MainActivity activity) throws Exception {
        pass(100);
        RecyclerView list = activity.findViewById(R.id.main_recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.main_lecture_list_new_review) + " " + text(list.getChildAt(i), R.id.main_lecture_list_title));
        }
        return rows;
    }

    private static View row(MainActivity activity, int position) {
        // This indexes laid-out children, not adapter positions, so it matches the order rows()
        // reports.
        return ((RecyclerView) activity.findViewById(R.id.main_recycler_view)).getChildAt(position);
    }

    /**
     * Dialog, Activity and View share no type that declares findViewById, so the parent is tested
     * for each in turn.
     */
    private static String text(Object parent, int id) {
        View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id)
                : parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Clicks a drawer row and returns the latest dialog after 100 ms; if the click opened none, an
     * earlier dialog is returned.
     */
    private static Dialog open(MainActivity activity, int navRowId) throws Exception {
        activity.findViewById(navRowId).performClick();
        pass(100);
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }


    /** Midnight n calendar days ago, plus seconds. */
    private static long daysAgo(int days, int seconds) {
        // The default time zone applies, and milliseconds are never cleared, so results keep the
        // current millisecond; daysAgo(7, 1) is 00:00:01 seven days back.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DATE, -days);
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTimeInMillis();
    }

    /** A finished lesson, pushed as VideoActivity pushes it. */
    private void studied(String dbKey, String youtubeId, String title, long when) {
        // push() gives each item a new key, so calling studied() twice for one lesson adds two
        // entries; the last two fields are an empty string and 0.
        FirebaseDatabase.getInstance().getReference("users_study_history/" + uid).push()
                .setValue(new StudyHistoryItem(dbKey, youtubeId, title, when, "", 0));
    }

    /**
     * On a first day the list holds lesson 1 as the new lesson plus an example review row for the
     * same lesson, and the guest's drawer shows the non-member name with an empty email.
     */
    @Test
    public void firstDayShowsNewLessonAndExampleReviewAndKeepsTheListForTheDay() throws Exception {
        MainActivity activity = start();
        assertEquals(Arrays.asList("신규: 레슨 1 " + LESSON1, "복습 레슨 예시 " + LESSON1), rows(activity));
        assertEquals("비회원", text(activity, R.id.main_nav_nickname));
        assertEquals("", text(activity, R.id.main_nav_email));

        // a restart the same day shows the same list, though the level changed meanwhile
        prefs().edit().putString("lesson_level", "고급").commit();
        // The saved list is reused on the same day, so the changed level has no effect yet.
        assertEquals(Arrays.asList("신규: 레슨 1 " + LESSON1, "복습 레슨 예시 " + LESSON1), rows(start()));
        // a new user (LoginDialog drops the list) gets it built again
        prefs().edit().remove("main_lessons_list").commit();
        assertEquals("신규: 레슨 1 " + LESSON3, rows(start()).get(0));
    }

    /**
     * Rows are due at 30, 7 and 1 calendar days after study; l009, studied two days back, fits
     * none of these and gets no row.
     */
    @Test
    public void reviewsAreDueOneSevenAndThirtyCalendarDaysAfterStudy() throws Exception {
        studied("l003", "kmLesson003", LESSON3, daysAgo(30, 1));
        studied("l002", "kmLesson002", LESSON2, daysAgo(7, 1));
        studied("l001", "kmLesson001", LESSON1, daysAgo(0, -2)); // yesterday 23:59:58: one calendar day
        studied("l009", "kmLesson009", "이틀 전 레슨", daysAgo(2, 1));
        MainActivity activity = start();
        // The rows come in the order 30, 7, 1 days back, each with its own review label, and no
        // example row is shown because real history exists.
        assertEquals(Arrays.asList("복습: 장기기억2 " + LESSON3, "복습: 장기기억1 " + LESSON2, "복습: 단기기억 " + LESSON1), rows(activity));
        // every catalog lesson is studied: no new lesson
        assertEquals(NONE_LEFT, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerApplyShowsALessonOfTheChosenCategoryAndFiltersKeepHorrorOut() throws Exception {
        MainActivity activity = start();
        // The close button on the new-lesson row opens the lesson picker.
        row(activity, 0).findViewById(R.id.main_lecture_list_close_button).performClick();
        pass(100);
        Dialog picker = ShadowDialog.getLatestDialog();
        SingleSelectToggleGroup levels = picker.findViewById(R.id.dlg_lesson_picker_level_selector);
        SingleSelectToggleGroup categories = picker.findViewById(R.id.dlg_lesson_picker_category_selector);
        // Index 0 of each group holds its heading, so in the categories group child 3 is the
        // travel category: heading, all, daily, travel.
        assertEquals("레벨,전체,초급,중급,고급", labels(levels));
        assertEquals("카테고리,전체,일상,여행,영화", labels(categories));
        categories.getChildAt(3).performClick();
        pass(1300);
        picker.findViewById(R.id.dlg_lesson_picker_apply_btn).performClick();
        // "일상,여행" is in the category 여행
        assertEquals("신규: 레슨 1 " + LESSON2, rows(activity).get(0));
        assertEquals("여행", prefs().getString("lesson_category", null));

        // 초급 / 여행 matches no lesson: the saved pair and the new lesson stay, and the picker opens again
        row(activity, 0).findViewById(R.id.main_lecture_list_close_button).performClick();
        pass(100);
        // The same close button opens a fresh picker, whose level child 2 is the beginner level.
        picker = ShadowDialog.getLatestDialog();
        ((SingleSelectToggleGroup) picker.findViewById(R.id.dlg_lesson_picker_level_selector)).getChildAt(2).performClick();
        pass(1300);
        picker.findViewById(R.id.dlg_lesson_picker_apply_btn).performClick();
        // With no match the picker's toast is shown, and the previous new lesson stays in the
        // list.
        assertEquals("조건에 맞는 신규 레슨이 없어요~ 다른 레벨이나 카테고리를 골라 보세요!", ShadowToast.getTextOfLatestToast());
        assertEquals("신규: 레슨 1 " + LESSON2, rows(activity).get(0));
        // The unmatched level is not saved: the preferences still hold the all-levels value with
        // the travel category.
        assertEquals(Arrays.asList("전체", "여행"), Arrays.asList(prefs().getString("lesson_level", null), prefs().getString("lesson_category", null)));
        // Another picker dialog is opened and showing, distinct from the one just used.
        assertTrue(ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().isShowing());

        // With the advanced level LESSON3 is the only candidate, so turning horror pass on leaves
        // no new lesson and only the example review row, while turning it off brings LESSON3 back
        // with its horror-pass button shown.
        prefs().edit().putString("lesson_level", "고급").putString("lesson_category", "전체").putBoolean("yesToHorrorPass", true).commit();
        activity.getOneNewLessonAndShowIt();
        assertEquals(Arrays.asList("복습 레슨 예시 " + LESSON1), rows(activity));
        assertEquals(NONE_LEFT, ShadowToast.getTextOfLatestToast());
        prefs().edit().putBoolean("yesToHorrorPass", false).commit();
        activity.getOneNewLessonAndShowIt();
        assertEquals("신규: 레슨 1 " + LESSON3, rows(activity).get(0));
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.main_lecture_list_horror_pass_button).getVisibility());
    }

    /**
     * Child texts are joined with commas, the heading included; the cast fails for any child that
     * isn't a LabelToggle.
     */
    private static String labels(SingleSelectToggleGroup group) {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            labels.append(i == 0 ? "" : ",").append(((com.nex3z.togglebuttongroup.button.LabelToggle) group.getChildAt(i)).getText());
        }
        return labels.toString();
    }

    /**
     * Both pass buttons add the skipped lesson's id to a comma-separated list kept in the
     * preferences and in the database, and later lists leave those lessons out.
     */
    @Test
    public void passAndHorrorPassSkipLessonsInThePreferencesAndTheDatabase() throws Exception {
        MainActivity activity = start();
        row(activity, 0).findViewById(R.id.main_lecture_list_close_button).performClick();
        pass(1300);
        // Pass on the picker skips LESSON1, so the next new lesson is LESSON2.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_lesson_picker_pass_btn).performClick();
        assertEquals("신규: 레슨 1 " + LESSON2, rows(activity).get(0));

        prefs().edit().putString("lesson_level", "고급").commit();
        activity.getOneNewLessonAndShowIt();
        // The call is made for its pass(100), so the new LESSON3 row is laid out before its button
        // is clicked.
        rows(activity);
        row(activity, 0).findViewById(R.id.main_lecture_list_horror_pass_button).performClick();
        assertEquals(Arrays.asList("복습 레슨 예시 " + LESSON1), rows(activity));
        // the review row shows no horror-pass button, though its view may be the recycled new lesson's
        assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.main_lecture_list_horror_pass_button).getVisibility());
        // Ids are appended in the order they were passed, first kmLesson001 from the picker and
        // then kmLesson003 from horror pass.
        assertEquals("kmLesson001,kmLesson003", prefs().getString("passed_youtube_video_ids", null));
        assertEquals("kmLesson001,kmLesson003", db("users_basic_info/" + uid + "/passed_youtube_video_ids"));

        // After removing the list and the level, the rebuilt list skips both passed lessons,
        // leaving LESSON2 as the new lesson.
        prefs().edit().remove("main_lessons_list").remove("lesson_level").commit();
        assertEquals("신규: 레슨 1 " + LESSON2, rows(start()).get(0));
    }

    @Test
    public void rowsOpenVideoActivityAndItsResultUpdatesTheList() throws Exception {
        MainActivity activity = start();
        // The container click starts VideoActivity in NEW_LESSON mode with the lesson's id, title,
        // database key and short description as extras.
        row(activity, 0).findViewById(R.id.main_lecture_container).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(VideoActivity.StudyMode.NEW_LESSON, video.getSerializableExtra("studyMode"));
        assertEquals(Arrays.asList("kmLesson001", LESSON1, "l001", "아침 일상을 담은 짧은 영상으로 쉬운 문장 네 개를 익혀요."),
                Arrays.asList(video.getStringExtra("youtubeId"), video.getStringExtra("title"), video.getStringExtra("dbKey"), video.getStringExtra("shortDescription")));

        // lesson done: VideoActivity pushed the history, counted the day and returns its intent
        studied("l001", "kmLesson001", LESSON1, System.currentTimeMillis());
        prefs().edit().putInt("cntDays", 2).commit();
        // The result reuses the started intent as its data; with the history pushed and cntDays at
        // 2, the new row becomes lesson 2 and shows LESSON2, while the example review stays.
        shadowOf(activity).receiveResult(video, Activity.RESULT_OK, video);
        assertEquals(Arrays.asList("신규: 레슨 2 " + LESSON2, "복습 레슨 예시 " + LESSON1), rows(activity));

        row(activity, 1).findViewById(R.id.main_lecture_container).performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.StudyMode.REVIEW_LESSON, review.getSerializableExtra("studyMode"));
        // A cancelled result leaves both rows; only RESULT_OK removes the reviewed row.
        shadowOf(activity).receiveResult(review, Activity.RESULT_CANCELED, null);
        assertEquals(2, rows(activity).size());
        shadowOf(activity).receiveResult(review, Activity.RESULT_OK, review);
        assertEquals(Arrays.asList("신규: 레슨 2 " + LESSON2), rows(activity));
    }

    @Test
    public void registerTurnsTheGuestIntoANamedAccount() throws Exception {
        MainActivity activity = start();
        // The edit-info row is GONE while the user is a guest.
        assertEquals(View.GONE, activity.findViewById(R.id.main_nav_edit_info).getVisibility());
        Dialog register = open(activity, R.id.main_nav_register);
        type(register, R.id.dlg_register_nickname_editText, "꾸매");
        type(register, R.id.dlg_register_email_editText, "kku@mae.com");
        type(register, R.id.dlg_register_pwd_editText, "secret1");
        type(register, R.id.dlg_register_pwd_confirm_editText, "secret1");
        ((CheckBox) register.findViewById(R.id.dlg_register_terms_agree_chkbox)).setChecked(true);
        register.findViewById(R.id.dlg_register_btn).performClick();
        // pass(300) lets the account change and the drawer refresh finish before the toast and
        // texts are checked.
        pass(300);
        assertEquals("회원 가입 완료!", ShadowToast.getTextOfLatestToast());
        assertEquals("꾸매", text(activity, R.id.main_nav_nickname));
        assertEquals("kku@mae.com", text(activity, R.id.main_nav_email));
        // After registering, the register and login rows are GONE and edit info is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.main_nav_register).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_nav_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_nav_edit_info).getVisibility());
        assertEquals("kku@mae.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void loginRefusesUnknownUserAndWrongPasswordThenRestoresProgress() throws Exception {
        // Creating this account signs it in, so its progress can be written under its uid before
        // the guest signs in again.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("old@kku.com", "oldpass1");
        String oldUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference("users_basic_info/" + oldUid + "/days_of_continuous_studying").setValue(5);
        FirebaseDatabase.getInstance().getReference("users_basic_info/" + oldUid + "/passed_youtube_video_ids").setValue("kmLesson001");
        FirebaseDatabase.getInstance().getReference("users_basic_info/" + oldUid + "/yesToHorrorPass").setValue(false);
        FirebaseAuth.getInstance().signInWithEmailAndPassword("guest@kkumeyong.com", "guest1234");
        MainActivity activity = start();
        Dialog login = open(activity, R.id.main_nav_login);
        // Each attempt holds an email, a password and the expected toast: an unknown address
        // first, then the right address with a wrong password.
        String[][] tries = {{"nobody@kku.com", "oldpass1", "입력한 계정 정보가 없어요~"}, {"old@kku.com", "wrong111", "입력한 비밀번호가 잘못 됐어요~"}};
        for (String[] attempt : tries) {
            type(login, R.id.dlg_login_email_editText, attempt[0]);
            type(login, R.id.dlg_login_pwd_editText, attempt[1]);
            login.findViewById(R.id.dlg_login_btn).performClick();
            pass(100);
            assertEquals(attempt[2], ShadowToast.getTextOfLatestToast());
        }
        // Only the password is replaced, since the email field still holds the address from the
        // second attempt.
        type(login, R.id.dlg_login_pwd_editText, "oldpass1");
        login.findViewById(R.id.dlg_login_btn).performClick();
        // pass(500) allows the sign-in plus the reads that bring the account's progress into the
        // preferences.
        pass(500);
        assertEquals("로그인 완료!", ShadowToast.getTextOfLatestToast());
        assertEquals(oldUid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        // cntDays comes from days_of_continuous_studying (5), and yesToHorrorPass comes from the
        // stored false.
        assertEquals(5, prefs().getInt("cntDays", 0));
        assertFalse(prefs().getBoolean("yesToHorrorPass", true));
        assertTrue(prefs().getBoolean("isLoggedIn", false));
        // the rebuilt list leaves the passed lesson out
        assertEquals("kmLesson001", prefs().getString("passed_youtube_video_ids", null));
        assertTrue(prefs().getString("main_lessons_list", "").contains("kmLesson002"));
    }

    @Test
    public void editInfoRenamesAndDeleteClearsEverythingAndCloses() throws Exception {
        // isLoggedIn and a nickname make the guest count as a member, so edit info is available.
        prefs().edit().putBoolean("isLoggedIn", true).putString("nickname", "꾸매").commit();
        MainActivity activity = start();
        assertEquals("guest@kkumeyong.com", text(activity, R.id.main_nav_email));
        Dialog edit = open(activity, R.id.main_nav_edit_info);
        type(edit, R.id.dlg_edit_nickname_editText, "새이름");
        edit.findViewById(R.id.dlg_edit_btn).performClick();
        pass(300);
        assertEquals("정보 수정 완료!", ShadowToast.getTextOfLatestToast());
        assertEquals("새이름", text(activity, R.id.main_nav_nickname));

        open(activity, R.id.main_nav_edit_info).findViewById(R.id.dlg_edit_delete_btn).performClick();
        pass(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the account is signed out, every preference except isTutorialViewed is
        // removed, and the screen finishes with RESULT_OK.
        pass(1500);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Arrays.asList("isTutorialViewed"), new ArrayList<>(prefs().getAll().keySet()));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void preferencesHorrorPassRefreshesTheNewLessonAndTheAlarmIsSet() throws Exception {
        // The advanced level makes LESSON3, the lesson that horror pass drops, the current new
        // lesson.
        prefs().edit().putString("lesson_level", "고급").commit();
        MainActivity activity = start();
        Dialog preferences = open(activity, R.id.main_nav_preferences);
        ((Spinner) preferences.findViewById(R.id.dlg_lesson_setting_spinner_horror_alert)).setSelection(1);
        // Spinner item 1 turns horror pass on: the new lesson is removed and the database gets
        // yesToHorrorPass true.
        pass(100);
        preferences.findViewById(R.id.dlg_lesson_setting_alarm_setting_button).performClick();
        pass(100);
        assertEquals(Arrays.asList("복습 레슨 예시 " + LESSON1), rows(activity));
        assertEquals(Boolean.TRUE, db("users_basic_info/" + uid + "/yesToHorrorPass"));

        // The alarm button opens a TimePickerDialog; choosing 7:30 saves isSetPush and schedules
        // an alarm at that hour and minute.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(100);
        assertTrue(prefs().getBoolean("isSetPush", false));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Arrays.asList(7, 30), Arrays.asList(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        // The alarm's PendingIntent is checked to target AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void drawerOpensTheOtherScreensStatsAreSharedAndBackClosesTheApp() throws Exception {
        MainActivity activity = start();
        // rows and screens are parallel arrays, and getNextStartedActivity removes the intent it
        // returns, so each click is matched with exactly the screen it started.
        int[] rows = {R.id.main_nav_study_history, R.id.main_nav_searched_words, R.id.main_nav_difficult_sentences, R.id.main_nav_wise_saying};
        Class<?>[] screens = {StudyHistoryActivity.class, SearchedWordsHistoryActivity.class, DifficultSentencesHistoryActivity.class, WiseSayingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // With cntDays 3 and cntSentences 10 the stats text is expected to read 2 lessons and 10
        // sentences.
        prefs().edit().putInt("cntDays", 3).putInt("cntSentences", 10).commit();
        Dialog stats = open(activity, R.id.main_nav_study_stats);
        assertTrue(text(stats, R.id.dialog_study_stats_text).contains("레슨 2개, 문장 10개"));
        stats.findViewById(R.id.dialog_study_stats_show_off_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The show-off button shares a PNG image as a stream whose content Uri has the app's own
        // provider authority.
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "image/png", "com.talneza.evdtenmineng.provider"),
                Arrays.asList(share.getAction(), share.getType(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority()));

        // Back closes the app by finishing the screen with RESULT_OK.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void donationStaysUnpaidUntilAPurchaseCompletes() throws Exception {
        MainActivity activity = start();
        // Tapping the coffee option only starts a purchase; donatedBefore stays false.
        open(activity, R.id.main_nav_donation).findViewById(R.id.dlg_donation_coffee).performClick();
        pass(100);
        assertFalse(prefs().getBoolean("donatedBefore", false));

        // Calling onProductPurchased for coffee, with null as the second argument, marks the user
        // as a donor in the preferences and in the database and shows the thanks toast.
        activity.onProductPurchased("coffee", null);
        pass(100);
        assertTrue(prefs().getBoolean("donatedBefore", false));
        assertEquals(Boolean.TRUE, db("users_basic_info/" + uid + "/donatedBefore"));
        assertEquals("후원해 주셔서 정말 감사합니다! 더 좋은 앱으로 보답할게요~", ShadowToast.getTextOfLatestToast());
    }
}
