package com.prirenix.interviewguide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.prirenix.interviewguide.Models.Question;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: reads and drives the quiz screen that the three quiz activities share.
 */
class QuizScreen {
	static final int[] OPTION_PAGES = {R.id.webView_opt1, R.id.webView_opt2, R.id.webView_opt3, R.id.webView_opt4};
	static final int[] OPTION_BUTTONS = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4};
	static final int GREEN = 0x667fff9d;
	static final int RED = 0x66ff837f;

	private final Activity activity;

	QuizScreen(Activity activity) {
		this.activity = activity;
	}

	String page(int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	boolean visible(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	int background(int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	/** The stored question on screen, looked up by its text. */
	Question stored() {
		for (Question each : new QuizDbHelper(activity).getAllQuestions()) {
			if (each.getQuestion().equals(page(R.id.webView_Question))) {
				return each;
			}
		}
		throw new AssertionError("no stored question " + page(R.id.webView_Question));
	}

	/** The option number, 1 to 4, on screen now that shows the stored right answer. */
	int rightOption() {
		Question question = stored();
		String right = QuizDbHelperTest.option(question, question.getAnswerNr());
		for (int i = 0; i < 4; i++) {
			if (page(OPTION_PAGES[i]).equals(right)) {
				return i + 1;
			}
		}
		throw new AssertionError("right answer not shown");
	}

	/** Chooses option number (1 to 4) and confirms it. */
	void answer(int number) {
		click(OPTION_BUTTONS[number - 1]);
		click(R.id.button_confirm_next);
	}

	/** Back, then Yes on the quit dialog. */
	void quit() {
		activity.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	int wrongOption() {
		return rightOption() % 4 + 1;
	}
}
