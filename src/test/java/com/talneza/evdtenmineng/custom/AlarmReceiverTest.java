/*
 * Tests AlarmReceiver by calling `onReceive` directly and reading the posted notification and the
 * next scheduled alarm through Robolectric shadows. `ring` sets `lastStudiedTime` some calendar
 * days back, fires the receiver and returns the first posted notification, or null. The daily
 * message comes from encouraging_words at index `cntDays` - 1, while absences of exactly 7, 30,
 * 90, 180 and 360 days get their own titles. Each ring also schedules the next day's wakeup alarm
 * at `pushHour`:`pushMinute` that fires AlarmReceiver again.
 */
package com.talneza.evdtenmineng.custom;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talneza.evdtenmineng.AppTestBase;
import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmReceiverTest extends AppTestBase {

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm goes off with the last lesson (lastStudiedTime, as VideoActivity stores it) done days calendar days ago. */
    private static Notification ring(int studiedDaysAgo) {
        Calendar studied = Calendar.getInstance();
        // Subtracting calendar days keeps the current time of day, so the gap is whole days.
        studied.add(Calendar.DATE, -studiedDaysAgo);
        prefs().edit().putLong("lastStudiedTime", studied.getTimeInMillis()).commit();
        new AlarmReceiver().onReceive(context(), new Intent(context(), AlarmReceiver.class));
        List<Notification> posted = notifications().getAllNotifications();
        // Null when the receiver posted nothing.
        return posted.isEmpty() ? null : posted.get(0);
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void postsTheDaysWordsOpeningSplashAndSetsTomorrowsAlarm() throws Exception {
        // the alarm time set in LessonPreferencesDialog, on the 4th study day
        prefs().edit().putBoolean("isSetPush", true).putInt("pushHour", 7).putInt("pushMinute", 30).putInt("cntDays", 4).commit();
        Notification notification = ring(1);
        // `cntDays` 4 selects index 3; the saying's two lines are split so the title uses the
        // second and the text puts the second before the first.
        String[] words = context().getResources().getStringArray(R.array.encouraging_words)[3].split("\n");
        assertEquals("[학습 알림] " + words[1], title(notification));
        assertEquals(words[1] + "\n" + words[0], text(notification));
        assertEquals(3, prefs().getInt("numOfSendMsg", 0));

        // Sending the content intent opens SplashActivity.
        notification.contentIntent.send();
        Intent opened = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());

        ShadowAlarmManager.ScheduledAlarm next = alarms().getNextScheduledAlarm();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 7);
        tomorrow.set(Calendar.MINUTE, 30);
        // Milliseconds are left as they are, so the trigger times are compared in whole seconds
        // below.
        tomorrow.set(Calendar.SECOND, 0);
        assertEquals(AlarmManager.RTC_WAKEUP, next.getType());
        assertEquals(tomorrow.getTimeInMillis() / 1000, next.getTriggerAtMs() / 1000);
        // The alarm's operation is a broadcast back to AlarmReceiver, so the daily chain
        // continues.
        Intent again = shadowOf(next.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), again.getComponent().getClassName());
        assertTrue(shadowOf(next.operation).isBroadcastIntent());
    }

    @Test
    public void pushMessagesOffPostsNothingButKeepsTheDailyAlarm() throws Exception {
        // `pushMessage` false suppresses the notification but not the rescheduling.
        prefs().edit().putBoolean("isSetPush", true).putBoolean("pushMessage", false).commit();
        assertNull(ring(1));
        assertTrue(alarms().getNextScheduledAlarm() != null);
    }

    @Test
    public void absenceMessagesComeExactlyAfter7_30_90_180And360Days() throws Exception {
        prefs().edit().putBoolean("isSetPush", true).putInt("cntDays", 4).commit();
        String[] humorous = context().getResources().getStringArray(R.array.absence_humorous_msgs);
        Object[][] cases = {{7, "[학습 알람] 학습 안 한 지 일주일 됐어요 ㅠㅠ"}, {30, "[학습 알람] 마지막 학습이 한달 전이에요 ㅠㅠ"},
                {90, "[학습 알람] 앱을 안 킨 지 석달 됐어요 ㅠㅠ"}, {180, "[학습 알람] 벌써 반년이 지났네요 ㅠㅠ"},
                {360, "[학습 알람] 시간 참 빠르네요. 딱 일년 됐어요 ^^"}};
        for (int i = 0; i < cases.length; i++) {
            int days = (Integer) cases[i][0];
            Notification absent = ring(days);
            assertEquals(days + " days", cases[i][1], title(absent));
            // The humorous text is picked by case order, wrapping around if the array is shorter
            // than the five cases.
            assertEquals(humorous[i % humorous.length], text(absent));
            // One day before and after each count gives the ordinary daily title, so only the
            // exact counts trigger an absence message.
            for (int neighbour : new int[]{days - 1, days + 1}) {
                assertTrue(neighbour + " days", title(ring(neighbour)).startsWith("[학습 알림] "));
            }
        }
        // Five absence messages were sent; the neighbouring days add nothing to this counter.
        assertEquals(cases.length, prefs().getInt("numOfSendHumorousMsgAboutAbsence", 0));
    }
}
