/*
 * Robolectric tests of HomeActivity against the bundled sample data. Each test builds a new
 * activity, whose onCreate selects the tracks tab and schedules the alarm. The tests then drive
 * tabs, rows, menu items and returning results through Robolectric shadows and read back rows,
 * dialogs and started intents. Counts and titles are pinned to the sample data, so changing that
 * data changes these expectations.
 */
package com.prirenix.interviewguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private HomeActivity home;

	@Before
	public void start() {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private ListView showTab(int position, int listId) {
		((TabLayout) home.findViewById(R.id.tabs)).getTabAt(position).select();
		ShadowLooper.idleMainLooper();
		return home.findViewById(listId);
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row, so this does not depend on what
		// the ListView has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps a row and returns the dialog it opened. */
	private static ShadowAlertDialog tap(ListView list, int position) {
		// performItemClick calls the list's item click listener with the row, its position and an
		// id equal to the position.
		list.performItemClick(row(list, position), position, position);
		// getLatestDialog returns the most recent dialog, which is the one the tap opened.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog);
	}

	@Test
	public void tracksTabListsTracksAndTapStartsTheQuiz() {
		// No tab is selected here, because onCreate already shows the tracks tab.
		ListView tracks = home.findViewById(R.id.genericListView);
		// The sample data has three tracks; the second has no attempts, so its score and status
		// read N/A.
		assertEquals(3, tracks.getAdapter().getCount());
		View second = row(tracks, 1);
		assertEquals("SQL", text(second, R.id.itemTitle));
		assertEquals("High Score: N/A", text(second, R.id.testHighScore));
		assertEquals("Total Attempts: 0", text(second, R.id.testAttempts));
		assertEquals("STATUS: N/A", text(second, R.id.testStatus));

		tracks.performItemClick(second, 1, 1);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(QuizActivity.class.getName(), started.getComponent().getClassName());
		// Tapping row 1 starts track 2 in section 1.
		assertEquals(2, started.getIntExtra("testId", -1));
		assertEquals(1, started.getIntExtra("sectionId", -1));
	}

	@Test
	public void afterAQuizTheTracksTabShowsNewAttemptsAndHighScore() {
		ListView tracks = home.findViewById(R.id.genericListView);
		tracks.performItemClick(row(tracks, 0), 0, 0);
		Intent started = shadowOf(home).getNextStartedActivity();
		// Writes a score of 9.0 for track 1 straight to the database, as a finished quiz would,
		// before the result comes back.
		new QuizDbHelper(home).updateTestStats(9.0, 1);

		// receiveResult reaches onActivityResult with REQUEST_QUIZ, which reloads the tracks and
		// repopulates the showing HomeTab1.
		shadowOf(home).receiveResult(started, Activity.RESULT_OK, new Intent());
		// The list is looked up again because repopulating may have swapped its adapter.
		View first = row((ListView) home.findViewById(R.id.genericListView), 0);
		assertEquals("High Score: 9.0", text(first, R.id.testHighScore));
		assertEquals("Total Attempts: 1", text(first, R.id.testAttempts));
		assertEquals("STATUS: PASS", text(first, R.id.testStatus));
		assertEquals(60, ((android.widget.ProgressBar) first.findViewById(R.id.progressBar)).getProgress());
	}

	@Test
	public void topicsTabTapShowsTheTrackExplanation() {
		// Tab 1 is the topics tab, whose list is formulaList.
		ListView topics = showTab(1, R.id.formulaList);
		assertEquals("Data Structures", text(row(topics, 2), R.id.itemTitle));

		// Tapping the topic row opens showFormulaDetails' dialog, titled with the row's topic.
		ShadowAlertDialog dialog = tap(topics, 2);
		assertEquals("Data Structures", dialog.getTitle().toString());
		assertTrue(dialog.getMessage().toString().startsWith("Big O: array lookup O(1)"));
	}

	@Test
	public void tipsTabShowsTheChosenTopicAndTapShowsTheArticle() {
		ListView tips = showTab(2, R.id.tipsList);
		// currentTopic starts at 2, and that topic has two articles.
		assertEquals(2, tips.getAdapter().getCount());
		assertEquals("Research the company", text(row(tips, 0), R.id.itemTitle));
		assertTrue(tap(tips, 1).getMessage().toString().startsWith("Back each claim"));

		// menu: Resume Tips, then Networking (solved questions of topic 5)
		shadowOf(home).clickMenuItem(3);
		// clickMenuItem calls onOptionsItemSelected, which sets currentTopic and reselects the
		// already-selected tips tab; the reselect listener then builds a new tips fragment, which
		// idling lets settle.
		ShadowLooper.idleMainLooper();
		tips = home.findViewById(R.id.tipsList);
		assertEquals("Keep it to one page", text(row(tips, 0), R.id.itemTitle));

		shadowOf(home).clickMenuItem(8);
		ShadowLooper.idleMainLooper();
		tips = home.findViewById(R.id.tipsList);
		// The list under item id 8 holds a single solved question.
		assertEquals(1, tips.getAdapter().getCount());
		assertEquals("What is the difference between TCP and UDP?", text(row(tips, 0), R.id.itemTitle));
	}

	@Test
	public void solvedTabListsSolvedQuestionsAndTapShowsTheAnswer() {
		ListView solved = showTab(3, R.id.solvedList);
		// The sample data has six solved questions, and each dialog is titled with the question
		// and holds its answer.
		assertEquals(6, solved.getAdapter().getCount());
		ShadowAlertDialog dialog = tap(solved, 2);
		assertEquals("What is an index in a database?", dialog.getTitle().toString());
		assertTrue(dialog.getMessage().toString().contains("without scanning the whole table"));
	}

	@Test
	public void bookmarksMenuOpensTheBookmarkedQuiz() {
		// Item id 1 is MENU_BOOKMARKS.
		shadowOf(home).clickMenuItem(1);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(QuizBookmarkedActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("sectionId", -1));
		// testId 0 is passed along unchanged.
		assertEquals(0, started.getIntExtra("testId", -1));
	}

	@Test
	public void startingSchedulesTheDailyQuestionAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(android.content.Context.ALARM_SERVICE));
		// The only alarm is the one onCreate scheduled: type RTC, repeating daily, firing
		// AlarmReceiver.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
	}
}
