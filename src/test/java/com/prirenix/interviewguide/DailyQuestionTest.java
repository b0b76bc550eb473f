/*
 * Robolectric tests of the daily question from alarm to answer. Setup starts HomeActivity, which
 * schedules the alarm, then fires that alarm's PendingIntent by hand and idles the main looper so
 * AlarmReceiver runs. The tests check that the notification text matches the question saved in
 * preferences. They then follow the tap into SingleQuestionQuizActivity through recreation, the
 * formula page, grading, the explanation and Finish, and last check that
 * NotificationReceiverActivity inflates its layout.
 */
package com.prirenix.interviewguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.prirenix.interviewguide.Models.Question;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DailyQuestionTest {
	private Application app;
	private NotificationManager notifications;

	@Before
	public void startAppAndFireTheAlarm() throws Exception {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildActivity(HomeActivity.class).setup();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// send() only queues the broadcast; idling the looper delivers it, so the notification
		// exists once setup returns.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
	}

	private Notification posted() {
		// Returns null when nothing is posted under ALARM_TYPE_RTC, which the second test uses to
		// see that the notification was cleared.
		return shadowOf(notifications).getNotification(NotificationHelper.ALARM_TYPE_RTC);
	}

	@Test
	public void theAlarmPostsTheStoredQuestion() {
		Notification notification = posted();
		assertNotNull(notification);
		int storedId = PreferenceManager.getDefaultSharedPreferences(app).getInt("lastQuickBytesID", -1);
		Question stored = new QuizDbHelper(app).getSpecificQuestions("quiz_questions", storedId).get(0);
		// The raw question string is compared with the text Html.fromHtml produced, so this passes
		// only for questions whose text fromHtml leaves unchanged.
		assertEquals(stored.getQuestion(), shadowOf(notification).getContentText().toString());
	}

	@Test
	public void tapOpensThatQuestionWhichGradesExplainsAndReturnsHome() {
		// This is the exact intent a tap would deliver, and the activity is started with it.
		Intent tap = shadowOf(posted().contentIntent).getSavedIntent();
		assertEquals(1, tap.getIntExtra("sectionId", -1));
		ActivityController<SingleQuestionQuizActivity> controller = Robolectric.buildActivity(SingleQuestionQuizActivity.class, tap).setup();
		ShadowLooper.idleMainLooper();
		// Opening the activity cancels the notification, so the lookup by id now finds nothing.
		assertNull(posted());

		QuizScreen screen = new QuizScreen(controller.get());
		int storedId = PreferenceManager.getDefaultSharedPreferences(app).getInt("lastQuickBytesID", -1);
		Question question = screen.stored();
		// The activity shows the question whose id the receiver saved.
		assertEquals(storedId, question.getQuestionID());

		// recreated, the question is drawn again and its track's formula opens
		controller.recreate();
		// recreate() leaves a new instance in the controller, so the views and QuizScreen must be
		// taken again.
		SingleQuestionQuizActivity single = controller.get();
		screen = new QuizScreen(single);
		assertEquals(question.getQuestion(), screen.page(R.id.webView_Question));
		screen.click(R.id.showFormula);
		// The page ends with the formula because the quiz puts a heading before it.
		assertTrue(screen.page(R.id.webView_explanation).endsWith(new QuizDbHelper(app).getTestById(question.getTestId()).getFormulaDetails()));
		// The back key closes the formula page and returns to the question.
		single.onBackPressed();

		screen.answer(screen.rightOption());
		assertEquals("Score: 1", screen.text(R.id.text_view_score));
		assertEquals(QuizScreen.GREEN, screen.background(QuizScreen.OPTION_BUTTONS[screen.rightOption() - 1]));
		screen.click(R.id.showExplanationButton);
		assertEquals(question.getExplanation(), screen.page(R.id.webView_explanation));
		single.onBackPressed();

		// With a single question, the confirm button reads Finish once it is answered; pressing it
		// finishes the activity and starts HomeActivity.
		assertEquals("Finish", screen.text(R.id.button_confirm_next));
		screen.click(R.id.button_confirm_next);
		assertTrue(single.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(single).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notificationReceiverActivityOpensWithItsLayout() {
		// Only checks that the layout holding formulaList is inflated.
		NotificationReceiverActivity activity = Robolectric.buildActivity(NotificationReceiverActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.formulaList));
	}
}
