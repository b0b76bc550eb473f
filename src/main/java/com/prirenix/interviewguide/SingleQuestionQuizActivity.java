/*
 * Runs a timed multiple-choice quiz that shows one question at a time, with four HTML-rendered
 * options beside radio buttons. On a fresh start it loads a question list from QuizDbHelper
 * according to the sectionId extra, shuffles it, and draws the first question; on recreation it
 * restores the saved list, score and timer instead. A shared questionCounter, together with flags
 * stored on each Question, drives forward and back navigation. Each unanswered question gets a
 * countdown that moves on when it expires, and Confirm scores the choice and marks the solution.
 * Overlays show an explanation, a formula or a scratch canvas, and leaving the quiz opens the home
 * screen and may show an interstitial ad, throttled by a timestamp kept in shared preferences.
 */
package com.prirenix.interviewguide;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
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

/**
 * questionCounter always holds the index of the next question to draw, so once a question is on
 * screen it is one past the displayed index. The activity-level answered flag covers only the
 * question on screen, while each Question's isAnswered and userSelectedOption record every
 * question's state for later revisits.
 */
public class SingleQuestionQuizActivity extends AppCompatActivity {
    WebView wvExp;
    WebView wvExpQ;
    WebView wv1;
    WebView wv2;
    WebView wv3;
    WebView wv4;
    WebView wv_question;


    /**
     * Bundle keys shared by onSaveInstanceState and the restore branch of onCreate; each key
     * written there is read back there.
     */
    private static final String KEY_SCORE = "keyScore";
    private static final String KEY_QUESTION_COUNT = "keyQuestionCount";
    private static final String KEY_MILLIS_LEFT = "keyMillisLeft";
    private static final String KEY_ANSWERED = "keyAnswered";
    private static final String KEY_QUESTION_LIST = "keyQuestionList";
    /**
     * Working list in display (shuffled) order. Each Question also carries isAnswered,
     * userSelectedOption and isBookmarked, which navigation, showSolution and the bookmark buttons
     * read back.
     */
    private ArrayList<Question> questionList;
    private int questionCounter;
    /**
     * Size of questionList, fixed after loading; questionCounter reaching it means the quiz is
     * over.
     */
    private int questionCountTotal;
    private Question currentQuestion;
    private ImageView topicIcon;

    /**
     * Count of correct confirmed answers, incremented only in checkAnswer, which the Confirm
     * listener reaches at most once per question.
     */
    private int score;
    private Integer testId;
    private Integer sectionId;
    private long backPressedTime;

    private TextView textViewQuestion;
    private TextView textViewExplanation;
    private TextView textViewTestId;
    private TextView textViewScore;
    private TextView textViewQuestionCount;
    private TextView textViewCountDown;
    private RadioGroup rbGroup;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    RelativeLayout optionsWrap;
    private Button buttonConfirmNext;
    private Button button_next;
    private Button button_prev;
    private Button showExplanationButton;
    private Button showRoughWork;
    private Button showFormula;
    private Button addToBookmark;
    private Button addedToBookmark;
    private Button shareQuestion;
    private Button homeButton;
    private Button shareButton;
    private Button reviewButton;
    public ArrayList<Test> testList;
    FloatingActionButton backToQuestion;

    CanvasView canvasView;
    Button clearCanvas;
    Button closeCanvas;

    /**
     * Default text colours captured in onCreate before any recolouring, so a newly drawn question
     * can undo the white option text and the red countdown.
     */
    private ColorStateList textColorDefaultRb;
    private ColorStateList textColorDefaultCd;

    private CountDownTimer countDownTimer;
    /**
     * Remaining time for the current question, updated on every tick so it can be saved and
     * resumed; reset to COUNTDOWN_IN_MILLIS whenever a question is drawn.
     */
    private long timeLeftInMillis;

    /**
     * Set by checkAnswer and cleared whenever a question is drawn; saved in the bundle so a
     * restore can choose between redrawing the solution and resuming the timer.
     */
    private boolean answered;


    /**
     * Per-question time limit in milliseconds, that is 31 seconds.
     */
    private static final long COUNTDOWN_IN_MILLIS = 31000;

    InterstitialAd mInterstitialAd;
    /**
     * Records whether the last showInterstitial call displayed an ad; it stays null until a call
     * completes without an exception.
     */
    public Boolean showingAd;

    public static final String EXTRA_SCORE = "extraScore";


