/*
 * Runs a timed multiple-choice quiz over the user's bookmarked questions, read through
 * QuizDbHelper from one of two question tables, shuffled, and shown one at a time in WebViews
 * beside four radio buttons. questionCounter holds the index of the next question:
 * showNextQuestion and showPrevQuestion both read questionList at that index and then raise it.
 * Each unanswered question gets its own CountDownTimer, and when that timer finishes the quiz
 * moves on; confirming a choice scores it, stops the timer and colours the options through
 * showSolution. Once the list is used up, finishQuiz saves the score, fills the results panel and
 * asks showInterstitial for an ad, which it allows at most once per 72 seconds. Score, position,
 * remaining time and the list itself survive recreation through onSaveInstanceState and the
 * restore branch of onCreate.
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
import android.webkit.WebSettings;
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

public class QuizBookmarkedActivity extends AppCompatActivity {

    private TextView textViewQuestion;
    private TextView textViewExplanation;

    /**
     * Renders the question HTML, while textViewQuestion gets the same text through Html.fromHtml.
     */
    WebView wv_question;

    private TextView textViewScore;
    private TextView textViewQuestionCount;
    private TextView textViewTestId;
    private TextView textViewCountDown;

    private RadioGroup rbGroup;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;

    private Button buttonConfirmNext;
    private Button button_next;
    private Button button_prev;

    private Button showExplanationButton;

    private Button showRoughWork;

    private Button shareQuestion;

    private Button addToBookmark;
    private Button addedToBookmark;

    /**
     * Default text colours, captured in onCreate before any colouring, so each new question and
     * the timer label can return to them.
     */
    private ColorStateList textColorDefaultRb;
    private ColorStateList textColorDefaultCd;

    private CountDownTimer countDownTimer;
    /**
     * Remaining time for the current question, updated on every tick and saved on recreation so a
     * restored timer can resume from it.
     */
    private long timeLeftInMillis;

    /**
     * Time budget for a fresh question in milliseconds; updateCountDownText shows 31000 as 00:31.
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

    /**
     * Question objects are changed in place (isAnswered, userSelectedOption, isBookmarked), so
     * moving back to a question shows what was done to it earlier.
     */
    private ArrayList<Question> questionList;
    /**
     * Filled from the database and searched by openFormula to find the formula text for the
     * current question's test id.
     */
    public ArrayList<Test> testList;
    /**
     * Number of questions displayed so far, which is also the index of the next one; the question
     * on screen sits at questionCounter - 1.
     */
    private int questionCounter;
    private int questionCountTotal;
    private Question currentQuestion;

    private int score;
    /**
     * True once the shown question has been confirmed; it is saved so a restore can show the
     * solution and not restart the timer.
     */
    private boolean answered;

    private long backPressedTime;

    /**
     * Intent extra key under which finishQuiz returns the score to the caller.
     */
    public static final String EXTRA_SCORE = "extraScore";

    /**
     * Both ids come from the launching intent, and each defaults to 1 when the intent lacks it.
     */
    private Integer sectionId;
    private Integer testId;

    private Button shareButton;

    private Button homeButton;

    private Button reviewButton;

    /**
     * Set by showInterstitial to record whether its last call actually showed an ad.
     */
    public Boolean showingAd;

    WebView wv1, wv2, wv3, wv4, wvExp, wvExpQ;

    InterstitialAd mInterstitialAd;

    RelativeLayout optionsWrap;

    private ImageView topicIcon;

    /**
     * Drawing surface for rough work, created in code and added into the canvasWrap layout.
     */
    CanvasView canvasView;

    Button clearCanvas, closeCanvas;

    FloatingActionButton backToQuestion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen is requested before setContentView so the layout is inflated into a window
        // that has no status bar.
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


        // The canvas lives inside canvasWrapFrame, which stays hidden until showRoughPage makes it
        // visible.
        RelativeLayout canvasWrap = findViewById(R.id.canvasWrap);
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


        // Taken before any question is shown, since showSolution later turns the option text
        // white.
        textColorDefaultRb = rb1.getTextColors();
        textColorDefaultCd = textViewCountDown.getTextColors();

        Intent intent = getIntent();

        testId = intent.getIntExtra("testId", 1);

        sectionId = intent.getIntExtra("sectionId", 1);

        textViewTestId.setText("Track: " + testId);

        if (savedInstanceState == null) {
            QuizDbHelper dbHelper = new QuizDbHelper(this);

            // Section 1 reads bookmarks from quiz_questions and section 2 from
            // terms_quiz_questions.
            if (sectionId == 1) {
                questionList = dbHelper.getBookmarkedQuestions("quiz_questions");
            } else if (sectionId == 2) {
                questionList = dbHelper.getBookmarkedQuestions("terms_quiz_questions");
            }

            testList = dbHelper.getAllTests();


            // The total is fixed once per run, and the shuffle gives a new order on each launch.
            // An empty bookmark list makes the first showNextQuestion go straight to finishQuiz
            // and its results.
            questionCountTotal = questionList.size();
            Collections.shuffle(questionList);


            // Shows index 0 and leaves questionCounter at 1.
            showNextQuestion();

        } else {
            // The saved list keeps each question's answered state, chosen option and bookmark
            // flag, along with the shuffled order.
            questionList = savedInstanceState.getParcelableArrayList(KEY_QUESTION_LIST);
            questionCountTotal = questionList.size();
            // questionCounter is raised after a question is displayed, so it is 1-based; stepped
            // back one, showNextQuestion draws the shown question again (the results, with none).
            questionCounter = Math.max(savedInstanceState.getInt(KEY_QUESTION_COUNT) - 1, 0);
            // Tests are not part of the saved state, so they are read from the database again.
            testList = new QuizDbHelper(this).getAllTests();
            score = savedInstanceState.getInt(KEY_SCORE);
            textViewScore.setText("Score: " + score);
            // showNextQuestion resets timeLeftInMillis to the full budget and clears answered. The
            // saved values must therefore be read after it, or they would be overwritten.
            showNextQuestion();
            timeLeftInMillis = savedInstanceState.getLong(KEY_MILLIS_LEFT);
            answered = savedInstanceState.getBoolean(KEY_ANSWERED);

            // On restore, an unanswered question resumes the timer that showNextQuestion started
            // from the saved remaining time. An answered one shows the frozen time and its solution.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                startCountDown();
            } else if (answered) {
                updateCountDownText();
                showSolution();
            }
        }

        // Checks the per-question isAnswered flag, so the explanation also opens for earlier
        // questions reached with the previous button.
        showExplanationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentQuestion.isAnswered) {
                    showExplanation();
                } else {
                    Toast.makeText(QuizBookmarkedActivity.this, "Please select your answer first", Toast.LENGTH_SHORT).show();
                }

            }
        });

        showRoughWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoughPage();

            }
        });

        showFormula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFormula();
            }
        });


        shareQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openShareQuestion();

            }
        });

        // The add and remove buttons toggle each other's visibility, so only the one that fits the
        // current question's flag can be pressed.
        addToBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookmarkQuestion(true);

            }
        });


        addedToBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookmarkQuestion(false);

            }
        });


        // Moves on without answering; the question keeps isAnswered false and is counted as
        // skipped on the results screen.
        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextQuestion();
            }


        });


        button_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter points one past the shown question, so taking 2 off gives the
                // previous index. For example, while question 3 shows the counter is 3; it drops
                // to 1, index 1 (question 2) is drawn, and the counter returns to 2. On the first
                // question 1 - 2 is below 0, so nothing happens.
                if ((questionCounter - 2) >= 0) {
                    questionCounter -= 2;
                    showPrevQuestion();
                }
            }
        });

        // The same button first confirms a choice and, once the question is answered, moves to the
        // next one.
        buttonConfirmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!currentQuestion.isAnswered) {
                    // Confirming needs a checked option. The flag is set before checkAnswer so a
                    // second press only advances.
                    if (rb1.isChecked() || rb2.isChecked() || rb3.isChecked() || rb4.isChecked()) {
                        currentQuestion.isAnswered = true;
                        checkAnswer();
                    } else {
                        Toast.makeText(QuizBookmarkedActivity.this, "Please select an answer", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showNextQuestion();
                }
            }
        });


        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without going through finishQuiz, so no score is stored and no result is
                // returned.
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
                // Any exception from building or starting the share chooser is dropped, and the
                // quiz goes on.
                try {
                    shareApp();

                } catch (Exception e) {
                }
            }
        });


        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the same bookmark quiz again through restartTestQuiz.
                restartTestQuiz();
            }
        });


        //InterstitialAd

        mInterstitialAd = new InterstitialAd(this);
        // The ad request carries a maximum content rating of G as a network extra; the same extras
        // are used for each reload below.
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        mInterstitialAd.loadAd(adRequest);

        // setAdListener keeps a single listener, so this one is replaced by the next call. That
        // listener's onAdLoaded does nothing, so a finished load does not show the ad by itself.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });

        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            // Once an ad closes, a new one is requested so it can be ready for the next
            // showInterstitial call.
            @Override
            public void onAdClosed() {
                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", "G");
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                mInterstitialAd.loadAd(adRequest);
            }
        });

    }

    /**
     * Shows the loaded ad only when more than 72000 ms have passed since the time stored under
     * lastAdShowTime in the default SharedPreferences. With no stored time, adTimer starts at
     * 73000 so the first ad is allowed. For example, a stamp 60 seconds old gives 60000, so no ad
     * is shown and showingAd becomes false. A parse failure or any other exception ends the call
     * without an ad.
     */
    public void showInterstitial() {


        try {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String adShowTime = prefs.getString("lastAdShowTime", null);

            Long adTimer = 73000L;


            if (adShowTime != null) {
                // The stored stamp has whole-second precision, so the elapsed time can be up to a
                // second off.
                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
                Date adTime = format.parse(adShowTime);
                Date nowDate = new Date();
                adTimer = nowDate.getTime() - adTime.getTime();
            }


            if (mInterstitialAd.isLoaded() && adTimer > 72000) {


                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
                String currentDateTimeString = format.format(new Date());
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                // The time is stamped before show is called, so the 72-second gap is counted from
                // the moment of the request.
                editor.putString("lastAdShowTime", currentDateTimeString).apply();

                showingAd = true;

                mInterstitialAd.show();


            } else {
                showingAd = false;
            }

        } catch (Exception e) {

        }
    }

    /**
     * Sends a fixed plain-text invitation through an ACTION_SEND chooser.
     */
    public void shareApp() throws Exception {

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, "Interview Guide");
        String sAux = "\nHi! Check this App, Interview Guide \n\n";
        sAux = sAux + "Enhance your chances of clearing any Interview with this app. It helps you prepare for all job interviews. \n\n";
        sAux = sAux + "https://play.google.com/store/apps/details?id=com.prirenix.interviewguide\n";
        i.putExtra(Intent.EXTRA_TEXT, sAux);
        startActivity(Intent.createChooser(i, "Choose one"));


    }

    /**
     * Turns the question and its four options from HTML into plain text with Html.fromHtml, labels
     * them A to D and shares them through the chooser. It reads currentQuestion, so a question
     * must be on screen.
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

        sAux = sAux + "\n\n https://play.google.com/store/apps/details?id=com.prirenix.aptitudetrainer\n";
        i.putExtra(Intent.EXTRA_TEXT, sAux);
        startActivity(Intent.createChooser(i, "Choose one"));


    }

    /**
     * Builds the same message from the raw stored strings, so any HTML tags stay in the text.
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

        sAux = sAux + "\n\n https://play.google.com/store/apps/details?id=com.prirenix.aptitudetrainer\n";
        i.putExtra(Intent.EXTRA_TEXT, sAux);
        startActivity(Intent.createChooser(i, "Choose one"));


    }


    /**
     * Draws the question at questionCounter exactly like showNextQuestion, except that the topic
     * icon is not changed. The caller must lower questionCounter by 2 first.
     */
    private void showPrevQuestion() {

        // Blanks the explanation views so the last explanation does not appear when that panel is
        // opened again.
        clearWebView();

        optionsWrap = findViewById(R.id.optionsWrap);
        // The confirm button starts grey and is recoloured by radio_listener once an option is
        // clicked.
        buttonConfirmNext.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.disabledColor));

        RelativeLayout bgLayout = findViewById(R.id.testWrapper);

        if (questionCounter < questionCountTotal) {
            AnimationHelper.slideInFromLeft(this, bgLayout);
        }


        // Undoes showSolution's styling. The colour has zero alpha, so it is fully transparent,
        // and the options become clickable again.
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

            final WebSettings webSettings = wv_question.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // The app's asset folder is the base URL, so relative paths in the stored HTML load
            // from the bundled assets.
            wv_question.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getQuestion(), "text/html", "utf-8", null);
            webSettings.setLoadsImagesAutomatically(true);


            final WebSettings webSettings1 = wv1.getSettings();
            webSettings1.setJavaScriptEnabled(true);
            wv1.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getOption1(), "text/html", "utf-8", null);
            webSettings1.setLoadsImagesAutomatically(true);

            final WebSettings webSettings2 = wv2.getSettings();
            webSettings2.setJavaScriptEnabled(true);
            wv2.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getOption2(), "text/html", "utf-8", null);
            webSettings2.setLoadsImagesAutomatically(true);

            final WebSettings webSettings3 = wv3.getSettings();
            webSettings3.setJavaScriptEnabled(true);
            wv3.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getOption3(), "text/html", "utf-8", null);
            webSettings3.setLoadsImagesAutomatically(true);

            final WebSettings webSettings4 = wv4.getSettings();
            webSettings4.setJavaScriptEnabled(true);
            wv4.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getOption4(), "text/html", "utf-8", null);
            webSettings4.setLoadsImagesAutomatically(true);




            // Size the radio buttons to the rendered option heights once the last option has loaded
            wv4.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {


                    rb1.setHeight(wv1.getMeasuredHeight());
                    rb2.setHeight(wv2.getMeasuredHeight());
                    rb3.setHeight(wv3.getMeasuredHeight());
                    rb4.setHeight(wv4.getMeasuredHeight());

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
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


                    // A question answered earlier gets its stored choice and its colours back once
                    // its options have loaded.
                    rbGroup.clearCheck();

                    if (currentQuestion.isAnswered) {
                        showSolution();
                    }

                }
            });


            // Raised after drawing, so the label reads from 1; for example, index 0 of 5 shows
            // Question: 1/5.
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
            // Not reached from the previous button, whose guard always leaves a valid index.
            finishQuiz();

        }
    }

    /**
     * Reached from onCreate, the next and continue buttons, and a timer that runs out. Past the
     * last index it hands over to finishQuiz.
     */
    private void showNextQuestion() {

        clearWebView();


        optionsWrap = findViewById(R.id.optionsWrap);
        // Goes back to the disabled tint until a new option is clicked.
        buttonConfirmNext.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.disabledColor));

        RelativeLayout bgLayout = findViewById(R.id.testWrapper);

        if (questionCounter < questionCountTotal) {
            AnimationHelper.slideInFromLeft(this, bgLayout);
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
            // The drawable is looked up by building its name from the question's test id; for
            // example, test id 5 looks for a drawable named topic5.
            Integer icon = this.getResources().getIdentifier("topic".concat(String.valueOf(currentQuestion.getTestId())), "drawable", this.getPackageName());
            topicIcon.setImageResource(icon);


            // The question is drawn both as text and in the WebView below.
            textViewQuestion.setText(Html.fromHtml(currentQuestion.getQuestion()));

            final WebSettings webSettings = wv_question.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Question HTML is loaded against the asset folder so that relative image paths in it
            // resolve.
            wv_question.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getQuestion(), "text/html", "utf-8", null);
            webSettings.setLoadsImagesAutomatically(true);


            final WebSettings webSettings1 = wv1.getSettings();
            webSettings1.setJavaScriptEnabled(true);
            wv1.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getOption1(), "text/html", "utf-8", null);
            webSettings1.setLoadsImagesAutomatically(true);

            final WebSettings webSettings2 = wv2.getSettings();
            webSettings2.setJavaScriptEnabled(true);
            wv2.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getOption2(), "text/html", "utf-8", null);
            webSettings2.setLoadsImagesAutomatically(true);

            final WebSettings webSettings3 = wv3.getSettings();
            webSettings3.setJavaScriptEnabled(true);
            wv3.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getOption3(), "text/html", "utf-8", null);
            webSettings3.setLoadsImagesAutomatically(true);

            final WebSettings webSettings4 = wv4.getSettings();
            webSettings4.setJavaScriptEnabled(true);
            wv4.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getOption4(), "text/html", "utf-8", null);
            webSettings4.setLoadsImagesAutomatically(true);




            // Size the radio buttons to the rendered option heights once the last option has loaded
            wv4.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {

                    rb1.setHeight(wv1.getMeasuredHeight());
                    rb2.setHeight(wv2.getMeasuredHeight());
                    rb3.setHeight(wv3.getMeasuredHeight());
                    rb4.setHeight(wv4.getMeasuredHeight());

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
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

                    // Redraws the result of a question answered before, after clearCheck has
                    // emptied the group.
                    if (currentQuestion.isAnswered) {
                        showSolution();
                    }

                }
            });


            questionCounter++;
            textViewQuestionCount.setText("Question: " + questionCounter + "/" + questionCountTotal);
            // Resets the flag for the newly shown question, which onSaveInstanceState then stores.
            answered = false;
            buttonConfirmNext.setText("Confirm");

            // Each newly shown question starts with the full budget, even one first seen earlier.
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
     * Shows the drawing overlay; it is closed with closeCanvas or the back button.
     */
    public void showRoughPage() {
        FrameLayout canvasFrame = findViewById(R.id.canvasWrapFrame);
        canvasFrame.setVisibility(View.VISIBLE);
    }

    private Button showFormula;

    /**
     * Hides the quiz panel and shows the formula for the current question's test above the
     * question. The scan keeps the last test whose id matches. When nothing matches,
     * formulaDetails stays null and the string join writes the word null after the heading.
     */
    public void openFormula() {

        FrameLayout explFrame = findViewById(R.id.explanationsWrap);
        explFrame.setVisibility(View.VISIBLE);

        RelativeLayout testLayout = findViewById(R.id.testWrapper);
        testLayout.setVisibility(View.GONE);

        String formulaDetails = null;
        for (int j = 0; j < testList.size(); j++) {
            if (testList.get(j).getTestId() == currentQuestion.getTestId()) {
                formulaDetails = testList.get(j).getFormulaDetails();
            }
        }

        final WebSettings webSettings = wvExp.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wvExp.loadDataWithBaseURL("file:///android_asset/", "<font color=#606bff size=3>Formula </font>" + formulaDetails, "text/html", "utf-8", null);
        webSettings.setLoadsImagesAutomatically(true);


        final WebSettings webSettings1 = wvExpQ.getSettings();
        webSettings1.setJavaScriptEnabled(true);
        wvExpQ.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getQuestion(), "text/html", "utf-8", null);
        webSettings1.setLoadsImagesAutomatically(true);

    }

    /**
     * Any exception from building or starting the share chooser is dropped.
     */
    public void openShareQuestion() {

        try {
            shareQuestion();

        } catch (Exception e) {
        }

    }

    /**
     * Hides the quiz panel and shows the stored explanation HTML with the question above it.
     * goBackToQuestion or the back button reverses this.
     */
    public void showExplanation() {

        FrameLayout explFrame = findViewById(R.id.explanationsWrap);
        explFrame.setVisibility(View.VISIBLE);

        RelativeLayout testLayout = findViewById(R.id.testWrapper);
        testLayout.setVisibility(View.GONE);


        final WebSettings webSettings = wvExp.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wvExp.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getExplanation(), "text/html", "utf-8", null);
        webSettings.setLoadsImagesAutomatically(true);


        final WebSettings webSettings1 = wvExpQ.getSettings();
        webSettings1.setJavaScriptEnabled(true);
        wvExpQ.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getQuestion(), "text/html", "utf-8", null);
        webSettings1.setLoadsImagesAutomatically(true);


    }

    /**
     * Loading about:blank empties both explanation WebViews.
     */
    public void clearWebView() {

        wvExp.loadUrl("about:blank");
        wvExpQ.loadUrl("about:blank");

    }


    /**
     * Only recolours the confirm button; the RadioGroup itself keeps a single option checked.
     */
    View.OnClickListener radio_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            buttonConfirmNext.setBackgroundTintList(ContextCompat.getColorStateList(QuizBookmarkedActivity.this, R.color.colorAccent1));

        }
    };

    private View.OnClickListener onClearCanvasClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            canvasView.clearCanvas();
        }
    };

    private View.OnClickListener onCloseCanvasClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            FrameLayout canvasFrame = findViewById(R.id.canvasWrapFrame);
            canvasFrame.setVisibility(View.GONE);

        }
    };



    /**
     * Acts only while the quiz panel is hidden. Unlike the back button, it leaves the explanation
     * WebViews loaded.
     */
    public void goBackToQuestion(){
        RelativeLayout qLayout = findViewById(R.id.testWrapper);

        if (qLayout.getVisibility() == View.GONE) {
            qLayout.setVisibility(View.VISIBLE);

            FrameLayout explFrame = findViewById(R.id.explanationsWrap);
            explFrame.setVisibility(View.GONE);
        }

    }


    /**
     * Divides by xdpi, the screen's physical horizontal dots per inch, over the 160 dpi baseline.
     * For example, with xdpi 320 the factor is 2, so 100 px gives 50 dp; dpToPx multiplies by the
     * same factor.
     */
    public int pxToDp(int px){
        return Math.round (px / (getApplicationContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public int dpToPx(int dp){
        return Math.round (dp * (getApplicationContext().getResources().getDisplayMetrics().xdpi/ DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Wraps the text in a CDATA section without escaping it.
     */
    public String convertToHtml(String text){
        return "<![CDATA["+ text +"]]>";
    }


    /**
     * Counts down from timeLeftInMillis, not from the full budget, so a restored question
     * continues where it stopped. The timer ticks once per second.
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
                // When time runs out, the label reads 00:00 and the quiz moves on, leaving the
                // question unanswered so it counts as skipped.
                timeLeftInMillis = 0;
                updateCountDownText();
                showNextQuestion();
            }
        }.start();
    }

    /**
     * Whole seconds are split into minutes and seconds; for example, 65000 ms shows 01:05. Below
     * 10000 ms the label turns red.
     */
    private void updateCountDownText() {
        int minutes = (int) (timeLeftInMillis / 1000) / 60;
        int seconds = (int) (timeLeftInMillis / 1000) % 60;

        String timeFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);

        textViewCountDown.setText(timeFormatted);

        if (timeLeftInMillis < 10000) {
            textViewCountDown.setTextColor(Color.RED);
        } else {
            textViewCountDown.setTextColor(textColorDefaultCd);
        }
    }

    private void checkAnswer() {
        answered = true;
        // The confirmed question keeps the time it was answered at.
        countDownTimer.cancel();

        // The option number is the checked button's position inside rbGroup plus one. It matches
        // getAnswerNr only while the four buttons are the group's children in order 1 to 4.
        RadioButton rbSelected = findViewById(rbGroup.getCheckedRadioButtonId());
        int answerNr = rbGroup.indexOfChild(rbSelected) + 1;

        // Kept on the question so that showSolution can check this option again when the question
        // is revisited.
        currentQuestion.userSelectedOption = answerNr;

        // A question can only be scored once, because the confirm handler calls checkAnswer only
        // while isAnswered is false.
        if (answerNr == currentQuestion.getAnswerNr()) {

            score++;
            textViewScore.setText("Score: " + score);
        }

        showSolution();
    }

    /**
     * First paints every option translucent red with white text and locks them. It then checks the
     * user's choice and repaints the correct option translucent green over the red. Values outside
     * 1 to 4 match no case, so nothing is checked or painted green.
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

        // After the last question, the button says Finish; its next press reaches finishQuiz
        // through showNextQuestion.
        if (questionCounter < questionCountTotal) {
            buttonConfirmNext.setText("Continue");
        } else {
            buttonConfirmNext.setText("Finish");
        }
    }

    /**
     * Swaps the quiz panel for the results panel and slides the results in.
     */
    private void showResultScreen() {

        RelativeLayout testWrapper = findViewById(R.id.testWrapper);
        testWrapper.setVisibility(View.GONE);

        RelativeLayout resultWrapper = findViewById(R.id.resultsWrapper);
        resultWrapper.setVisibility(View.VISIBLE);

        AnimationHelper.slideInFromRight(this, resultWrapper);

    }

    /**
     * Counts every question never confirmed, whether it was passed with the next button, left to
     * time out or never reached. For example, 10 questions with 6 correct and 3 skipped give 1
     * wrong in finishQuiz.
     */
    private Integer getSkippedQuestion() {
        Integer skippedCount = 0;

        for (int i = 0; i < questionList.size(); i++) {
            if (!questionList.get(i).isAnswered) {
                skippedCount = skippedCount + 1;
            }
        }

        return skippedCount;
    }

    /**
     * Writes the flag both to the in-memory question and to its database row. A question removed
     * from bookmarks stays in this run's list.
     */
    private void bookmarkQuestion(Boolean status) {

        QuizDbHelper dbHelper = new QuizDbHelper(this);

        if (status) {
            currentQuestion.isBookmarked = 1;
            dbHelper.updateBookmark(currentQuestion.getQuestionID(), 1);

            Toast.makeText(this, "Added To Bookmarks...", Toast.LENGTH_SHORT).show();

        } else {
            currentQuestion.isBookmarked = 0;
            dbHelper.updateBookmark(currentQuestion.getQuestionID(), 0);

            Toast.makeText(this, "Removed From Bookmarks...", Toast.LENGTH_SHORT).show();

        }


        if (currentQuestion.isBookmarked == 1) {
            addToBookmark.setVisibility(View.GONE);
            addedToBookmark.setVisibility(View.VISIBLE);
        } else {
            addToBookmark.setVisibility(View.VISIBLE);
            addedToBookmark.setVisibility(View.GONE);
        }
    }

    private void finishQuiz() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        RelativeLayout resultWrapper = findViewById(R.id.resultsWrapper);

        // A call made while results are already showing closes the activity and saves nothing.
        if (resultWrapper.getVisibility() == View.VISIBLE) {
            finish();
            return;
        }

        QuizDbHelper dbHelper = new QuizDbHelper(this);
        // Stores the score against testId, which comes from the intent, not from the questions.
        dbHelper.updateTestStats((double) score, testId);

        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_SCORE, score);
        setResult(RESULT_OK, resultIntent);

        ArcProgress arcProgress = findViewById(R.id.arc_progress);
        // Gives the score as a whole-number percentage; for example, 7 of 10 gives 70. With no
        // questions, 0.0 / 0 is NaN, and intValue turns it into 0.
        arcProgress.setProgress(Double.valueOf(((double) score / questionCountTotal) * 100).intValue());


        TextView correctAnsCount = findViewById(R.id.correctAnsCount);
        TextView wrongAnsCount = findViewById(R.id.wrongAnsCount);
        TextView skippedAnsCount = findViewById(R.id.skippedAnsCount);

        correctAnsCount.setText("Correct: " + score);

        // Wrong is what remains after correct and skipped answers are taken away from the total.
        wrongAnsCount.setText("Wrong: " + (questionCountTotal - score - getSkippedQuestion()));

        skippedAnsCount.setText("Skipped: " + getSkippedQuestion());

        showResultScreen();

        // The ad request is delayed by 1.5 seconds, so the results panel appears first.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitial();
            }
        }, 1500);
    }

    /**
     * Back closes the top layer first. On the results panel it ends the activity; it also closes
     * the explanation panel or the canvas. Otherwise it asks before quitting, and Yes goes to
     * finishQuiz, which saves the score and shows the results without closing.
     */
    @Override
    public void onBackPressed() {
        RelativeLayout resultWrapper = findViewById(R.id.resultsWrapper);
        if(resultWrapper.getVisibility() == View.VISIBLE){
            finish();

        }else {


            FrameLayout explFrame = findViewById(R.id.explanationsWrap);
            RelativeLayout qLayout = findViewById(R.id.testWrapper);

            if (explFrame.getVisibility() == View.VISIBLE) {
                explFrame.setVisibility(View.GONE);
                qLayout.setVisibility(View.VISIBLE);

                wvExp.loadUrl("about:blank");
                wvExpQ.loadUrl("about:blank");
            } else {

                FrameLayout canvasLayout = findViewById(R.id.canvasWrapFrame);

                if (canvasLayout.getVisibility() == View.VISIBLE) {
                    canvasLayout.setVisibility(View.GONE);
                    qLayout.setVisibility(View.VISIBLE);

                    wvExp.loadUrl("about:blank");
                    wvExpQ.loadUrl("about:blank");

                } else {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Quit Test")
                            .setMessage("Are you sure you want to Quit?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishQuiz();
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops a running timer, so its onFinish cannot call showNextQuestion after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_SCORE, score);
        // The 1-based counter is saved as is, and the restore step in onCreate lowers it by one.
        outState.putInt(KEY_QUESTION_COUNT, questionCounter);
        outState.putLong(KEY_MILLIS_LEFT, timeLeftInMillis);
        outState.putBoolean(KEY_ANSWERED, answered);
        outState.putParcelableArrayList(KEY_QUESTION_LIST, questionList);
    }


    /**
     * Resolves an image source name to a drawable resource in this package and sets its bounds to
     * the drawable's own size.
     */
    private class ImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            int id;

            id = getResources().getIdentifier(source, "drawable", getApplicationContext().getPackageName());
            Drawable d = getResources().getDrawable(id);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

            return d;
        }
    }

    /**
     * Ends this instance and starts a new one with the same ids. The new one reloads and
     * reshuffles the bookmarks and starts again at a score of 0.
     */
    private void restartTestQuiz() {
        finish();

        Intent i = new Intent( QuizBookmarkedActivity.this, QuizBookmarkedActivity.class);
        i.putExtra("testId", testId);
        i.putExtra("sectionId", sectionId);

        startActivity(i);

    }


}
