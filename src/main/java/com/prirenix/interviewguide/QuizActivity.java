/*
 * Runs a timed multiple-choice quiz. onCreate loads a shuffled question set from QuizDbHelper
 * using the intent's testId and sectionId, or restores it from saved state. showNextQuestion and
 * showPrevQuestion then render one question at a time into WebViews and start a 31-second
 * countdown for each unanswered one. Confirming an option goes through checkAnswer and
 * showSolution, which lock the options and mark the chosen and correct ones; questionCounter stays
 * one past the question on screen. Stepping past the last question, or quitting through the back
 * dialog, calls finishQuiz, which stores the score, fills the results panel and may show an
 * interstitial ad that is rate-limited by a shared-preferences timestamp.
 */
package com.prirenix.interviewguide;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ajithvgiri.canvaslibrary.CanvasView;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.prirenix.interviewguide.Models.Question;
import com.prirenix.interviewguide.Models.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class QuizActivity extends AppCompatActivity {
	/**
	 * Key under which finishQuiz puts the final score into the result intent it passes to
	 * setResult.
	 */
	public static final String EXTRA_SCORE = "extraScore";
	/**
	 * Per-question limit in milliseconds. updateCountDownText truncates to whole seconds, so a
	 * tick at 30999 ms already reads 00:30.
	 */
	private static final long COUNTDOWN_IN_MILLIS = 31000;

	/**
	 * Bundle keys written by onSaveInstanceState and read back by the restore branch of onCreate.
	 */
	private static final String KEY_SCORE = "keyScore";
	private static final String KEY_QUESTION_COUNT = "keyQuestionCount";
	private static final String KEY_MILLIS_LEFT = "keyMillisLeft";
	private static final String KEY_ANSWERED = "keyAnswered";
	private static final String KEY_QUESTION_LIST = "keyQuestionList";

	private TextView textViewQuestion;
	private TextView textViewScore;
	private TextView textViewQuestionCount;
	private TextView textViewCountDown;
	private TextView textViewExplanation;
	private TextView textViewTestId;
	private RadioGroup rbGroup;
	private RadioButton rb1;
	private RadioButton rb2;
	private RadioButton rb3;
	private RadioButton rb4;
	private Button buttonConfirmNext;
	private Button button_next;
	private Button button_prev;
	private Button homeButton;
	WebView wv1;
	WebView wv2;
	WebView wv3;
	WebView wv4;
    WebView wv_question;
	WebView wvExp;
	WebView wvExpQ;
	RelativeLayout optionsWrap;
	private Button showExplanationButton;
	private Button showRoughWork;
	private Button showFormula;
	private Button shareQuestion;
	private Button shareButton;
	private Button reviewButton;
	private Button addToBookmark;
	private Button addedToBookmark;
	/**
	 * Default colours, captured in onCreate before any recolouring, so the show methods and
	 * updateCountDownText can return to them.
	 */
	private ColorStateList textColorDefaultRb;
	private ColorStateList textColorDefaultCd;
	/**
	 * Replaced by each startCountDown call and cancelled before a new question, on confirm, in
	 * finishQuiz and in onDestroy, so at most one countdown drives the screen.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Reset to COUNTDOWN_IN_MILLIS for each question, lowered on every tick and saved across
	 * recreation so a restored countdown resumes mid-way.
	 */
	private long timeLeftInMillis;
	private ArrayList<Question> questionList;
	/**
	 * Index of the next question to show, from 0 to questionCountTotal. After a show it equals the
	 * shown question's index plus one, so it doubles as the 1-based number in the "Question:
	 * n/total" label.
	 */
	private int questionCounter;
	private int questionCountTotal;
	/**
	 * The question on screen. Its isAnswered, userSelectedOption and isBookmarked fields are
	 * changed in place, so revisiting it through questionList finds the same state.
	 */
	private Question currentQuestion;
	/**
	 * Counts confirmed questions whose chosen option matched getAnswerNr; it only ever increases.
	 */
	private int score;
	private ImageView topicIcon;

	/**
	 * True from checkAnswer until the next show call resets it; saved so a recreated screen can
	 * redraw a confirmed result.
	 */
	private boolean answered;

	private long backPressedTime;

	CanvasView canvasView;
	Button clearCanvas;
	Button closeCanvas;
	/**
	 * Set by showInterstitial to true when it calls show and to false when the time gap or load
	 * state blocks the ad.
	 */
	public Boolean showingAd;

    FloatingActionButton backToQuestion;
	/**
	 * All tests, read in onCreate and scanned by openFormula for the formula text matching the
	 * current question's test id.
	 */
	public ArrayList<Test> testList;
	private Integer testId;
	private Integer sectionId;
	InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flag is set before setContentView so the layout is laid out full screen from
		// the first pass.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.mcq_template);

		wvExp = findViewById(R.id.webView_explanation);
		wvExpQ = findViewById(R.id.webView_explanationQuestion);
		wv1 = findViewById(R.id.webView_opt1);
		wv2 = findViewById(R.id.webView_opt2);
		wv3 = findViewById(R.id.webView_opt3);
		wv4 = findViewById(R.id.webView_opt4);
        wv_question = findViewById(R.id.webView_Question);

		//Canvas Initialisation
		RelativeLayout canvasWrap = findViewById(R.id.canvasWrap);
		// The drawing surface is built in code and added into canvasWrap; the clear and close
		// listeners act on it or on its frame.
		canvasView = new CanvasView(this);
		canvasWrap.addView(canvasView);

		clearCanvas = findViewById(R.id.clearCanvas);
		clearCanvas.setOnClickListener(onClearCanvasClick);
		closeCanvas = findViewById(R.id.closeCanvas);
		closeCanvas.setOnClickListener(onCloseCanvasClick);

		textViewQuestion = findViewById(R.id.text_view_question);
		textViewExplanation = findViewById(R.id.text_view_explanation);
		textViewScore = findViewById(R.id.text_view_score);
		textViewQuestionCount = findViewById(R.id.text_view_question_count);
		textViewTestId = findViewById(R.id.text_view_test_id);
		textViewCountDown = findViewById(R.id.text_view_countdown);
		rbGroup = findViewById(R.id.radio_group);
		rb1 = findViewById(R.id.radio_button1);
		rb2 = findViewById(R.id.radio_button2);
		rb3 = findViewById(R.id.radio_button3);
		rb4 = findViewById(R.id.radio_button4);
		rb1.setOnClickListener(radio_listener);
		rb2.setOnClickListener(radio_listener);
		rb3.setOnClickListener(radio_listener);
		rb4.setOnClickListener(radio_listener);

		buttonConfirmNext = findViewById(R.id.button_confirm_next);
		button_next = findViewById(R.id.button_next);
		button_prev = findViewById(R.id.button_prev);
		showExplanationButton = findViewById(R.id.showExplanationButton);
		showRoughWork = findViewById(R.id.showRoughWork);
		showFormula = findViewById(R.id.showFormula);
		shareQuestion = findViewById(R.id.shareQuestion);
		addToBookmark = findViewById(R.id.addToBookmark);
		addedToBookmark = findViewById(R.id.addedToBookmark);
		homeButton = findViewById(R.id.homeButton);
		shareButton = findViewById(R.id.shareButton);
		reviewButton = findViewById(R.id.reviewButton);
		backToQuestion = findViewById(R.id.backToQuestion);
		// Read before any show call changes the options' colours; otherwise the reset colour would
		// already be altered.
		textColorDefaultRb = rb1.getTextColors();
		textColorDefaultCd = textViewCountDown.getTextColors();
		Intent intent = getIntent();
		// Both ids fall back to 1 when the starting intent lacks them.
		testId = intent.getIntExtra("testId",1);
		sectionId = intent.getIntExtra("sectionId",1);

		textViewTestId.setText("Track: " + testId);

		if (savedInstanceState == null) {
			QuizDbHelper dbHelper = new QuizDbHelper(this);
            // sectionId picks the table: 1 reads quiz_questions with 10 as the third argument, 2
            // reads terms_quiz_questions with 15.
            if (sectionId == 1) {
                questionList = dbHelper.getQuestions("quiz_questions", testId, 10);
            } else if (sectionId == 2) {
                questionList = dbHelper.getQuestions("terms_quiz_questions", testId, 15);
            }

			testList = dbHelper.getAllTests();
			// The total is taken before shuffling; shuffling changes only the order, and that
			// order is what gets saved for recreation.
			questionCountTotal = questionList.size();
			Collections.shuffle(questionList);

			// With questionCounter still 0, this shows the first shuffled question and starts its
			// countdown.
			showNextQuestion();

		} else {
			questionList = savedInstanceState.getParcelableArrayList(KEY_QUESTION_LIST);
			questionCountTotal = questionList.size();
			// The counter is saved already advanced past the question on screen, so stepping it
			// back one lets showNextQuestion draw that question again (the results, with none).
			questionCounter = Math.max(savedInstanceState.getInt(KEY_QUESTION_COUNT) - 1, 0);
			// testList is not part of the saved state, so it is read from the database again.
			testList = new QuizDbHelper(this).getAllTests();
			score = savedInstanceState.getInt(KEY_SCORE);
			textViewScore.setText("Score: " + score);
			// The saved time and answered flag are read only after this call, because
			// showNextQuestion resets both for the question it draws.
			showNextQuestion();
			timeLeftInMillis = savedInstanceState.getLong(KEY_MILLIS_LEFT);
			answered = savedInstanceState.getBoolean(KEY_ANSWERED);

			// showNextQuestion started a full countdown for an unconfirmed question; it resumes
			// from the saved time instead. A confirmed one just redraws the frozen time and its
			// result.
			if (countDownTimer != null) {
				countDownTimer.cancel();
				startCountDown();
			} else if (answered) {
				updateCountDownText();
				showSolution();
			}
		}

		// The explanation opens only once the question has been confirmed, since isAnswered is set
		// by the confirm path.
		showExplanationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (currentQuestion.isAnswered) {
					showExplanation();
				} else {
					Toast.makeText(QuizActivity.this, "Please select your answer first", Toast.LENGTH_SHORT).show();
				}
			}
		});

		showRoughWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showRoughPage();
			}
		});

		showFormula.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openFormula();
			}
		});

		shareQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openShareQuestion();
			}
		});

		addToBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bookmarkQuestion(true);
			}
		});

		addedToBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bookmarkQuestion(false);
			}
		});

		button_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextQuestion();
			}
		});

		button_prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The counter is one past the shown question, so reaching the previous question
				// needs a step back of two. For example, on question 3 the counter is 3; it drops
				// to 1, and showPrevQuestion draws index 1, which is question 2, and leaves the
				// counter at 2. On question 1 the counter is 1, so the check fails and nothing
				// happens.
				if (questionCounter - 2 >= 0) {
					questionCounter = questionCounter - 2;
					showPrevQuestion();
				}
			}
		});

		buttonConfirmNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One button has two roles: the first press confirms the checked option, and a
				// press on a confirmed question advances. isAnswered is set before checkAnswer,
				// which reads the checked button from the group.
				if (!currentQuestion.isAnswered) {
					if (rb1.isChecked() || rb2.isChecked() || rb3.isChecked() || rb4.isChecked()) {
						currentQuestion.isAnswered = true;
						checkAnswer();
					} else {
						Toast.makeText(QuizActivity.this, "Please select an answer", Toast.LENGTH_SHORT).show();
					}
				} else {
					showNextQuestion();
				}
			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		backToQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackToQuestion();
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					shareApp();
				} catch (Exception e) {
				}
			}
		});

		reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restartTestQuiz();
			}
		});

		// A single interstitial is requested when the activity is created; it is shown from
		// showInterstitial after the results appear.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));


		// The max_ad_content_rating extra of G asks the network for general-audience ads only.
		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "G");

		AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		mInterstitialAd.loadAd(adRequest);

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				showInterstitial();
			}
		});

		// onAdClosed issues a fresh request with the same rating extra, so a later
		// showInterstitial call can find a loaded ad.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
            }

			@Override
			public void onAdFailedToLoad(int errorCode) {
            }

			@Override
			public void onAdOpened() {
				super.onAdOpened();
            }

			@Override
			public void onAdLeftApplication() {
            }

			@Override
			public void onAdClosed() {
				Bundle extras = new Bundle();
				extras.putString("max_ad_content_rating", "G");

				AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
				mInterstitialAd.loadAd(adRequest);
            }
		});
	}

	/**
	 * Shows the loaded interstitial only when more than 72000 ms have passed since the stored
	 * lastAdShowTime. With no stored time, diff starts at 73000, so the first ad may show. A time
	 * stored 60 seconds ago gives a diff of 60000 and sets showingAd to false. The stored format
	 * has one-second resolution, and a parse failure falls into the catch without showing
	 * anything.
	 */
	public void showInterstitial() {
		try {
			String adShowTime = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("lastAdShowTime", null);
			long diff = 73000;
			if (adShowTime != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
				Date d1 = sdf.parse(adShowTime);
				Date d2 = new Date();

				diff = d2.getTime() - d1.getTime();
			}

			// Show at most one interstitial every 72 seconds
			if (mInterstitialAd.isLoaded() && diff > 72000) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
				String currentDateTimeString = sdf.format(new Date());
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// The timestamp is written before show is called, so it records this showing even
				// if show itself fails.
				sharedPref.edit().putString("lastAdShowTime", currentDateTimeString).apply();

				showingAd = true;
				mInterstitialAd.show();
			} else {
				showingAd = false;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a plain-text ACTION_SEND intent with a fixed message and opens it through a chooser,
	 * so the user picks the target app.
	 */
	public void shareApp() throws Exception {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, "Interview Guide");
		String sAux = "\nHi! Check this App, Interview Guide \n\n";
		sAux = sAux + "Enhance your chances of clearing any Interview with this app. It helps you prepare for all job interviews. \n\n";
		sAux = sAux + "https://play.google.com/store/apps/details?id=com.prirenix.interviewguide" + "\n";
		i.putExtra(Intent.EXTRA_TEXT, sAux);
		startActivity(Intent.createChooser(i, "Choose one"));
	}

	/**
	 * Html.fromHtml turns each HTML field into styled text, and concatenation keeps only its
	 * characters, so the shared text has no tags.
	 */
	public void shareQuestion() throws Exception {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, "Interview Guide");
		String sAux = "\nHi! Can you answer this Question?  \n\n";
		sAux = sAux + Html.fromHtml(currentQuestion.getQuestion());
		sAux = sAux + "\n\n Opt A. " + Html.fromHtml(currentQuestion.getOption1());
		sAux = sAux + "\n\n Opt B. " + Html.fromHtml(currentQuestion.getOption2());
		sAux = sAux + "\n\n Opt C. " + Html.fromHtml(currentQuestion.getOption3());
		sAux = sAux + "\n\n Opt D. " + Html.fromHtml(currentQuestion.getOption4());
		sAux = sAux + "\n\n https://play.google.com/store/apps/details?id=com.prirenix.aptitudetrainer" + "\n";
		i.putExtra(Intent.EXTRA_TEXT, sAux);
		startActivity(Intent.createChooser(i, "Choose one"));
	}

	/**
	 * Shares the same message as shareQuestion, but the question and options are concatenated as
	 * stored, with any HTML markup left in.
	 */
	public void shareQuestionSimple() throws Exception {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, "Interview Guide");
		String sAux = "\nHi! Can you answer this Question?  \n\n";
		sAux = sAux + currentQuestion.getQuestion();
		sAux = sAux + "\n\n Opt A. " + currentQuestion.getOption1();
		sAux = sAux + "\n\n Opt B. " + currentQuestion.getOption2();
		sAux = sAux + "\n\n Opt C. " + currentQuestion.getOption3();
		sAux = sAux + "\n\n Opt D. " + currentQuestion.getOption4();
		sAux = sAux + "\n\n https://play.google.com/store/apps/details?id=com.prirenix.aptitudetrainer" + "\n";
		i.putExtra(Intent.EXTRA_TEXT, sAux);
		startActivity(Intent.createChooser(i, "Choose one"));
	}

	/**
	 * Draws questionList at index questionCounter, so the caller must have lowered the counter
	 * first. It differs from showNextQuestion only in also filling textViewQuestion and in leaving
	 * the topic icon as it was.
	 */
	private void showPrevQuestion() {
		clearWebView();

		optionsWrap = findViewById(R.id.optionsWrap);
		// The confirm button stays in the disabled tint until radio_listener re-tints it after an
		// option is tapped.
		buttonConfirmNext.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.disabledColor));

		RelativeLayout testWrapper = findViewById(R.id.testWrapper);
		// The slide-in runs only when a question will actually be drawn, not when the quiz is
		// about to finish.
		if (questionCounter < questionCountTotal) {
			AnimationHelper.slideInFromLeft(this, testWrapper);
		}

		// Undoes any colours, white text and locked options left by showSolution on the previous
		// question.
		rb1.setBackgroundColor(Color.parseColor("#00ffffff"));
		rb2.setBackgroundColor(Color.parseColor("#00ffffff"));
		rb3.setBackgroundColor(Color.parseColor("#00ffffff"));
		rb4.setBackgroundColor(Color.parseColor("#00ffffff"));

		rb1.setTextColor(textColorDefaultRb);
		rb2.setTextColor(textColorDefaultRb);
		rb3.setTextColor(textColorDefaultRb);
		rb4.setTextColor(textColorDefaultRb);

		rb1.setClickable(true);
		rb2.setClickable(true);
		rb3.setClickable(true);
		rb4.setClickable(true);

		rbGroup.clearCheck();

		if (questionCounter < questionCountTotal) {
			currentQuestion = questionList.get(questionCounter);

			if (currentQuestion.isBookmarked == 1) {
				addToBookmark.setVisibility(View.GONE);
				addedToBookmark.setVisibility(View.VISIBLE);
			} else {
				addToBookmark.setVisibility(View.VISIBLE);
				addedToBookmark.setVisibility(View.GONE);
			}

			textViewQuestion.setText(Html.fromHtml(currentQuestion.getQuestion()));

            wv_question.getSettings().setJavaScriptEnabled(true);
            // The asset base URL makes relative references in the stored HTML, such as images,
            // resolve against the app's bundled assets.
            wv_question.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getQuestion(), "text/html", "utf-8", null);
            wv_question.getSettings().setLoadsImagesAutomatically(true);

			wv1.getSettings().setJavaScriptEnabled(true);
			wv1.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getOption1(), "text/html", "utf-8", null);
			wv1.getSettings().setLoadsImagesAutomatically(true);

			wv2.getSettings().setJavaScriptEnabled(true);
			wv2.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getOption2(), "text/html", "utf-8", null);
			wv2.getSettings().setLoadsImagesAutomatically(true);

			wv3.getSettings().setJavaScriptEnabled(true);
			wv3.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getOption3(), "text/html", "utf-8", null);
			wv3.getSettings().setLoadsImagesAutomatically(true);

			wv4.getSettings().setJavaScriptEnabled(true);
			wv4.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getOption4(), "text/html", "utf-8", null);
			wv4.getSettings().setLoadsImagesAutomatically(true);


			// Match the radio button heights to the rendered option pages
			wv4.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					rb1.setHeight(wv1.getMeasuredHeight());
					rb2.setHeight(wv2.getMeasuredHeight());
					rb3.setHeight(wv3.getMeasuredHeight());
					rb4.setHeight(wv4.getMeasuredHeight());

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
                            rb1.setHeight(wv1.getMeasuredHeight());
                            rb2.setHeight(wv2.getMeasuredHeight());
                            rb3.setHeight(wv3.getMeasuredHeight());
                            rb4.setHeight(wv4.getMeasuredHeight());
                        }
					}, 200);

					rb1.invalidate();
					rb2.invalidate();
					rb3.invalidate();
					rb4.invalidate();

					// The check is cleared, then showSolution re-checks userSelectedOption for a
					// question confirmed earlier, so a revisited question shows its result once
					// its pages load.
					rbGroup.clearCheck();
					if (currentQuestion.isAnswered) {
						showSolution();
					}
				}
			});

			// Incremented after the question is read, which keeps the counter one past the shown
			// question.
			questionCounter++;
			textViewQuestionCount.setText("Question: " + questionCounter + "/" + questionCountTotal);
			answered = false;
			buttonConfirmNext.setText("Confirm");
			timeLeftInMillis = COUNTDOWN_IN_MILLIS;
			// One countdown at a time; a question answered before keeps its result and gets none.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			if (!currentQuestion.isAnswered) {
				startCountDown();
			}
		} else {
			// Reached when the counter equals the total, which happens after the last question has
			// been passed by Continue, Next or the timer.
			finishQuiz();
		}
	}

	/**
	 * Draws questionList at index questionCounter and advances the counter. It is called from
	 * onCreate, the Next button, the confirm button's second press and countdown expiry. A
	 * question left by timeout keeps isAnswered false and is later counted as skipped.
	 */
	private void showNextQuestion() {

		clearWebView();

		optionsWrap = findViewById(R.id.optionsWrap);
		buttonConfirmNext.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.disabledColor));

		RelativeLayout testWrapper = findViewById(R.id.testWrapper);
		if (questionCounter < questionCountTotal) {
			AnimationHelper.slideInFromLeft(this, testWrapper);
		}

		rb1.setBackgroundColor(Color.parseColor("#00ffffff"));
		rb2.setBackgroundColor(Color.parseColor("#00ffffff"));
		rb3.setBackgroundColor(Color.parseColor("#00ffffff"));
		rb4.setBackgroundColor(Color.parseColor("#00ffffff"));

		rb1.setTextColor(textColorDefaultRb);
		rb2.setTextColor(textColorDefaultRb);
		rb3.setTextColor(textColorDefaultRb);
		rb4.setTextColor(textColorDefaultRb);

		rb1.setClickable(true);
		rb2.setClickable(true);
		rb3.setClickable(true);
		rb4.setClickable(true);

		rbGroup.clearCheck();

		if (questionCounter < questionCountTotal) {
			currentQuestion = questionList.get(questionCounter);

			if (currentQuestion.isBookmarked == 1) {
				addToBookmark.setVisibility(View.GONE);
				addedToBookmark.setVisibility(View.VISIBLE);
			} else {
				addToBookmark.setVisibility(View.VISIBLE);
				addedToBookmark.setVisibility(View.GONE);
			}
			topicIcon = findViewById(R.id.topicIcon);
			// The icon is looked up by the resource name "topic" followed by the question's test
			// id among the app's drawables.
			topicIcon.setImageResource(getResources().getIdentifier("topic"+currentQuestion.getTestId(), "drawable", getPackageName()));

			wv_question.getSettings().setJavaScriptEnabled(true);
			wv_question.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getQuestion(), "text/html", "utf-8", null);
			wv_question.getSettings().setLoadsImagesAutomatically(true);

			wv1.getSettings().setJavaScriptEnabled(true);
			wv1.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getOption1(), "text/html", "utf-8", null);
			wv1.getSettings().setLoadsImagesAutomatically(true);

			wv2.getSettings().setJavaScriptEnabled(true);
			wv2.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getOption2(), "text/html", "utf-8", null);
			wv2.getSettings().setLoadsImagesAutomatically(true);

			wv3.getSettings().setJavaScriptEnabled(true);
			wv3.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getOption3(), "text/html", "utf-8", null);
			wv3.getSettings().setLoadsImagesAutomatically(true);

			wv4.getSettings().setJavaScriptEnabled(true);
			wv4.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getOption4(), "text/html", "utf-8", null);
			wv4.getSettings().setLoadsImagesAutomatically(true);


			// Match the radio button heights to the rendered option pages
			wv4.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					rb1.setHeight(wv1.getMeasuredHeight());
					rb2.setHeight(wv2.getMeasuredHeight());
					rb3.setHeight(wv3.getMeasuredHeight());
					rb4.setHeight(wv4.getMeasuredHeight());

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							rb1.setHeight(wv1.getMeasuredHeight());
							rb2.setHeight(wv2.getMeasuredHeight());
							rb3.setHeight(wv3.getMeasuredHeight());
							rb4.setHeight(wv4.getMeasuredHeight());
						}
					}, 200);

					rb1.invalidate();
					rb2.invalidate();
					rb3.invalidate();
					rb4.invalidate();

					rbGroup.clearCheck();
					if (currentQuestion.isAnswered) {
						showSolution();
					}
				}
			});

			questionCounter++;
			textViewQuestionCount.setText("Question: " + questionCounter + "/" + questionCountTotal);
			answered = false;
			buttonConfirmNext.setText("Confirm");
			timeLeftInMillis = COUNTDOWN_IN_MILLIS;
			// One countdown at a time; a question answered before keeps its result and gets none.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			if (!currentQuestion.isAnswered) {
				startCountDown();
			}
		} else {
			finishQuiz();
		}
	}

	/**
	 * Shows the scratch-canvas frame over the question; the close button or a back press hides it
	 * again.
	 */
	public void showRoughPage() {
		FrameLayout canvasWrap = findViewById(R.id.canvasWrapFrame);
		canvasWrap.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the test panel and shows the formula for the current question's test, with the
	 * question above it. The scan keeps the last test whose id matches. If none matches, string
	 * concatenation writes the word null after the heading.
	 */
	public void openFormula() {
		FrameLayout explanationsWrap = findViewById(R.id.explanationsWrap);
		explanationsWrap.setVisibility(View.VISIBLE);

		RelativeLayout testWrapper = findViewById(R.id.testWrapper);
		testWrapper.setVisibility(View.GONE);
		String currentTestFormula = null;
		for (int i = 0; i < testList.size(); i++) {
			if (testList.get(i).getTestId() == (currentQuestion.getTestId())) {
				currentTestFormula = testList.get(i).getFormulaDetails();
			}
		}

		wvExp.getSettings().setJavaScriptEnabled(true);
		wvExp.loadDataWithBaseURL("file:///android_asset/", "<font color=#606bff size=3>Formula </font>" + currentTestFormula, "text/html", "utf-8", null);
		wvExp.getSettings().setLoadsImagesAutomatically(true);

		wvExpQ.getSettings().setJavaScriptEnabled(true);
		wvExpQ.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getQuestion(), "text/html", "utf-8", null);
		wvExpQ.getSettings().setLoadsImagesAutomatically(true);
	}

	public void openShareQuestion() {
		try {
			shareQuestion();
		} catch (Exception e) {
		}
	}

	/**
	 * Reuses the formula panel's WebViews to show the stored explanation HTML and the question;
	 * goBackToQuestion or a back press restores the test panel.
	 */
	public void showExplanation() {
		FrameLayout explanationsWrap = findViewById(R.id.explanationsWrap);
		explanationsWrap.setVisibility(View.VISIBLE);

		RelativeLayout testWrapper = findViewById(R.id.testWrapper);
		testWrapper.setVisibility(View.GONE);

		wvExp.getSettings().setJavaScriptEnabled(true);
		wvExp.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getExplanation(), "text/html", "utf-8", null);
		wvExp.getSettings().setLoadsImagesAutomatically(true);

		wvExpQ.getSettings().setJavaScriptEnabled(true);
		wvExpQ.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getQuestion(), "text/html", "utf-8", null);
		wvExpQ.getSettings().setLoadsImagesAutomatically(true);
	}

	/**
	 * Blanks both explanation WebViews, so reopening the panel never briefly shows text from an
	 * earlier question.
	 */
	public void clearWebView() {
		wvExp.loadUrl("about:blank");
		wvExpQ.loadUrl("about:blank");
	}

	/**
	 * Acts only while the test panel is hidden, that is while an explanation or formula is open.
	 */
	public void goBackToQuestion() {
		RelativeLayout testPaper = findViewById(R.id.testWrapper);

		if (testPaper.getVisibility() == View.GONE) {
			testPaper.setVisibility(View.VISIBLE);

			FrameLayout explanationsWrap = findViewById(R.id.explanationsWrap);
			explanationsWrap.setVisibility(View.GONE);
		}
	}

	/**
	 * Divides by xdpi over DENSITY_DEFAULT (160). With an xdpi of 320 the factor is 2, so 100 px
	 * gives 50 dp; dpToPx below multiplies by the same factor.
	 */
	public int pxToDp(int px) {
		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}

	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * Wraps the text in CDATA start and end markers without escaping it.
	 */
	public String convertToHtml(String data) {
		String start = "<![CDATA[", end = "]]>";
		return start + data + end;
	}

	/**
	 * Tapping any option tints the confirm button to the active colour; the show methods set it
	 * back to the disabled tint.
	 */
	RadioButton.OnClickListener radio_listener = new RadioButton.OnClickListener() {
		@Override
		public void onClick(View v) {
			buttonConfirmNext.setBackgroundTintList(ContextCompat.getColorStateList(QuizActivity.this, R.color.colorAccent1));
		}
	};


	/**
	 * Resolves an image source name to a drawable in the app package and sets its bounds to its
	 * intrinsic size so Html can lay it out.
	 */
	private class ImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {
			int id;
			id = getResources().getIdentifier(source, "drawable",
					getApplicationContext().getPackageName());
			Drawable d = getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	}

	/**
	 * Counts down from timeLeftInMillis, not from the full limit, which is how a restored screen
	 * resumes; each tick updates the field and the label. onFinish moves on without confirming, so
	 * the timed-out question stays unanswered.
	 */
	private void startCountDown() {
		countDownTimer = new CountDownTimer(timeLeftInMillis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				timeLeftInMillis = millisUntilFinished;
				updateCountDownText();
			}

			@Override
			public void onFinish() {
				timeLeftInMillis = 0;
				updateCountDownText();
				showNextQuestion();
			}
		}.start();
	}

	/**
	 * For 9500 ms, 9 / 60 gives 0 minutes and 9 % 60 gives 9 seconds, so the label reads 00:09, in
	 * red because the value is under 10000.
	 */
	private void updateCountDownText() {
		int minutes = (int) (timeLeftInMillis / 1000) / 60;
		int seconds = (int) (timeLeftInMillis / 1000) % 60;

		String timeFormatted = String.format(Locale.getDefault(),
				"%02d:%02d", minutes, seconds);

		textViewCountDown.setText(timeFormatted);

		if (timeLeftInMillis < 10000) {
			textViewCountDown.setTextColor(Color.RED);
		} else {
			textViewCountDown.setTextColor(textColorDefaultCd);
		}
	}

	/**
	 * Records the checked option and scores it. The option number is the checked button's position
	 * in the group plus one, so the third child, at index 2, gives 3. The caller has already
	 * ensured an option is checked.
	 */
	private void checkAnswer() {
		answered = true;
		// The confirmed question keeps the time it was answered at.
		countDownTimer.cancel();

		RadioButton rbSelected = findViewById(rbGroup.getCheckedRadioButtonId());
		int answerNr = rbGroup.indexOfChild(rbSelected) + 1;

		currentQuestion.userSelectedOption = answerNr;

		if (answerNr == currentQuestion.getAnswerNr()) {
			score++;
			textViewScore.setText("Score: " + score);
		}

		showSolution();
	}

	/**
	 * Paints all four options in the wrong tint with white text and locks them. It then re-checks
	 * the user's stored option and repaints the correct option in the answer tint, so a correct
	 * choice ends up in the answer tint. A userSelectedOption outside 1 to 4 leaves no option
	 * checked.
	 */
	private void showSolution() {
		rb1.setBackgroundColor(Color.parseColor("#66ff837f"));
		rb2.setBackgroundColor(Color.parseColor("#66ff837f"));
		rb3.setBackgroundColor(Color.parseColor("#66ff837f"));
		rb4.setBackgroundColor(Color.parseColor("#66ff837f"));

		rb1.setTextColor(Color.WHITE);
		rb2.setTextColor(Color.WHITE);
		rb3.setTextColor(Color.WHITE);
		rb4.setTextColor(Color.WHITE);

		rb1.setClickable(false);
		rb2.setClickable(false);
		rb3.setClickable(false);
		rb4.setClickable(false);

		switch (currentQuestion.userSelectedOption) {
			case 1:
				rb1.setChecked(true);
				break;
			case 2:
				rb2.setChecked(true);
				break;
			case 3:
				rb3.setChecked(true);
				break;
			case 4:
				rb4.setChecked(true);
				break;
		}

		switch (currentQuestion.getAnswerNr()) {
			case 1:
				rb1.setBackgroundColor(Color.parseColor("#667fff9d"));
				break;
			case 2:
				rb2.setBackgroundColor(Color.parseColor("#667fff9d"));
				break;
			case 3:
				rb3.setBackgroundColor(Color.parseColor("#667fff9d"));
				break;
			case 4:
				rb4.setBackgroundColor(Color.parseColor("#667fff9d"));
				break;
		}

		// The counter equals the total while the last question is shown. For example, with 10
		// questions the label becomes Finish on question 10, and pressing it reaches finishQuiz
		// through showNextQuestion.
		if (questionCounter < questionCountTotal) {
			buttonConfirmNext.setText("Continue");
		} else {
			buttonConfirmNext.setText("Finish");
		}
	}


	/**
	 * Erases everything drawn on the scratch canvas without hiding it.
	 */
	private View.OnClickListener onClearCanvasClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// clear canvas
			canvasView.clearCanvas();
		}
	};

	/**
	 * Hides the canvas frame; the drawing stays, since only visibility changes.
	 */
	private View.OnClickListener onCloseCanvasClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// close canvas
			FrameLayout canvasWrap = findViewById(R.id.canvasWrapFrame);
			canvasWrap.setVisibility(View.GONE);
		}
	};

	/**
	 * Swaps the test panel for the results panel. finishQuiz and onBackPressed test the results
	 * panel's visibility to tell that the quiz has ended.
	 */
	private void showResultScreen() {
		RelativeLayout testPaper = findViewById(R.id.testWrapper);
		testPaper.setVisibility(View.GONE);

		RelativeLayout resultsPaper = findViewById(R.id.resultsWrapper);
		resultsPaper.setVisibility(View.VISIBLE);
		AnimationHelper.slideInFromRight(this, resultsPaper);
	}

	/**
	 * Counts every question whose isAnswered is false, which covers timed-out questions and ones
	 * never reached. An empty list gives 0.
	 */
	private Integer getSkippedQuestion() {
		Integer skipped = 0;
		for (int i = 0; i < questionList.size(); i++) {
			if (!questionList.get(i).isAnswered) {
				skipped++;
			}
		}
		return skipped;
	}

	/**
	 * Updates the in-memory flag and the database row together, then shows whichever of the two
	 * bookmark buttons matches the new state.
	 */
	private void bookmarkQuestion(Boolean status) {
		QuizDbHelper dbHelper = new QuizDbHelper(this);
		if (status) {
			currentQuestion.isBookmarked = 1;
			dbHelper.updateBookmark(currentQuestion.getQuestionID(), 1);
			Toast.makeText(QuizActivity.this, "Added To Bookmarks...", Toast.LENGTH_SHORT).show();
		} else {
			currentQuestion.isBookmarked = 0;
			dbHelper.updateBookmark(currentQuestion.getQuestionID(), 0);
			Toast.makeText(QuizActivity.this, "Removed From Bookmarks...", Toast.LENGTH_SHORT).show();
		}

		if (currentQuestion.isBookmarked == 1) {
			addToBookmark.setVisibility(View.GONE);
			addedToBookmark.setVisibility(View.VISIBLE);
		} else {
			addToBookmark.setVisibility(View.VISIBLE);
			addedToBookmark.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancels the countdown first so a tick cannot fire while the results are built.
	 */
	private void finishQuiz() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		RelativeLayout resultsPaper = findViewById(R.id.resultsWrapper);

		// This path can run again, from the timer or the quit dialog, after the results are
		// already on screen; in that case the activity closes without saving the test again.
		if (resultsPaper.getVisibility() == View.VISIBLE) {
			finish();
			return;
		}

		QuizDbHelper dbHelper = new QuizDbHelper(this);
		// The score is written as a double against testId before the results are shown.
		dbHelper.updateTestStats((double) score, testId);

		Intent resultIntent = new Intent();
		resultIntent.putExtra(EXTRA_SCORE, score);
		setResult(RESULT_OK, resultIntent);


		ArcProgress arcPaper = findViewById(R.id.arc_progress);
		// The percentage is truncated: 7 of 10 gives 70, and 2 of 3 gives 66.66, shown as 66. With
		// zero questions the double division yields NaN, which intValue turns into 0.
		arcPaper.setProgress(Double.valueOf((double) score / questionCountTotal * 100).intValue());

		TextView correctPaper = findViewById(R.id.correctAnsCount);
		TextView wrongPaper = findViewById(R.id.wrongAnsCount);
		TextView skippedPaper = findViewById(R.id.skippedAnsCount);
		correctPaper.setText("Correct: " + score);
		// Wrong is the total minus correct minus skipped: 10 questions with 6 correct and 2
		// skipped show 2 wrong.
		wrongPaper.setText("Wrong: " + (questionCountTotal - score - getSkippedQuestion()));
		skippedPaper.setText("Skipped: " + getSkippedQuestion());

		showResultScreen();

		// The interstitial check runs 1500 ms after the results slide in, still subject to the
		// 72-second gap in showInterstitial.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showInterstitial();
			}
		}, 1500);

	}

	/**
	 * Back presses act on the topmost panel first: a results screen closes the activity, an open
	 * explanation or canvas is hidden, and only the bare test panel asks before quitting.
	 */
	@Override
	public void onBackPressed() {

		RelativeLayout resultsPaper = findViewById(R.id.resultsWrapper);

		if (resultsPaper.getVisibility() == View.VISIBLE) {
			finish();
			return;
		}

		FrameLayout explanationsWrap = findViewById(R.id.explanationsWrap);
		RelativeLayout testPaperWrapper = findViewById(R.id.testWrapper);

		if (explanationsWrap.getVisibility() == View.VISIBLE) {
			explanationsWrap.setVisibility(View.GONE);
			testPaperWrapper.setVisibility(View.VISIBLE);
			wvExp.loadUrl("about:blank");
			wvExpQ.loadUrl("about:blank");
		} else {
			FrameLayout canvasPaper = findViewById(R.id.canvasWrapFrame);
			if (canvasPaper.getVisibility() == View.VISIBLE) {
				canvasPaper.setVisibility(View.GONE);
				testPaperWrapper.setVisibility(View.VISIBLE);
				wvExp.loadUrl("about:blank");
				wvExpQ.loadUrl("about:blank");
			} else {

				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Quit Test")
						.setMessage("Are you sure you want to Quit?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Quitting goes through finishQuiz, so the partial score is saved
								// and the results panel shows instead of the activity closing at
								// once.
								finishQuiz();
							}
						})
						.setNegativeButton("No", null).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the countdown so its ticks and onFinish cannot touch views after the activity is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(KEY_SCORE, score);
		// The counter is saved as it is, one past the shown question; onCreate subtracts one when
		// restoring.
		outState.putInt(KEY_QUESTION_COUNT, questionCounter);
		outState.putLong(KEY_MILLIS_LEFT, timeLeftInMillis);
		outState.putBoolean(KEY_ANSWERED, answered);
		outState.putParcelableArrayList(KEY_QUESTION_LIST, questionList);
	}

	/**
	 * Starts a new instance with the same test and section ids, so the questions are loaded again
	 * from the database and reshuffled with a score of zero.
	 */
	private void restartTestQuiz() {
		finish();
		Intent intent = new Intent(QuizActivity.this, QuizActivity.class);
		intent.putExtra("testId", testId);
		intent.putExtra("sectionId", sectionId);
		startActivity(intent);
	}
}