    @SuppressLint({"RestrictedApi", "ClickableViewAccessibility"})
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.single_question_mcq_template);
        // Cancels the notification posted under NotificationHelper.ALARM_TYPE_RTC, so opening the
        // quiz clears it.
        NotificationManager mNotificationManager =
                (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NotificationHelper.ALARM_TYPE_RTC);

        wvExp = findViewById(R.id.webView_explanation);
        wvExpQ = findViewById(R.id.webView_explanationQuestion);
        wv1 = findViewById(R.id.webView_opt1);
        wv2 = findViewById(R.id.webView_opt2);
        wv3 = findViewById(R.id.webView_opt3);
        wv4 = findViewById(R.id.webView_opt4);
        wv_question=findViewById(R.id.webView_Question);

        RelativeLayout canvasWrap = findViewById(R.id.canvasWrap);
        // The drawing surface is created in code and added to canvasWrap; its enclosing frame
        // stays hidden until showRoughPage.
        canvasView = new CanvasView(this);
        canvasWrap.addView(canvasView);
        clearCanvas = findViewById(R.id.clearCanvas);
        clearCanvas.setOnClickListener(onClearCanvasClick);
        closeCanvas = findViewById(R.id.closeCanvas);
        closeCanvas.setOnClickListener(onCloseCanvasClick);

        textViewQuestion = findViewById(R.id.text_view_question);
        textViewExplanation =findViewById(R.id.text_view_explanation);
        textViewScore = findViewById(R.id.text_view_score);
        textViewQuestionCount = findViewById(R.id.text_view_question_count);
        textViewTestId = findViewById(R.id.text_view_test_id);
        textViewCountDown = findViewById(R.id.text_view_countdown);
        rbGroup = findViewById(R.id.radio_group);
        rb1 = findViewById(R.id.radio_button1);
        rb2 = findViewById(R.id.radio_button2);
        rb3 = findViewById(R.id.radio_button3);
        rb4 = findViewById(R.id.radio_button4);

        // One listener serves all four options. It only recolours the Confirm button, while
        // rbGroup keeps the checked state exclusive.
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
        shareQuestion= findViewById(R.id.shareQuestion);
        addToBookmark=findViewById(R.id.addToBookmark);
        addedToBookmark=findViewById(R.id.addedToBookmark);
        homeButton=findViewById(R.id.homeButton);
        shareButton=findViewById(R.id.shareButton);
        reviewButton=findViewById(R.id.reviewButton);
        backToQuestion=findViewById(R.id.backToQuestion);
        // Captured here, before showSolution or updateCountDownText can change them.
        textColorDefaultRb = rb1.getTextColors();
        textColorDefaultCd = textViewCountDown.getTextColors();

        Intent intent = getIntent();
        // Both extras default to 1 when absent, which selects the first loading branch below.
        testId = intent.getIntExtra("testId", 1);
        sectionId = intent.getIntExtra("sectionId", 1);
        textViewTestId.setText("Track: "+testId);

        // A fresh start queries the database. A recreation reuses the saved list, so the shuffled
        // order and per-question answers survive a rotation.
        if(savedInstanceState == null) {
            QuizDbHelper dbHelper=new QuizDbHelper(SingleQuestionQuizActivity.this);
            // Section 1 loads from quiz_questions keyed by the lastQuickBytesID preference
            // (default 1). Section 2 loads from terms_quiz_questions for this testId, with 15 as
            // the third argument.
            if(sectionId ==1){
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                Integer lastQuickBytesId = prefs.getInt("lastQuickBytesID", 1);
                questionList = dbHelper.getSpecificQuestions("quiz_questions", lastQuickBytesId);
            }else if(sectionId ==2){
                questionList = dbHelper.getQuestions("terms_quiz_questions",testId,15);
            }
            // Kept for openFormula, which looks up the formula text by the current question's test
            // id.
            testList=dbHelper.getAllTests();
            questionCountTotal = questionList.size();
            // Shuffling after reading the size is harmless because only the order changes; the
            // first draw then takes index 0 of the shuffled list.
            Collections.shuffle(questionList);
            showNextQuestion();
        } else {
            questionList = savedInstanceState.getParcelableArrayList(KEY_QUESTION_LIST);
            questionCountTotal = questionList.size();
            // questionCounter is one past the displayed index (see the class comment), hence the
            // minus one: showNextQuestion draws the displayed question again.
            questionCounter = Math.max(savedInstanceState.getInt(KEY_QUESTION_COUNT) - 1, 0);
            testList = new QuizDbHelper(this).getAllTests();
            score = savedInstanceState.getInt(KEY_SCORE);
            textViewScore.setText("Score: " + score);
            showNextQuestion();
            // Read only after showNextQuestion, because drawing a question resets timeLeftInMillis
            // to the full limit and answered to false; reading first would lose the saved values.
            timeLeftInMillis = savedInstanceState.getLong(KEY_MILLIS_LEFT);
            answered = savedInstanceState.getBoolean(KEY_ANSWERED);
            // An unanswered question resumes the countdown that showNextQuestion started from the
            // saved remaining time. An answered one shows the frozen time and redraws the marked
            // solution.
            if(countDownTimer != null) {
                countDownTimer.cancel();
                startCountDown();
            }else if(answered) {
                updateCountDownText();
                showSolution();
            }
        }


        showExplanationButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Checks the model's isAnswered rather than the activity flag, so a revisited
                // question that was answered earlier still unlocks its explanation.
                if (currentQuestion.isAnswered) {
                    showExplanation();
                } else {
                    Toast.makeText(SingleQuestionQuizActivity.this, "Please select your answer first", Toast.LENGTH_SHORT).show();
                }
            }
        });
        showRoughWork.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showRoughPage();
            }
        });
        showFormula.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openFormula();
            }
        });
        shareQuestion.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openShareQuestion();
            }
        });
        addToBookmark.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                bookmarkQuestion(true);
            }
        });
        addedToBookmark.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                bookmarkQuestion(false);
            }
        });

        // Next moves on without scoring. The question left behind keeps isAnswered false, so it
        // counts as skipped unless it is answered on a later visit.
        button_next.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showNextQuestion();
            }
        });

        button_prev.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Since questionCounter is one past the shown index, going back one question needs
                // minus two, and showPrevQuestion then adds one again. Example: index 3 is shown
                // with counter 4, so the counter becomes 2, index 2 is drawn, and the counter ends
                // at 3. When index 0 is shown, 1 - 2 is negative and the press is ignored.
                if(questionCounter - 2 >= 0) {

                    questionCounter = questionCounter - 2;
                    showPrevQuestion();
                }

            }
        });

        buttonConfirmNext.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Confirm has two roles. On an unanswered question with a checked option, it marks
                // the question answered before scoring, which blocks a second score. Once the
                // question is answered, the button reads Continue or Finish and advances.
                if(!currentQuestion.isAnswered) {
                    if (rb1.isChecked() || rb2.isChecked() || rb3.isChecked() || rb4.isChecked()) {
                        currentQuestion.isAnswered=true;
                        checkAnswer();
                    } else {
                        Toast.makeText(SingleQuestionQuizActivity.this, "Please select an answer", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showNextQuestion();
                }

            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        backToQuestion.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                goBackToQuestion();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Any exception from building or launching the share chooser is discarded, leaving
                // the screen unchanged.
                try {
                    shareApp();
                }catch (Exception e){
                }
            }
        });
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Starts a new instance with the same extras, so the list is reloaded and
                // reshuffled and the score starts again from zero.
                restartTestQuiz();
            }
        });
        // Requests one interstitial, capped at the G content rating through the
        // max_ad_content_rating network extra.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");

        AdRequest adRequest = new AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
            .build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();

            }
        });
        // After each close, a new request with the same rating cap is issued, so an ad can be
        // ready for the next showInterstitial call. The other callbacks here take no action.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", "G");
                AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
                mInterstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode){

            }

            @Override
            public void onAdLeftApplication(){

            }
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
            @Override public void onAdLoaded() {
            }

        });
    }



    /**
     * Shows the loaded interstitial at most once per 72 seconds across launches, measured from a
     * timestamp in default shared preferences. With no stored time the gap defaults to 73000, just
     * over the limit, so a first ad can show. Example: an ad shown 60 seconds ago gives 60000, so
     * nothing is shown and showingAd becomes false. A parse failure or any other exception leaves
     * showingAd and the stored time unchanged.
     */
    public void showInterstitial() {
        try {
            long diffInMillis=73000;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String startTime = prefs.getString("lastAdShowTime", null);

            if(startTime != null){
                // The timestamp has one-second resolution, and it is written below with the same
                // pattern so that this parse matches it.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
                Date date1 = dateFormat.parse(startTime);
                Date date2 = new Date();
                diffInMillis = date2.getTime() - date1.getTime();
            }


            if (mInterstitialAd.isLoaded() && diffInMillis>72000) {

                // The time is stored just before showing, so the throttle counts from the moment
                // the ad appears.
                String lastAdShowTime = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
                SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                prefsEditor.putString("lastAdShowTime", lastAdShowTime).apply();
                showingAd=true;
                mInterstitialAd.show();
            }else {
                showingAd=false;
            }
        }catch(Exception e){
        }
    }

    /**
     * Sends fixed promotional text through the system chooser; nothing in it depends on the quiz
     * state.
     */
    public void shareApp() throws Exception {

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Interview Guide");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\nHi! Check this App, Interview Guide \n\n" + "Enhance your chances of clearing any Interview with this app. It helps you prepare for all job interviews. \n\n"+
                "https://play.google.com/store/apps/details?id=com.prirenix.interviewguide\n");
        startActivity(Intent.createChooser(shareIntent, "Choose one"));
    }
    /**
     * Html.fromHtml turns the stored HTML of the question and its four options into plain text,
     * labelled A to D in option order. Exceptions propagate to openShareQuestion.
     */
    public void shareQuestion() throws Exception {

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Interview Guide");
        String shareText = "\nHi! Can you answer this Question?  \n\n"+Html.fromHtml(currentQuestion.getQuestion());
        shareText+="\n\n Opt A. "+Html.fromHtml(currentQuestion.getOption1());
        shareText+="\n\n Opt B. "+Html.fromHtml(currentQuestion.getOption2());
        shareText+="\n\n Opt C. "+Html.fromHtml(currentQuestion.getOption3());
        shareText+="\n\n Opt D. "+Html.fromHtml(currentQuestion.getOption4());

        shareText+="\n\n https://play.google.com/store/apps/details?id=com.prirenix.aptitudetrainer\n";
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareText);
        startActivity(Intent.createChooser(shareIntent, "Choose one"));
    }
    /**
     * Builds the same message as shareQuestion, but inserts the stored strings as they are, tags
     * included.
     */
    public void shareQuestionSimple() throws Exception {

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Interview Guide");
        String shareText = "\nHi! Can you answer this Question?  \n\n"+currentQuestion.getQuestion();
        shareText+="\n\n Opt A. "+currentQuestion.getOption1();
        shareText+="\n\n Opt B. "+currentQuestion.getOption2();
        shareText+="\n\n Opt C. "+currentQuestion.getOption3();
        shareText+="\n\n Opt D. "+currentQuestion.getOption4();

        shareText+="\n\n https://play.google.com/store/apps/details?id=com.prirenix.aptitudetrainer\n";
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareText);
        startActivity(Intent.createChooser(shareIntent, "Choose one"));
    }

    /**
     * Draws the question at questionCounter after the back button has moved it. It mirrors
     * showNextQuestion, except that it sets the bookmark buttons before the bounds check and does
     * not change the topic icon.
     */
    private void showPrevQuestion() {
        // The index is in range here because the only caller runs after checking that
        // questionCounter - 2 >= 0.
        if(questionList.get(questionCounter).isBookmarked==1){
            addToBookmark.setVisibility(View.GONE);
            addedToBookmark.setVisibility(View.VISIBLE);
        } else {
            addToBookmark.setVisibility(View.VISIBLE);
            addedToBookmark.setVisibility(View.GONE);
        }

        clearWebView();
        optionsWrap=findViewById(R.id.optionsWrap);
        // Confirm stays greyed until radio_listener sees an option click.
        buttonConfirmNext.setBackgroundTintList(ContextCompat.getColorStateList(SingleQuestionQuizActivity.this, R.color.disabledColor));

        RelativeLayout testWrap = findViewById(R.id.testWrapper);
        // The slide animation runs only when a question will actually be drawn.
        if(questionCounter < questionCountTotal) {
            AnimationHelper.slideInFromLeft(this,testWrap);
        }
        // A transparent background, the default text colour and restored clickability undo the
        // marking and locking that showSolution applied to the previous question.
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

        if(!(questionCounter < questionCountTotal)) {
            finishQuiz();
        } else {
            currentQuestion = questionList.get(questionCounter);
            textViewQuestion.setText(Html.fromHtml(currentQuestion.getQuestion()));

            // Each WebView renders HTML with JavaScript on and the app's asset folder as base URL,
            // so relative references in the question HTML resolve to bundled assets.
            wv_question.getSettings().setJavaScriptEnabled( true );
            wv_question.loadDataWithBaseURL("file:///android_asset/",
                    currentQuestion.getQuestion(), "text/html", "utf-8", null);
            wv_question.getSettings().setLoadsImagesAutomatically( true );

            wv1.getSettings().setJavaScriptEnabled( true );
            wv1.loadDataWithBaseURL("file:///android_asset/",
                    currentQuestion.getOption1(), "text/html", "utf-8", null);
            wv1.getSettings().setLoadsImagesAutomatically( true );
            wv2.getSettings().setJavaScriptEnabled( true );
            wv2.loadDataWithBaseURL("file:///android_asset/",
                    currentQuestion.getOption2(), "text/html", "utf-8", null);
            wv2.getSettings().setLoadsImagesAutomatically( true );
            wv3.getSettings().setJavaScriptEnabled( true );
            wv3.loadDataWithBaseURL("file:///android_asset/",
                    currentQuestion.getOption3(), "text/html", "utf-8", null);
            wv3.getSettings().setLoadsImagesAutomatically( true );
            wv4.getSettings().setJavaScriptEnabled( true );
            wv4.loadDataWithBaseURL("file:///android_asset/",
                    currentQuestion.getOption4(), "text/html", "utf-8", null);
            wv4.getSettings().setLoadsImagesAutomatically( true );



            // Only wv4's page-finished callback is hooked. It is replaced on every draw, so one
            // callback is live for the current question.
            wv4.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Match each radio button's height to its rendered option
                    rb1.setHeight(wv1.getMeasuredHeight());
                    rb2.setHeight(wv2.getMeasuredHeight());
                    rb3.setHeight(wv3.getMeasuredHeight());
                    rb4.setHeight(wv4.getMeasuredHeight());
                    // Heights are applied again 200 ms later to pick up sizes measured in a later
                    // layout pass.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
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
                    // The check is cleared once loading finishes, then showSolution re-checks the
                    // saved option, so a revisited answered question shows both the user's choice
                    // and the correct one.
                    rbGroup.clearCheck();
                    if(currentQuestion.isAnswered) {
                        showSolution();
                    }
                }
            });

            // Incremented after the question is read, which keeps the counter one past the
            // displayed index.
            questionCounter++;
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
        }
    }

    /**
     * Draws questionList[questionCounter]. It is used on launch, on restore, by Next and Continue,
     * and when the timer expires. When the counter has reached the total it ends the quiz instead.
     * Example: with 15 questions, index 14 leaves the counter at 15, so the following call runs
     * finishQuiz.
     */
    private void showNextQuestion() {
        // Blanks the explanation views so an overlay opened for this question cannot show the
        // previous question's content.
        clearWebView();
        optionsWrap=findViewById(R.id.optionsWrap);
        buttonConfirmNext.setBackgroundTintList(ContextCompat.getColorStateList(SingleQuestionQuizActivity.this, R.color.disabledColor));

        RelativeLayout testWrap = findViewById(R.id.testWrapper);
        if(questionCounter < questionCountTotal) {
            AnimationHelper.slideInFromLeft(this,testWrap);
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

        if(!(questionCounter < questionCountTotal)) {
            finishQuiz();
        } else {


            currentQuestion = questionList.get(questionCounter);
            if(currentQuestion.isBookmarked==1){
                addToBookmark.setVisibility(View.GONE);
                addedToBookmark.setVisibility(View.VISIBLE);
            } else {
                addToBookmark.setVisibility(View.VISIBLE);
                addedToBookmark.setVisibility(View.GONE);
            }
            topicIcon=findViewById(R.id.topicIcon);
            // The topic image is looked up by name from the question's test id; test id 7, for
            // instance, resolves the drawable named topic7.
            Integer iconID=getResources().getIdentifier("topic"+currentQuestion.getTestId(),"drawable",getPackageName());
            topicIcon.setImageResource(iconID);

            wv_question.getSettings().setJavaScriptEnabled( true );
            wv_question.loadDataWithBaseURL("file:///android_asset/",
                    currentQuestion.getQuestion(), "text/html", "utf-8", null);
            wv_question.getSettings().setLoadsImagesAutomatically( true );

            wv1.getSettings().setJavaScriptEnabled( true );
            wv1.loadDataWithBaseURL("file:///android_asset/",
                    currentQuestion.getOption1(), "text/html", "utf-8", null);
            wv1.getSettings().setLoadsImagesAutomatically( true );
            wv2.getSettings().setJavaScriptEnabled( true );
            wv2.loadDataWithBaseURL("file:///android_asset/",
                    currentQuestion.getOption2(), "text/html", "utf-8", null);
            wv2.getSettings().setLoadsImagesAutomatically( true );
            wv3.getSettings().setJavaScriptEnabled( true );
            wv3.loadDataWithBaseURL("file:///android_asset/",
                    currentQuestion.getOption3(), "text/html", "utf-8", null);
            wv3.getSettings().setLoadsImagesAutomatically( true );
            wv4.getSettings().setJavaScriptEnabled( true );
            wv4.loadDataWithBaseURL("file:///android_asset/",
                    currentQuestion.getOption4(), "text/html", "utf-8", null);
            wv4.getSettings().setLoadsImagesAutomatically( true );



            wv4.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Match each radio button's height to its rendered option
                    rb1.setHeight(wv1.getMeasuredHeight());
                    rb2.setHeight(wv2.getMeasuredHeight());
                    rb3.setHeight(wv3.getMeasuredHeight());
                    rb4.setHeight(wv4.getMeasuredHeight());
                    new android.os.Handler().postDelayed(
                            new Runnable() {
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
                    if(currentQuestion.isAnswered) {
                        showSolution();
                    }
                }
            });

            questionCounter++;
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
        }
    }

    /**
     * Resolves an img source as a drawable resource name in this package and bounds it at its
     * intrinsic size, so Html can lay the image out. A source with no matching drawable gives id
     * 0, for which Resources.getDrawable throws NotFoundException.
     */
    private class ImageGetter implements Html.ImageGetter {
        public ImageGetter() {

        }
        @Override
        public Drawable getDrawable(String source) {
            int id;
            id = SingleQuestionQuizActivity.this.getResources().getIdentifier(source,
                            "drawable", SingleQuestionQuizActivity.this.getApplicationContext().getPackageName());
            Drawable d = getResources().getDrawable(id);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    }

    /**
     * Shows the scratch-canvas frame over the question screen. The drawing persists until
     * clearCanvas, and the frame is closed by closeCanvas or Back.
     */
    public void showRoughPage(){
        FrameLayout canvasWrap = findViewById(R.id.canvasWrapFrame);
        canvasWrap.setVisibility(View.VISIBLE);

    }
    /**
     * Replaces the question screen with the explanation overlay, showing the formula for the test
     * the current question belongs to, with the question above it.
     */
    public void openFormula(){
        FrameLayout explanationWrap = findViewById(R.id.explanationsWrap);
        explanationWrap.setVisibility(View.VISIBLE);
        RelativeLayout testWrap = findViewById(R.id.testWrapper);
        testWrap.setVisibility(View.GONE);

        String formulaExp=null;
        // Linear scan by test id. If several tests match, the last one wins; if none match, the
        // concatenation below inserts the text null.
        for(int i=0; i<this.testList.size();i++) {
            if(this.testList.get(i).getTestId() == currentQuestion.getTestId()){
                formulaExp=this.testList.get(i).getFormulaDetails();
            }
        }

        wvExp.getSettings().setJavaScriptEnabled( true );
        String exp="<font color=#606bff size=3>Formula </font>"+formulaExp;
        wvExp.loadDataWithBaseURL("file:///android_asset/", exp, "text/html", "utf-8", null);

        wvExp.getSettings().setLoadsImagesAutomatically( true );

        wvExpQ.getSettings().setJavaScriptEnabled( true );
        wvExpQ.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getQuestion(), "text/html", "utf-8", null);
        wvExpQ.getSettings().setLoadsImagesAutomatically( true );

    }

    /**
     * Any exception from shareQuestion is discarded.
     */
    public void openShareQuestion(){
        try {
            shareQuestion();
        }catch (Exception e){
        }
    }
    /**
     * Reachable only once the question is answered. The explanation fills wvExp and the question
     * fills wvExpQ, and both are blanked again by clearWebView or by Back.
     */
    public void showExplanation(){
        FrameLayout explanationWrap = findViewById(R.id.explanationsWrap);
        explanationWrap.setVisibility(View.VISIBLE);
        RelativeLayout testWrap = findViewById(R.id.testWrapper);
        testWrap.setVisibility(View.GONE);
        wvExp.getSettings().setJavaScriptEnabled( true );
        wvExp.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getExplanation(), "text/html", "utf-8", null);
        wvExp.getSettings().setLoadsImagesAutomatically( true );

        wvExpQ.getSettings().setJavaScriptEnabled( true );
        wvExpQ.loadDataWithBaseURL("file:///android_asset/", currentQuestion.getQuestion(), "text/html", "utf-8", null);
        wvExpQ.getSettings().setLoadsImagesAutomatically( true );

    }
    public void clearWebView(){
        wvExp.loadUrl("about:blank");
        wvExpQ.loadUrl("about:blank");
    }

    /**
     * Acts only while the question screen is hidden, that is after showExplanation or openFormula;
     * the canvas frame is left as it is.
     */
    public void goBackToQuestion(){
        RelativeLayout testWrap = findViewById(R.id.testWrapper);
        if(testWrap.getVisibility() == View.GONE) {
            testWrap.setVisibility(View.VISIBLE);
            FrameLayout explanationWrap = findViewById(R.id.explanationsWrap);
            explanationWrap.setVisibility(View.GONE);
        }
    }
    /**
     * Divides by horizontal dpi over DENSITY_DEFAULT (160). Example: at xdpi 320 the factor is 2,
     * so 20 px gives 10.
     */
    public int pxToDp(int px) {

        Resources resources = getApplicationContext().getResources();

        DisplayMetrics metrics = resources.getDisplayMetrics();

        return Math.round( px / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT) );

    }

    /**
     * Inverse of pxToDp: at xdpi 320, 10 dp gives 20 px, with Math.round taking the nearest
     * integer.
     */
    public int dpToPx(int dp) {

        Resources resources = getApplicationContext().getResources();

        DisplayMetrics metrics = resources.getDisplayMetrics();

        return Math.round( dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT) );

    }

    /**
     * Wraps the text unchanged in CDATA markers; for example, a<b becomes <![CDATA[a<b]]>.
     */
    public String convertToHtml(String display){

        return "<![CDATA["+display+"]]>";


    }

    /**
     * Ticks once a second from timeLeftInMillis rather than the full limit, so a restored question
     * resumes from its saved time. It overwrites countDownTimer, so callers cancel the previous
     * timer first.
     */
    private void startCountDown() {
        countDownTimer = new CountDownTimer(timeLeftInMillis, 1000) {
            @Override public void onTick(long millisUntilFinished) {
                timeLeftInMillis = millisUntilFinished;
                updateCountDownText();
            }

            // On expiry the question keeps isAnswered false and the quiz advances. It then counts
            // as skipped, and a later revisit starts a fresh full countdown for it.
            @Override public void onFinish() {
                timeLeftInMillis = 0;
                updateCountDownText();
                showNextQuestion();
            }
        }.start();
    }

    /**
     * Formats whole seconds as mm:ss; for example, 75000 gives 01:15, and 9500 gives 00:09 shown
     * in red because it is below 10000.
     */
    private void updateCountDownText() {
        int minutes = (int) (timeLeftInMillis / 1000) / 60;
        int seconds = (int) (timeLeftInMillis / 1000) % 60;

        String timeFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);

        textViewCountDown.setText(timeFormatted);

        if(timeLeftInMillis < 10000) {
            textViewCountDown.setTextColor(Color.RED);
        } else {
            textViewCountDown.setTextColor(textColorDefaultCd);
        }
    }

    /**
     * The answer number is the checked button's 1-based position among rbGroup's children, so the
     * four options must be the group's children in order. Example: the third button has index 2,
     * giving 3, which scores if getAnswerNr() is 3.
     */
    private void checkAnswer() {
        answered = true;
        // The confirmed question keeps the time it was answered at.
        countDownTimer.cancel();

        RadioButton rbSelected = findViewById(rbGroup.getCheckedRadioButtonId());
        int answerNr = rbGroup.indexOfChild(rbSelected) + 1;
        currentQuestion.userSelectedOption=answerNr;
        if(answerNr == currentQuestion.getAnswerNr()) {
            score++;
            textViewScore.setText("Score: " + score);
        }

        showSolution();
    }

    /**
     * Marks the current question's result and locks the options. All four get one tint and white
     * text, then the correct option gets a second tint. The user's option is re-checked from
     * userSelectedOption, and a value outside 1 to 4 checks nothing.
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

        // The counter is already one past the shown question. Example: with 10 questions, index 9
        // leaves the counter at 10, so the button reads Finish, and pressing it reaches finishQuiz
        // through showNextQuestion.
        if (questionCounter < questionCountTotal) {
            buttonConfirmNext.setText("Continue");
        } else {
            buttonConfirmNext.setText("Finish");
        }
    }

    /**
     * Swaps the question screen for the results panel with a slide. onBackPressed finishes the
     * activity while this panel is visible.
     */
    private void showResultScreen() {
        RelativeLayout testWrap = findViewById(R.id.testWrapper);
        testWrap.setVisibility(View.GONE);
        RelativeLayout resultsWrapper = findViewById(R.id.resultsWrapper);
        resultsWrapper.setVisibility(View.VISIBLE);
        AnimationHelper.slideInFromRight(this,resultsWrapper);
    }

    /**
     * Counts every question in the list whose isAnswered is false, including those never reached
     * and those that timed out.
     */
    private Integer getSkippedQuestion() {
        Integer questionsSkipped = 0;
        for(int a=0;a<questionList.size();a++) {
            if(!questionList.get(a).isAnswered) {
                questionsSkipped++;
            }
        }
        return questionsSkipped;
    }

    /**
     * Writes the flag to both the model and the database by question id, then shows exactly one of
     * the two bookmark buttons. The model flag lets a later visit show the right button without
     * another query.
     */
    private void bookmarkQuestion(Boolean isAdded) {
        QuizDbHelper dbHelper = new QuizDbHelper(this);
        if(isAdded) {
            currentQuestion.isBookmarked=1;
            dbHelper.updateBookmark(currentQuestion.getQuestionID(),1);
            Toast.makeText(this, "Added To Bookmarks...", Toast.LENGTH_SHORT).show();
        } else {
            currentQuestion.isBookmarked=0;
            dbHelper.updateBookmark(currentQuestion.getQuestionID(),0);
            Toast.makeText(this, "Removed From Bookmarks...", Toast.LENGTH_SHORT).show();
        }

        if(currentQuestion.isBookmarked==1){
            addToBookmark.setVisibility(View.GONE);
            addedToBookmark.setVisibility(View.VISIBLE);
        } else {
            addToBookmark.setVisibility(View.VISIBLE);
            addedToBookmark.setVisibility(View.GONE);
        }

    }

    /**
     * Stops the timer so its onFinish cannot draw another question after the user has left, then
     * opens HomeActivity and finishes. After 1500 ms it tries the interstitial, which appears only
     * if an ad is loaded and the throttle allows it.
     */
    private void finishQuiz() {
        if(countDownTimer != null)
            countDownTimer.cancel();
        goToHomePage();

        new android.os.Handler().postDelayed(
            new Runnable() {
                public void run() {
                    showInterstitial();
                }
            }, 1500);
    }

    /**
     * Back unwinds one layer at a time. The results panel finishes the activity, while the
     * explanation overlay or the canvas closes and the question screen returns. Otherwise a
     * confirmation dialog opens, whose Yes runs finishQuiz and whose No only dismisses it.
     */
    @Override public void onBackPressed() {
        RelativeLayout resultsWrap = findViewById(R.id.resultsWrapper);
        if(resultsWrap.getVisibility() == View.VISIBLE) {
            finish();
            return;
        }
        FrameLayout explWrap = findViewById(R.id.explanationsWrap);
        RelativeLayout testWrap = findViewById(R.id.testWrapper);
        if(explWrap.getVisibility() == View.VISIBLE) {
            explWrap.setVisibility(View.GONE);
            testWrap.setVisibility(View.VISIBLE);
            wvExp.loadUrl("about:blank");
            wvExpQ.loadUrl("about:blank");
            return;
        }
        FrameLayout canvasWrap =findViewById(R.id.canvasWrapFrame);
        if(canvasWrap.getVisibility() == View.VISIBLE) {
            canvasWrap.setVisibility(View.GONE);
            testWrap.setVisibility(View.VISIBLE);
            wvExp.loadUrl("about:blank");
            wvExpQ.loadUrl("about:blank");
            return;
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setTitle("Quit Test");
        adb.setMessage("Are you sure you want to Quit?");
        adb.setPositiveButton("Yes", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishQuiz();
            }
        });
        adb.setNegativeButton("No", null);
        adb.show();
    }


    /**
     * Cancelling stops ticks from updating views, and stops onFinish from drawing a question,
     * after the activity is destroyed.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if(countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Saves the one-past counter, remaining time, answered flag and the list in its shuffled
     * order. The restore path subtracts one from the counter and does not reshuffle.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_SCORE, score);
        outState.putInt(KEY_QUESTION_COUNT, questionCounter);
        outState.putLong(KEY_MILLIS_LEFT, timeLeftInMillis);
        outState.putBoolean(KEY_ANSWERED, answered);
        outState.putParcelableArrayList(KEY_QUESTION_LIST, questionList);
    }

    /**
     * Only recolours Confirm to the accent colour. Each draw resets it to the disabled colour, and
     * Confirm's own check for a selected option does not depend on this colour.
     */
    View.OnClickListener radio_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buttonConfirmNext.setBackgroundTintList(ContextCompat.getColorStateList(SingleQuestionQuizActivity.this, R.color.colorAccent1));
        }
    };
    /**
     * Wipes the drawing but leaves the canvas open.
     */
    private View.OnClickListener onClearCanvasClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            canvasView.clearCanvas();
        }
    };

    /**
     * Hides the canvas frame; the drawing is kept for the next showRoughPage.
     */
    private View.OnClickListener onCloseCanvasClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FrameLayout canvasWrap = findViewById(R.id.canvasWrapFrame);
            canvasWrap.setVisibility(View.GONE);
        }
    };

    /**
     * Finishes this instance and starts a new one with the same extras, so the quiz reloads and
     * reshuffles with the score at zero.
     */
    private void restartTestQuiz() {
        finish();
        Intent intent = new Intent(this, SingleQuestionQuizActivity.class);
        intent.putExtra("testId", testId);
        intent.putExtra("sectionId", sectionId);
        startActivity(intent);
    }
    /**
     * Finishing after starting HomeActivity keeps this quiz off the back stack, so Back from the
     * home screen does not return here.
     */
    private void goToHomePage() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
