/*
 * Runs the bookmarked-questions quiz end to end under Robolectric, opening it with the intent the
 * home menu sends rather than a hand-made one. Each test first sets bookmark flags through
 * QuizDbHelper, then reads and taps the screen through QuizScreen. One test plays two bookmarked
 * questions across a recreate and checks that no track's stats move. The other clears every
 * bookmark and expects the results panel at once, before and after a recreate.
 */
package com.prirenix.interviewguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prirenix.interviewguide.Models.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QuizBookmarkedActivityTest {

	/** Opens the bookmarked quiz as the home menu does. */
	private static ActivityController<QuizBookmarkedActivity> open() {
		// Home is set up fully so its menu exists. Clicking item 1 makes it record the quiz
		// intent, and building the quiz with that intent gives it the same extras the app would
		// pass.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(1);
		Intent started = shadowOf(home).getNextStartedActivity();
		ActivityController<QuizBookmarkedActivity> controller = Robolectric.buildActivity(QuizBookmarkedActivity.class, started).setup();
		// Runs the work queued on the main looper, so the first question is drawn before any
		// assertion reads it.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	@Test
	public void quizRunsOverTheBookmarkedQuestions() {
		QuizDbHelper helper = new QuizDbHelper(RuntimeEnvironment.getApplication());
		// The first question of track 2, with the third argument capping the count at one. With
		// the one seeded bookmark this makes two, hence "Question: 1/2".
		Question sql = helper.getQuestions("quiz_questions", 2, 1).get(0);
		helper.updateBookmark(sql.getQuestionID(), 1);

		ActivityController<QuizBookmarkedActivity> controller = open();
		QuizScreen screen = new QuizScreen(controller.get());
		assertEquals("Question: 1/2", screen.text(R.id.text_view_question_count));
		assertTrue(screen.visible(R.id.addedToBookmark));
		// The stored question is found by its text, because options may be shown in a rotated
		// order.
		Question shown = screen.stored();
		screen.answer(screen.rightOption());
		assertEquals("Score: 1", screen.text(R.id.text_view_score));

		// recreated, the screen is drawn again, and the formula panel shows the question's own track
		controller.recreate();
		QuizBookmarkedActivity quiz = controller.get();
		screen = new QuizScreen(quiz);
		assertEquals(shown.getQuestion(), screen.page(R.id.webView_Question));
		assertEquals("Question: 1/2", screen.text(R.id.text_view_question_count));
		assertEquals("Score: 1", screen.text(R.id.text_view_score));
		assertTrue(screen.visible(R.id.addedToBookmark));
		screen.click(R.id.showFormula);
		// Only the tail is compared, since the panel's page may carry content before the track's
		// formula text.
		assertTrue(screen.page(R.id.webView_explanation).endsWith(helper.getTestById(shown.getTestId()).getFormulaDetails()));
		quiz.onBackPressed();

		// Moves on to question 2 of 2; after it is answered the button reads Finish, and its click
		// gives one correct and one wrong.
		screen.click(R.id.button_confirm_next);
		screen.answer(screen.wrongOption());
		assertEquals("Finish", screen.text(R.id.button_confirm_next));
		screen.click(R.id.button_confirm_next);

		assertTrue(screen.visible(R.id.resultsWrapper));
		assertEquals("Correct: 1", screen.text(R.id.correctAnsCount));
		assertEquals("Wrong: 1", screen.text(R.id.wrongAnsCount));
		// testId 0 is no track: no track's stats change
		for (com.prirenix.interviewguide.Models.Test track : helper.getAllTests()) {
			// Attempts is the counter updateTestStats raises, so zero on every track means no
			// update reached a real track.
			assertEquals(0, track.getAttempts());
		}
	}

	@Test
	public void withNoBookmarksItGoesStraightToTheResults() {
		QuizDbHelper helper = new QuizDbHelper(RuntimeEnvironment.getApplication());
		// Clears every bookmark, the seeded one included, so the quiz starts with an empty list.
		for (Question question : helper.getBookmarkedQuestions("quiz_questions")) {
			helper.updateBookmark(question.getQuestionID(), 0);
		}

		ActivityController<QuizBookmarkedActivity> controller = open();
		QuizScreen screen = new QuizScreen(controller.get());
		assertTrue(screen.visible(R.id.resultsWrapper));
		assertFalse(screen.visible(R.id.testWrapper));
		assertEquals("Correct: 0", screen.text(R.id.correctAnsCount));
		assertEquals("Skipped: 0", screen.text(R.id.skippedAnsCount));

		// recreated, the results come back
		controller.recreate();
		screen = new QuizScreen(controller.get());
		assertTrue(screen.visible(R.id.resultsWrapper));
		assertEquals("Correct: 0", screen.text(R.id.correctAnsCount));
	}
}
