/*
 * Turns the daily alarm broadcast into a question-of-the-day notification. It draws one random row
 * from quiz_questions, saves its id in the default shared preferences under lastQuickBytesID, and
 * then posts a notification whose tap starts SingleQuestionQuizActivity with only sectionId 1. The
 * intent carries no question id, so the saved preference is what links the notification to the
 * question the activity shows.
 */
package com.prirenix.interviewguide;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.prirenix.interviewguide.Models.Question;

/**
 * Receives the daily alarm: picks a random question, stores its id under "lastQuickBytesID" and
 * posts a notification whose tap opens that question in SingleQuestionQuizActivity.
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "daily_question";

	@Override
	public void onReceive(Context context, Intent intent) {
		Question question = new QuizDbHelper(context).getRandomQuestions("quiz_questions", 1).get(0);
		// The id is written before the notification is posted, so the activity that a tap opens
		// can read it back.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("lastQuickBytesID", question.getQuestionID()).apply();

		Intent openIntent = new Intent(context, SingleQuestionQuizActivity.class);
		openIntent.putExtra("sectionId", 1);
		// Reusing request code ALARM_TYPE_RTC with FLAG_UPDATE_CURRENT keeps a single
		// PendingIntent and refreshes its extras, rather than making a new one each day.
		PendingIntent contentIntent = PendingIntent.getActivity(context, NotificationHelper.ALARM_TYPE_RTC, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O on, and creating one again with the same id does not
		// make a duplicate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Daily question", NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle("Question of the day")
				.setContentText(Html.fromHtml(question.getQuestion()))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// The same id each day means a new question replaces yesterday's if it is still showing.
		notificationManager.notify(NotificationHelper.ALARM_TYPE_RTC, builder.build());
	}
}
