package com.prirenix.interviewguide;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the daily question. AlarmReceiver posts it under the id ALARM_TYPE_RTC, and
 * SingleQuestionQuizActivity clears it when opened.
 */
public class NotificationHelper {
	public static final int ALARM_TYPE_RTC = 100;

	/**
	 * Repeats once a day, the first time a day from now. Scheduling again replaces the alarm, since
	 * the PendingIntent is the same.
	 */
	public static void scheduleDailyNotification(Context context) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ALARM_TYPE_RTC, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, alarmIntent);
	}
}
