/*
 * Shows a settings dialog whose spinners read their values from the "kkumeyong" shared preferences
 * when it opens and write a value back as soon as the user picks an option; the horror-alert
 * choice is also mirrored to the signed-in user's record in Firebase Realtime Database. Two text
 * buttons close the dialog and open follow-up dialogs: one picks a daily time and schedules an
 * exact alarm for AlarmReceiver, the other confirms and then clears the passed lesson video ids
 * both locally and remotely. If the horror-alert value changed, dismissing the dialog asks
 * MainActivity to load a new lesson, which needs the context to be a MainActivity.
 */
package com.talneza.evdtenmineng.custom;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.activity.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LessonPreferencesDialog extends Dialog implements View.OnClickListener {
    private final String tag = LessonPreferencesDialog.class.getSimpleName();
    private Context context;
    private SharedPreferences pref;
    /**
     * Set by the horror spinner when the picked value differs from the stored one, and read only
     * by the dismiss listener.
     */
    private boolean horrerAlertChanged = false;

    public LessonPreferencesDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lesson_preferences);

        pref = context.getSharedPreferences("kkumeyong", Context.MODE_PRIVATE);

        TextView alarmSettingBtn = findViewById(R.id.dlg_lesson_setting_alarm_setting_button);
        TextView passedLessonResetBtn = findViewById(R.id.dlg_lesson_setting_passed_lessons_reset_button);
        Spinner dictionarySpinner = findViewById(R.id.dlg_lesson_setting_spinner_dictionary);
        Spinner sentenceSpinner = findViewById(R.id.dlg_lesson_setting_spinner_review_sentence);
        Spinner horrorSpinner = findViewById(R.id.dlg_lesson_setting_spinner_horror_alert);
        Spinner pauseSpinner = findViewById(R.id.dlg_lesson_setting_spinner_repeat_pause_time);
        Spinner soundEffectSpinner = findViewById(R.id.dlg_lesson_setting_spinner_step3_sound_effect);
        Spinner pushMessageSpinner = findViewById(R.id.dlg_lesson_setting_spinner_push_message);

        // Option order matters: each spinner stores its position in these lists, and the listeners
        // map each label back to the same index.
        List<String> dictionaryOptions = new ArrayList<>();
        dictionaryOptions.add("네이버 영한");
        dictionaryOptions.add("다음 영한");
        dictionaryOptions.add("네이버 영영");
        dictionaryOptions.add("다음 영영");

        List<String> sentenceOptions = new ArrayList<>();
        sentenceOptions.add("??");
        sentenceOptions.add("원래 문장");

        List<String> horrorOptions = new ArrayList<>();
        horrorOptions.add("NO");
        horrorOptions.add("YES");

        // The stored values 0 to 4 are positions, not seconds, so the third entry is stored as 2.
        List<String> pauseOptions = new ArrayList<>();
        pauseOptions.add("0초");
        pauseOptions.add("0.5초");
        pauseOptions.add("1초");
        pauseOptions.add("1.5초");
        pauseOptions.add("2초");

        List<String> soundEffectOptions = new ArrayList<>();
        soundEffectOptions.add("ON");
        soundEffectOptions.add("OFF");

        List<String> pushMessageOptions = new ArrayList<>();
        pushMessageOptions.add("ON");
        pushMessageOptions.add("OFF");

        ArrayAdapter dictionaryAdapter = new ArrayAdapter(context, R.layout.dialog_lesson_settings_spinner_item, dictionaryOptions);
        dictionaryAdapter.setDropDownViewResource(R.layout.dialog_lesson_settings_spinner_dropdown_item);
        ArrayAdapter sentenceAdapter = new ArrayAdapter(context, R.layout.dialog_lesson_settings_spinner_item, sentenceOptions);
        sentenceAdapter.setDropDownViewResource(R.layout.dialog_lesson_settings_spinner_dropdown_item);
        ArrayAdapter horrorAdapter = new ArrayAdapter(context, R.layout.dialog_lesson_settings_spinner_item, horrorOptions);
        horrorAdapter.setDropDownViewResource(R.layout.dialog_lesson_settings_spinner_dropdown_item);
        ArrayAdapter pauseAdapter = new ArrayAdapter(context, R.layout.dialog_lesson_settings_spinner_item, pauseOptions);
        pauseAdapter.setDropDownViewResource(R.layout.dialog_lesson_settings_spinner_dropdown_item);
        ArrayAdapter soundEffectAdapter = new ArrayAdapter(context, R.layout.dialog_lesson_settings_spinner_item, soundEffectOptions);
        soundEffectAdapter.setDropDownViewResource(R.layout.dialog_lesson_settings_spinner_dropdown_item);
        ArrayAdapter pushMessageAdapter = new ArrayAdapter(context, R.layout.dialog_lesson_settings_spinner_item, pushMessageOptions);
        pushMessageAdapter.setDropDownViewResource(R.layout.dialog_lesson_settings_spinner_dropdown_item);

        dictionarySpinner.setAdapter(dictionaryAdapter);
        sentenceSpinner.setAdapter(sentenceAdapter);
        horrorSpinner.setAdapter(horrorAdapter);
        pauseSpinner.setAdapter(pauseAdapter);
        soundEffectSpinner.setAdapter(soundEffectAdapter);
        pushMessageSpinner.setAdapter(pushMessageAdapter);

        // Defaults when nothing is saved: first dictionary, review sentence 0, horror NO, pause
        // index 1 (the second entry), and sound effect and push ON.
        dictionarySpinner.setSelection(pref.getInt("dictionary", 0));
        int reviewSentenceType = pref.getInt("review_sentence_type", 0);
        sentenceSpinner.setSelection(reviewSentenceType);
        // Booleans map to positions differently: horror keeps true at position 1 (YES), while
        // sound effect and push keep true at position 0 (ON).
        horrorSpinner.setSelection(pref.getBoolean("yesToHorrorPass", false) ? 1 : 0);
        pauseSpinner.setSelection(pref.getInt("repeatPauseTime", 1));
        soundEffectSpinner.setSelection(pref.getBoolean("step3SoundEffect", true) ? 0 : 1);
        pushMessageSpinner.setSelection(pref.getBoolean("pushMessage", true) ? 0 : 1);

        // Every listener writes through with apply(), which saves asynchronously; a label that
        // matched none of the branches would store the local variable's initial value.
        dictionarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = parent.getItemAtPosition(position).toString();
                SharedPreferences.Editor editor = pref.edit();
                // The label-to-index mapping mirrors dictionaryOptions, so the third label stores
                // 2.
                int dictionary = 0;
                if(value.equals("네이버 영한")) dictionary = 0;
                else if(value.equals("다음 영한")) dictionary = 1;
                else if(value.equals("네이버 영영")) dictionary = 2;
                else if(value.equals("다음 영영")) dictionary = 3;
                editor.putInt("dictionary", dictionary);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sentenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = parent.getItemAtPosition(position).toString();
                SharedPreferences.Editor editor = pref.edit();
                // Only the first label stores 0; any other label, currently just the second,
                // stores 1.
                editor.putInt("review_sentence_type", value.equals("??") ? 0 : 1);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        horrorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any label other than NO counts as true, so YES stores true.
                boolean value = !parent.getItemAtPosition(position).toString().equals("NO");
                // Compared against the stored value before it is overwritten; once set, the flag
                // stays true even if the user switches back.
                if(pref.getBoolean("yesToHorrorPass", false) != value) horrerAlertChanged = true;
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("yesToHorrorPass", value);
                editor.apply();

                // Sync. firebase realtime db
                DatabaseReference userBasicInfoRef = FirebaseDatabase.getInstance().getReference(
                        "users_basic_info" + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
                userBasicInfoRef.child("yesToHorrorPass").setValue(value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        pauseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = parent.getItemAtPosition(position).toString();
                SharedPreferences.Editor editor = pref.edit();

                // An initial value of 1 matches the default index used when the dialog opens.
                int repeatPauseTime = 1;
                if(value.equals("0초")) repeatPauseTime = 0;
                else if(value.equals("0.5초")) repeatPauseTime = 1;
                else if(value.equals("1초")) repeatPauseTime = 2;
                else if(value.equals("1.5초")) repeatPauseTime = 3;
                else if(value.equals("2초")) repeatPauseTime = 4;
                editor.putInt("repeatPauseTime", repeatPauseTime);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        soundEffectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ON stores true and OFF stores false, the same as in the push spinner below.
                boolean value = parent.getItemAtPosition(position).toString().equals("ON") ? true : false;
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("step3SoundEffect", value);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        pushMessageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean value = parent.getItemAtPosition(position).toString().equals("ON") ? true : false;
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("pushMessage", value);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs on every dismissal, including those started by the alarm and reset buttons.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(horrerAlertChanged) ((MainActivity)context).getOneNewLessonAndShowIt();
            }
        });

        alarmSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the settings first; the time picker then opens as a separate dialog.
                dismiss();

                final TimePickerDialog.OnTimeSetListener mTimePickerDialogListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Saves the chosen time so the picker reopens on it, with isSetPush
                        // recording that a reminder was set.
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("isSetPush", true);
                        editor.putInt("pushHour", hourOfDay);
                        editor.putInt("pushMinute", minute);
                        editor.apply();

                        // Builds the next occurrence of the chosen time: at 21:30, picking 08:00
                        // gives today 08:00, which has already passed, so one day is added to make
                        // it tomorrow 08:00; picking 22:00 stays today.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);

                        if(System.currentTimeMillis() > calendar.getTimeInMillis()) calendar.add(Calendar.DATE, 1);

                        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching
                        // pending intent for this receiver, so setting a new time replaces the
                        // previous reminder.
                        PendingIntent sender = PendingIntent.getBroadcast(context, 0,
                                alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // setExact schedules one RTC_WAKEUP firing at that wall-clock time, waking
                        // the device if it is asleep.
                        mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
                    }
                };

                // Preselects the last saved time, or midnight when none is saved; the final false
                // selects a 12-hour picker.
                int hour = pref.getInt("pushHour", 0);
                int minute = pref.getInt("pushMinute", 0);
                TimePickerDialog dialog = new TimePickerDialog(context, mTimePickerDialogListener, hour, minute, false);
                dialog.setTitle("공부 시간 알림 설정");
                dialog.setMessage("매일 공부하기에 가장 편한 시간으로 알람을 설정해 봐용 ^^" +
                        " 예를 들면, 출퇴근 시간, 식사 후 쉬는 시간, 화장실 갈 때 등등\n");
                dialog.show();
            }
        });
        
        passedLessonResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the settings first; the confirmation dialog is then built on the same
                // context.
                dismiss();
                new AlertDialog.Builder(context)
                    .setTitle("패스한 레슨 초기화")
                    .setMessage("지금까지 패스했던 레슨들을\n다시 나오게 할까요?")
                    .setIcon(R.mipmap.ic_alert)
                    .setPositiveButton("응", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                            SharedPreferences.Editor editor = pref.edit();
                            // Clears the local list and then the remote child so both copies are
                            // emptied; like the horror sync, the remote step needs a signed-in
                            // user.
                            editor.remove("passed_youtube_video_ids");
                            editor.apply();

                            DatabaseReference userBasicInfoRef = FirebaseDatabase.getInstance().getReference(
                                    "users_basic_info" + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
                            userBasicInfoRef.child("passed_youtube_video_ids").removeValue();

                            Toast.makeText(context, "OK~! 다음 신규레슨부터 다시 나올거에요!",
                                    Toast.LENGTH_LONG).show();
                        }
                    }).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // No view in onCreate registers this dialog as its click listener; each button there has
        // its own anonymous listener.
        switch(v.getId()) {
            case R.id.dlg_login_btn: {
                break;
            }
        }
    }
}
