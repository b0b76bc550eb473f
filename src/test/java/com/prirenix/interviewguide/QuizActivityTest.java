/*
 * Robolectric tests of QuizActivity on track 1 of the sample data, which has ten questions. Each
 * test starts the quiz with sectionId 1 and testId 1 and wraps it in QuizScreen for clicks,
 * answers and reading views. The tests cover grading colours, explanation and formula pages, the
 * rough-work canvas, moving between questions, bookmarks, sharing, the countdown, results and
 * saved track stats, and state kept through rotation and recreation. Time moves only when a test
 * idles the shadow main looper for a set duration.
 */
package com.prirenix.interviewguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.prirenix.interviewguide.Models.Question;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {
	/**
	 * The controller is kept so tests can rotate or recreate, after which quiz and screen must be
	 * taken again.
	 */
	private ActivityController<QuizActivity> controller;
	private QuizActivity quiz;
	private QuizScreen screen;

	@Before
	public void startTrackOne() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class);
		intent.putExtra("sectionId", 1);
		intent.putExtra("testId", 1);
		controller = Robolectric.buildActivity(QuizActivity.class, intent).setup();
		quiz = controller.get();
		screen = new QuizScreen(quiz);
		// Idling lets the countdown's first tick land, which the 00:30 check relies on.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Ten rounds of a right answer then confirm; the tenth confirm ends the quiz and shows the
	 * results.
	 */
	private void finishWithAllRight() {
		for (int i = 0; i < 10; i++) {
			screen.answer(screen.rightOption());
			screen.click(R.id.button_confirm_next);
		}
	}

	@Test
	public void showsTheTracksQuestionsWithCounterAndTimer() {
		assertEquals("Track: 1", screen.text(R.id.text_view_test_id));
		assertEquals("Question: 1/10", screen.text(R.id.text_view_question_count));
		// 31 s from the start; the first tick lands a few ms after it
		assertEquals("00:30", screen.text(R.id.text_view_countdown));
		assertEquals(1, screen.stored().getTestId());
		// At the start, the explanation, canvas and results panels are all hidden.
		assertFalse(screen.visible(R.id.explanationsWrap) || screen.visible(R.id.canvasWrapFrame) || screen.visible(R.id.resultsWrapper));

		Set<String> seen = new HashSet<>();
		for (int i = 0; i < 10; i++) {
			seen.add(screen.page(R.id.webView_Question));
			screen.click(R.id.button_next);
		}
		// Ten different pages over ten next-clicks shows that each question in the track appears
		// once, in turn.
		assertEquals(10, seen.size());
	}

	@Test
	public void confirmGradesTheChosenOption() {
		screen.click(R.id.button_confirm_next);
		// Confirming with nothing chosen only shows a toast and grades nothing.
		assertEquals("Please select an answer", ShadowToast.getTextOfLatestToast());

		int right = screen.rightOption();
		screen.answer(right);
		assertEquals("Score: 1", screen.text(R.id.text_view_score));
		assertEquals(QuizScreen.GREEN, screen.background(QuizScreen.OPTION_BUTTONS[right - 1]));
		assertEquals("Continue", screen.text(R.id.button_confirm_next));

		screen.click(R.id.button_confirm_next);
		assertEquals("Question: 2/10", screen.text(R.id.text_view_question_count));
		int wrong = screen.wrongOption();
		screen.answer(wrong);
		assertEquals("Score: 1", screen.text(R.id.text_view_score));
		// A wrong answer leaves the score at 1 and turns the chosen option red, while the right
		// option still turns green, so both are visible.
		assertEquals(QuizScreen.RED, screen.background(QuizScreen.OPTION_BUTTONS[wrong - 1]));
		assertEquals(QuizScreen.GREEN, screen.background(QuizScreen.OPTION_BUTTONS[screen.rightOption() - 1]));
	}

	@Test
	public void explanationAndFormulaShowAndBackReturnsToTheQuestion() {
		screen.click(R.id.showExplanationButton);
		// The explanation is refused until the question is answered, and its panel stays hidden.
		assertEquals("Please select your answer first", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.visible(R.id.explanationsWrap));

		Question question = screen.stored();
		screen.answer(screen.rightOption());
		screen.click(R.id.showExplanationButton);
		// The explanation panel replaces the quiz panel and shows the question again above the
		// explanation.
		assertTrue(screen.visible(R.id.explanationsWrap));
		assertFalse(screen.visible(R.id.testWrapper));
		assertEquals(question.getExplanation(), screen.page(R.id.webView_explanation));
		assertEquals(question.getQuestion(), screen.page(R.id.webView_explanationQuestion));
		screen.click(R.id.backToQuestion);
		assertTrue(screen.visible(R.id.testWrapper));
		assertFalse(screen.visible(R.id.explanationsWrap));

		screen.click(R.id.showFormula);
		String formula = new QuizDbHelper(quiz).getTestById(1).getFormulaDetails();
		// The formula page reuses the explanation WebView: a fixed heading followed by the track's
		// formula text, with nothing in between.
		assertEquals("<font color=#606bff size=3>Formula </font>" + formula, screen.page(R.id.webView_explanation));
		quiz.onBackPressed();
		// The back key closes the formula page just as backToQuestion closes the explanation.
		assertTrue(screen.visible(R.id.testWrapper));
		assertFalse(screen.visible(R.id.explanationsWrap));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void roughWorkDrawsStrokesClearWipesThemAndCloseHides() {
		screen.click(R.id.showRoughWork);
		assertTrue(screen.visible(R.id.canvasWrapFrame));
		// The drawing view is the first child of canvasWrap; it is measured and laid out at 200 by
		// 200 by hand because no layout pass runs here.
		View canvas = ((ViewGroup) quiz.findViewById(R.id.canvasWrap)).getChildAt(0);
		canvas.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		canvas.layout(0, 0, 200, 200);

		long now = SystemClock.uptimeMillis();
		// A horizontal stroke from (20, 100) to (180, 100) crosses (100, 100), which must then be
		// black.
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 100, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 180, 100, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 180, 100, 0));
		assertEquals(Color.BLACK, pixel(canvas, 100, 100));

		screen.click(R.id.clearCanvas);
		// After clearing, nothing is drawn at (100, 100), so the fresh bitmap keeps its
		// transparent pixel.
		assertEquals(Color.TRANSPARENT, pixel(canvas, 100, 100));

		screen.click(R.id.closeCanvas);
		assertFalse(screen.visible(R.id.canvasWrapFrame));
	}

	private static int pixel(View view, int x, int y) {
		// Draws the view into a new transparent ARGB bitmap of the view's size and reads back one
		// pixel.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	@Test
	public void prevAndNextMoveAndAnAnsweredQuestionShowsItsResultAgain() {
		String first = screen.page(R.id.webView_Question);
		int right = screen.rightOption();
		screen.answer(right);
		// Next moves on even though the answer was never confirmed with button_confirm_next.
		screen.click(R.id.button_next);
		assertEquals("Question: 2/10", screen.text(R.id.text_view_question_count));
		assertNotEquals(first, screen.page(R.id.webView_Question));

		screen.click(R.id.button_prev);
		assertEquals("Question: 1/10", screen.text(R.id.text_view_question_count));
		assertEquals(first, screen.page(R.id.webView_Question));
		// the option pages finish loading
		WebView lastOption = quiz.findViewById(R.id.webView_opt4);
		// The checked button, green colour and Continue label are asserted only after the last
		// option page reports it has finished loading.
		shadowOf(lastOption).getWebViewClient().onPageFinished(lastOption, null);
		assertTrue(((RadioButton) quiz.findViewById(QuizScreen.OPTION_BUTTONS[right - 1])).isChecked());
		assertEquals(QuizScreen.GREEN, screen.background(QuizScreen.OPTION_BUTTONS[right - 1]));
		assertEquals("Continue", screen.text(R.id.button_confirm_next));

		// Prev on the first question stays on question 1.
		screen.click(R.id.button_prev);
		assertEquals("Question: 1/10", screen.text(R.id.text_view_question_count));
	}

	@Test
	public void bookmarkAndUnbookmarkSwapTheButtonsAndPersist() {
		Question question = screen.stored();
		// The first question may come already bookmarked, so it is unmarked first and both paths
		// start from the same state.
		boolean seededMark = question.isBookmarked == 1;
		if (seededMark) {
			screen.click(R.id.addedToBookmark);
		}
		assertTrue(screen.visible(R.id.addToBookmark));
		assertFalse(screen.visible(R.id.addedToBookmark));

		screen.click(R.id.addToBookmark);
		assertFalse(screen.visible(R.id.addToBookmark));
		assertTrue(screen.visible(R.id.addedToBookmark));
		// stored() reads the question back, so the flag has reached the stored copy, not just the
		// buttons.
		assertEquals(1, screen.stored().isBookmarked);

		screen.click(R.id.addedToBookmark);
		assertTrue(screen.visible(R.id.addToBookmark));
		assertEquals(0, screen.stored().isBookmarked);
	}

	@Test
	public void shareQuestionAndShareAppStartAChooser() {
		String question = screen.page(R.id.webView_Question);
		screen.click(R.id.shareQuestion);
		String shared = sharedText();
		assertTrue(shared.contains(question));
		// The shared text holds the question page and labelled options, including the fourth as
		// "Opt D. ".
		assertTrue(shared.contains("Opt D. "));

		// Quitting opens the results, where shareButton shares the app itself.
		screen.quit();
		screen.click(R.id.shareButton);
		assertTrue(sharedText().contains("Check this App, Interview Guide"));
	}

	private String sharedText() {
		// Both shares start an ACTION_CHOOSER that wraps an ACTION_SEND whose text is in
		// EXTRA_TEXT.
		Intent chooser = shadowOf(quiz).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void countdownFallsTurnsRedAndSkipsAtZero() {
		TextView countdown = quiz.findViewById(R.id.text_view_countdown);
		int normalColour = countdown.getCurrentTextColor();
		shadowOf(quiz.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// From 00:30, 11 seconds brings the countdown to 30 − 11 = 19, still in the normal colour.
		assertEquals("00:19", countdown.getText().toString());
		assertEquals(normalColour, countdown.getCurrentTextColor());

		shadowOf(quiz.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals("00:07", countdown.getText().toString());
		// After 12 more seconds it reads 19 − 12 = 7 and has turned red.
		assertEquals(Color.RED, countdown.getCurrentTextColor());

		shadowOf(quiz.getMainLooper()).idleFor(Duration.ofSeconds(9));
		// Nine more seconds pass zero, so the unanswered first question is skipped and question 2
		// opens.
		assertEquals("Question: 2/10", screen.text(R.id.text_view_question_count));

		// a confirmed question's time stands still
		screen.answer(screen.rightOption());
		String frozen = countdown.getText().toString();
		// 40 seconds is more than a whole countdown, so a timer still running would have moved on.
		shadowOf(quiz.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertEquals(frozen, countdown.getText().toString());
		assertEquals("Question: 2/10", screen.text(R.id.text_view_question_count));

		screen.quit();
		assertEquals("Correct: 1", screen.text(R.id.correctAnsCount));
		// The first question timed out and eight were never reached, so 10 − 1 correct = 9 are
		// skipped.
		assertEquals("Skipped: 9", screen.text(R.id.skippedAnsCount));
		assertEquals("Wrong: 0", screen.text(R.id.wrongAnsCount));
	}

	@Test
	public void finishingShowsResultsAndSavesTheTrack() {
		finishWithAllRight();
		assertTrue(screen.visible(R.id.resultsWrapper));
		assertFalse(screen.visible(R.id.testWrapper));
		// Ten right out of ten gives 100 on the arc and saves 10.0 with one attempt for track 1.
		assertEquals(100, ((ArcProgress) quiz.findViewById(R.id.arc_progress)).getProgress());
		assertEquals("Correct: 10", screen.text(R.id.correctAnsCount));
		assertEquals("Wrong: 0", screen.text(R.id.wrongAnsCount));
		assertEquals("Skipped: 0", screen.text(R.id.skippedAnsCount));
		// The result is set before the results show, so HomeActivity reloads its tracks when the
		// quiz returns.
		assertEquals(Activity.RESULT_OK, shadowOf(quiz).getResultCode());
		assertEquals(1, new QuizDbHelper(quiz).getTestById(1).getAttempts());
		assertEquals(10.0, new QuizDbHelper(quiz).getTestById(1).getPercentage(), 0);

		// Review finishes this quiz and starts a new QuizActivity on the same track.
		screen.click(R.id.reviewButton);
		assertTrue(quiz.isFinishing());
		Intent review = shadowOf(quiz).getNextStartedActivity();
		assertEquals(QuizActivity.class.getName(), review.getComponent().getClassName());
		assertEquals(1, review.getIntExtra("testId", -1));
	}

	@Test
	public void quitDialogShowsResultsKeepsTheBestScoreAndHomeCloses() {
		// Seeds an earlier best of 6.0 on track 1, so this attempt is the second.
		new QuizDbHelper(quiz).updateTestStats(6.0, 1);
		screen.answer(screen.wrongOption());
		screen.click(R.id.button_confirm_next);
		screen.answer(screen.rightOption());

		screen.quit();
		assertTrue(screen.visible(R.id.resultsWrapper));
		// One right out of ten gives 10 on the arc, and 10 − 1 right − 1 wrong = 8 skipped.
		assertEquals(10, ((ArcProgress) quiz.findViewById(R.id.arc_progress)).getProgress());
		assertEquals("Correct: 1", screen.text(R.id.correctAnsCount));
		assertEquals("Wrong: 1", screen.text(R.id.wrongAnsCount));
		assertEquals("Skipped: 8", screen.text(R.id.skippedAnsCount));
		assertEquals(2, new QuizDbHelper(quiz).getTestById(1).getAttempts());
		// The new score of 1 is below 6.0, so the stored best stays 6.0 while attempts still rise
		// to 2.
		assertEquals(6.0, new QuizDbHelper(quiz).getTestById(1).getPercentage(), 0);

		screen.click(R.id.homeButton);
		assertTrue(quiz.isFinishing());
	}

	@Test
	public void rotationKeepsTheQuestionOptionsCounterAndScore() {
		screen.answer(screen.rightOption());
		screen.click(R.id.button_confirm_next);
		String question = screen.page(R.id.webView_Question);
		String firstOption = screen.page(QuizScreen.OPTION_PAGES[0]);

		// Swapping the width and height dp with landscape orientation makes configurationChange
		// treat this as a real rotation and rebuild the activity.
		Configuration landscape = new Configuration(quiz.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		landscape.screenWidthDp = quiz.getResources().getConfiguration().screenHeightDp;
		landscape.screenHeightDp = quiz.getResources().getConfiguration().screenWidthDp;
		controller.configurationChange(landscape);

		// The rotated activity is a new instance, so QuizScreen is built over it again.
		screen = new QuizScreen(controller.get());
		assertEquals(question, screen.page(R.id.webView_Question));
		assertEquals(firstOption, screen.page(QuizScreen.OPTION_PAGES[0]));
		assertEquals("Question: 2/10", screen.text(R.id.text_view_question_count));
		assertEquals("Score: 1", screen.text(R.id.text_view_score));
	}

	@Test
	public void recreationRedrawsTheQuestionAndKeepsOrderAnswersScoreAndTime() {
		screen.answer(screen.rightOption());
		screen.click(R.id.button_confirm_next);
		String second = screen.page(R.id.webView_Question);
		int wrong = screen.wrongOption();
		screen.answer(wrong);

		recreate();
		// the answered question is drawn again with its choice, counter and score
		assertEquals(second, screen.page(R.id.webView_Question));
		assertEquals("Question: 2/10", screen.text(R.id.text_view_question_count));
		assertEquals("Score: 1", screen.text(R.id.text_view_score));
		// After recreation the wrong choice is still checked, and the explanation shows the same
		// question.
		assertTrue(((RadioButton) quiz.findViewById(QuizScreen.OPTION_BUTTONS[wrong - 1])).isChecked());
		screen.click(R.id.showExplanationButton);
		assertEquals(second, screen.page(R.id.webView_explanationQuestion));
		quiz.onBackPressed();
		screen.click(R.id.showFormula);
		assertTrue(screen.page(R.id.webView_explanation).endsWith(new QuizDbHelper(quiz).getTestById(1).getFormulaDetails()));
		quiz.onBackPressed();

		// an unconfirmed question resumes its own time, and confirming it stops that countdown
		screen.click(R.id.button_confirm_next);
		// Question 3 opens unconfirmed, and 11 seconds pass before the recreate.
		shadowOf(quiz.getMainLooper()).idleFor(Duration.ofSeconds(11));
		recreate();
		assertEquals("Question: 3/10", screen.text(R.id.text_view_question_count));
		shadowOf(quiz.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// The countdown resumes rather than restarting: 31 − 11 − 10 = 10 seconds left.
		assertEquals("00:10", screen.text(R.id.text_view_countdown));
		screen.answer(screen.rightOption());
		// 25 seconds is more than the 10 left, yet confirming has stopped the countdown, so the
		// quiz stays on question 3.
		shadowOf(quiz.getMainLooper()).idleFor(Duration.ofSeconds(25));
		assertEquals("Question: 3/10", screen.text(R.id.text_view_question_count));

		screen.quit();
		assertEquals("Correct: 2", screen.text(R.id.correctAnsCount));
		// Answers from before both recreations are counted: two right and one wrong.
		assertEquals("Wrong: 1", screen.text(R.id.wrongAnsCount));
	}

	/**
	 * recreate() destroys and rebuilds the activity, so quiz and screen are taken again and the
	 * looper is idled so the new countdown's first tick runs.
	 */
	private void recreate() {
		controller.recreate();
		quiz = controller.get();
		screen = new QuizScreen(quiz);
		ShadowLooper.idleMainLooper();
	}
}
