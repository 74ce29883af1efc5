/*
 * Builds and posts the daily study notification when an alarm broadcast arrives, then schedules
 * the next delivery. onReceive reads the last study time, the study-day count and the push
 * settings from the shared preferences file, and works out how many calendar days have passed
 * since the last study. At exactly 7, 30, 90, 180 or 360 days it picks an absence message;
 * otherwise it picks a rotating encouraging message, and each branch advances its own stored
 * counter. The notification opens SplashActivity when tapped and is shown only when isSetPush and
 * pushMessage are both true. When isSetPush is true it re-arms an exact alarm for the stored hour
 * and minute on the next day, so each delivery keeps the daily chain going.
 */
package com.talneza.evdtenmineng.custom;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.activity.SplashActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AlarmReceiver extends BroadcastReceiver {
    private String tag = "AlarmReceiver";
    /**
     * The builder and the channel created on Oreo and later both use this id, so the two must stay
     * equal.
     */
    private String channelId = "dailyStudyNotify";


    @Override
    public void onReceive(Context context, Intent intent) {
        // 노티피케이션 클릭시 SplashActivity로 전환하도록.. 설정
        Intent targetIntent = new Intent(context, SplashActivity.class);
        // The back stack starts with the parent declared for SplashActivity, so Back from the
        // opened screen goes to that parent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(targetIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing pending intent and replaces
        // its extras instead of creating another one.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        Resources res = context.getResources();
        builder.setColor(res.getColor(R.color.colorAccent));

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        //// 학습을 하는 날로부터(저장하고 푼날) 경과한 날수
        long lastStudiedTime;
        int cntDays = 1;
        SharedPreferences prefs = context.getSharedPreferences("kkumeyong", Context.MODE_PRIVATE);
        boolean isSetPush = prefs.getBoolean("isSetPush", false);
        cntDays = prefs.getInt("cntDays", 1);
        // A stored value of 0 means no study has been recorded; it is treated as zero days passed,
        // which selects the encouraging-message branch.
        lastStudiedTime = prefs.getLong("lastStudiedTime", 0);

        // 공부를 풀어본 적이 있는 경우
        int daysPassedSinceLastStudy = 0;
        if (lastStudiedTime != 0) {
            // 오늘 날짜 (자정 기준)
            Calendar today = Calendar.getInstance();
            today.setTime(new Date(System.currentTimeMillis()));
            // Both times are cut back to local midnight so the difference counts calendar days: a
            // study at 23:50 and an alarm at 00:10 the next morning give 1, not 0.
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            // 마지막 학습 날짜 (자정 기준)
            Calendar preStudiedDate = Calendar.getInstance();
            preStudiedDate.setTime(new Date(lastStudiedTime));
            preStudiedDate.set(Calendar.HOUR_OF_DAY, 0);
            preStudiedDate.set(Calendar.MINUTE, 0);
            preStudiedDate.set(Calendar.SECOND, 0);
            preStudiedDate.set(Calendar.MILLISECOND, 0);
            // 오늘 날짜 – 마지막 학습 날짜 = 경과한 "일수"
            long diff = today.getTimeInMillis() - preStudiedDate.getTimeInMillis();
            // convert truncates toward zero; a diff of 604,800,000 ms gives 7, and a span a little
            // short of a whole number of days rounds down.
            daysPassedSinceLastStudy = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } else {
            daysPassedSinceLastStudy = 0;
        }

        // 메시지..
        String title = "";
        String message = "";

        /// 오래 학습을 안한 사람들을 위한 유쾌한 Push Alarm
        if (daysPassedSinceLastStudy == 7 || daysPassedSinceLastStudy == 30 || daysPassedSinceLastStudy == 90 || daysPassedSinceLastStudy == 180 || daysPassedSinceLastStudy == 360) {
            // Only these exact day counts match, so a delivery that does not run on that day means
            // no absence message for that milestone. This counter is read before it is
            // incremented, so the first absence message uses index 0.
            int idx = prefs.getInt("numOfSendHumorousMsgAboutAbsence", 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("numOfSendHumorousMsgAboutAbsence", idx + 1);
            edit.apply();

            // 최근에 공부 안한 사람들을 위한 유쾌한 메시지들
            String[] humorousMsgArray = res.getStringArray(R.array.absence_humorous_msgs);
            // Wraps the ever-growing counter into the array: a counter of 5 with 4 messages picks
            // index 1.
            idx %= humorousMsgArray.length; // 순서 변화 시킬려고

            // 실제 Data 설정
            message = humorousMsgArray[idx];
            // Only the title depends on the day count, and the outer condition already limits it
            // to the five listed cases.
            switch (daysPassedSinceLastStudy) {
                case 7:
                    title = "[학습 알람] 학습 안 한 지 일주일 됐어요 ㅠㅠ";
                    break;
                case 30:
                    title = "[학습 알람] 마지막 학습이 한달 전이에요 ㅠㅠ";
                    break;
                case 90:
                    title = "[학습 알람] 앱을 안 킨 지 석달 됐어요 ㅠㅠ";
                    break;
                case 180:
                    title = "[학습 알람] 벌써 반년이 지났네요 ㅠㅠ";
                    break;
                case 360:
                    title = "[학습 알람] 시간 참 빠르네요. 딱 일년 됐어요 ^^";
                    break;
                default:
                    break;
            }
        }
        // 일반적인 Push Alarm
        else {
            // 격려 메시지들
            String[] notificationMsgArray = res.getStringArray(R.array.encouraging_words);
            // Unlike the absence branch, this counter is pre-incremented, so the first encouraging
            // message uses index 1.
            int idx = prefs.getInt("numOfSendMsg", 0);
            idx++;
            // 누적 학습일수보다 2 이상 뒤처지면 학습일수 - 1 로 맞춤
            if (cntDays - idx >= 2) {
                // Catches up with the study-day count: with cntDays 10 and a stored 3, idx becomes
                // 4, 10 - 4 = 6 is at least 2, so idx becomes 9 and is saved.
                idx = cntDays - 1;
            }

            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("numOfSendMsg", idx);
            edit.apply();

            idx %= notificationMsgArray.length;
            // 실제 Data 설정
            title = "[학습 알림] " + notificationMsgArray[idx].substring(notificationMsgArray[idx].indexOf('\n') + 1);
            message = notificationMsgArray[idx].substring(notificationMsgArray[idx].indexOf('\n') + 1) + "\n" + notificationMsgArray[idx].substring(0, notificationMsgArray[idx].indexOf('\n'));
        }

        Notification notification = builder.setContentTitle(title)
                .setContentText(message)
                .setTicker(message)
                .setSound(soundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(getNotificationIcon())
                .setChannelId(channelId)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android Oreo 이상부터 notification_channel 설정을 해줘야 함.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, "꾸매영 매일!", importance);
            // Calling this on every delivery does not change the importance of a channel that
            // already exists with this id.
            nm.createNotificationChannel(mChannel);
        }

        // pushMessage defaults to true, so only an explicit false suppresses the notification;
        // isSetPush defaults to false, so nothing is shown until that flag has been saved.
        boolean isMsgNotiOn = prefs.getBoolean("pushMessage", true);
        if (isMsgNotiOn && isSetPush) {
            // The fixed id 0 makes each new notification replace the previous one instead of
            // stacking.
            nm.notify(0, notification);
        }

        // daily Alarm Setting
        if (isSetPush) {
            int pushHour = prefs.getInt("pushHour", 0);
            int pushMinute = prefs.getInt("pushMinute", 0);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, pushHour);
            calendar.set(Calendar.MINUTE, pushMinute);
            calendar.set(Calendar.SECOND, 0);
            // The time is set on today's date and then moved one day ahead, so the next alarm is
            // tomorrow at pushHour:pushMinute whenever this delivery ran; milliseconds keep the
            // current value.
            calendar.add(Calendar.DATE, 1); // next day !

            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending intent for this
            // receiver, so at most one daily alarm stays armed.
            PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent
                    .FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingAlarmIntent);
        }
    }

    public static int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // Lollipop and later get the ic_notification mipmap; older versions get the round launcher
        // icon.
        return useWhiteIcon ? R.mipmap.ic_notification : R.mipmap.ic_launcher_round;
    }
}
