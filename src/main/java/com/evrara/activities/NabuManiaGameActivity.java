/*
 * Runs a timed multiple-choice quiz: it requests a question set from the server, shows one
 * question at a time with four radio options, and posts the collected answers when the user
 * finishes. Server replies arrive in onResponse or onErrorResponse, keyed by request code, and a
 * failure offers a retry that sends the matching request again. Navigation moves currentIndex
 * through the questions. Four parallel lists hold the results for each position: selected radio
 * ids, question ids, answer ids and question-time text, written by Next and Finish. Two
 * handler-driven runnables refresh an overall clock and a per-question clock. Three one-time
 * lifelines can hide two wrong options, check the correct one, or drop the current question.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.squareup.picasso.Picasso;
import com.evrara.R;
import com.evrara.model.EmptyModel;
import com.evrara.model.QuestionBankResponse;
import com.evrara.model.SavedResponse;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, Volley success listener and Volley error listener, so every
 * button and every request on this screen reports back to the methods below.
 */
public class NabuManiaGameActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {
    /**
     * Holds the most recent bitmap decoded by loadDrawable, written from the image-download
     * threads.
     */
    private Bitmap mIcon11;
    TextView currentQuestionNoText, totalQuestionNoText, questionText, questionTimerText,
            overallTimerText, questionNumberText;
    RadioGroup optionsGroup;
    RadioButton optionA;
    RadioButton optionB;
    RadioButton optionC;
    RadioButton optionD;
    /**
     * Radio button looked up from the group's checked id when Next or Finish saves an answer; its
     * tag supplies the answer id.
     */
    RadioButton selectedOption;
    ImageView nextButton,backButton,finishButton,fiftyFiftyButton,flipQuestionButton,showAnswerButton;
    AppPreferences userSession;
    EditText nameEditText,mobileEditText,emailEditText;
    /**
     * Questions in display order, replaced when a question set arrives and shrunk by the flip
     * lifeline; its positions define the index space of the parallel lists below.
     */
    ArrayList<QuestionBankResponse.QuestionItem> questions;
    /**
     * After loading, holds a copy of the answers of the last question whose answer list was
     * non-null.
     */
    ArrayList<QuestionBankResponse.QuestionItem.AnswerOption> currentOptions;
    /**
     * The initializer applies only to overallTimerHandler; questionTimerHandler stays null until
     * showFirstQuestion creates it, which is why onDestroy checks it for null.
     */
    private Handler questionTimerHandler,overallTimerHandler = new Handler(); // the handlers for the timers
    private long overallStartTime = 0L; // timer to keep track of actual time for the overall time
    long overallSegmentMillis=0L; // time elapsed since the overall timer was started
    /**
     * Only the Finish handler adds to this, so until Finish runs the total equals the current
     * segment.
     */
    long accumulatedOverallTime=0L; // cumulative time
    long totalOverallTime = 0L; // the total time through the exam
    private long questionStartTime = 0L; // timer to keep track of actual time for the question
    long questionElapsedMillis = 0L; // time to keep track of individual question time
    /**
     * Per question position: the view id of the checked radio button, or 0 when Next or Finish
     * left the question unanswered; the restore code maps the id back to one of the four buttons.
     */
    List<Integer> selectedOptionIds = new ArrayList<>();
    /**
     * Question ids in display order, appended on load and kept aligned with questions by the flip
     * lifeline; submitExam sends them as an indexed array.
     */
    List<String> questionIds = new ArrayList<>();
    /**
     * Per position: the answer id taken from the checked button's tag, or an empty string when
     * nothing was checked.
     */
    List<String> answers = new ArrayList<>();
    /**
     * Per position: the question clock's HH:MM:SS text, captured when Next left that question.
     */
    List<String> questionTimes = new ArrayList<>();
    /**
     * Overall clock text captured at Finish and sent as the exam's time taken.
     */
    String timeTaken;
    /**
     * Zero-based position of the question on screen; every read of questions and of the parallel
     * lists uses it.
     */
    int currentIndex = 0;
    /**
     * Position of the final question, set to size minus one on load (10 questions give 9) and
     * decremented by each flip so it tracks the shrunken list.
     */
    int lastQuestionIndex;
    private ImageView questionImage;

    /**
     * Each lifeline flag is set once its dialog is confirmed and never reset, so each lifeline
     * works once per activity instance.
     */
    boolean fiftyFiftyUsed = false;
    boolean flipUsed = false;
    boolean showAnswerUsed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before listeners are attached, and both happen before the request,
        // because the response handler writes into those views; any exception here is only
        // printed, leaving the screen as far as it got.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_nabu_test);
            userSession =  new AppPreferences(this);

            AppUtils.setupToolbarWithBack(getResources().getString(R.string.assessment_test), this);

            // Sends one screen-view hit under this screen name through the tracker returned here.
            Tracker t = AnalyticsA.getTracker();
            t.setScreenName("NabuManiaGameActivity");
            t.send(new HitBuilders.ScreenViewBuilder().build());
            bindViews();
            setListeners();
            fetchQuestions();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's home arrow behaves like the system Back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // Downloads the image at the given URL and wraps it in a drawable
    private Drawable loadDrawable(String urls) {
        // Stays null when the URL cannot be parsed or read. A plain-text option makes new URL
        // throw MalformedURLException, which is an IOException, so the method returns null and the
        // caller clears that option's drawable.
        Bitmap bitmap = null;
        try {
            URL url = new URL(urls);
            // Try-with-resources closes the stream even when decoding fails.
            try (InputStream inputStream = (InputStream) url.getContent()) {
                // decodeStream returns null for data that is not an image, and the final check
                // turns that into a null drawable.
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("FragmentActivity",e.getMessage());
        }
        mIcon11 = bitmap;
        return bitmap == null ? null : new BitmapDrawable(getResources() , bitmap);
    }

    /**
     * Sends again whichever request failed, chosen by the request code given to showErrorDialog,
     * then closes the dialog; any other code only closes it.
     */
    private void retryAction(int requestCode, DialogInterface dialog, int which) {
        if (requestCode == Endpoints.RequestCodes.getNabuExamQuestion)
            fetchQuestions();
        else if (requestCode == Endpoints.RequestCodes.saveNabuExam)
            submitExam();
        else if (requestCode == Endpoints.RequestCodes.updateBasicUserDetail)
            updateUserDetails();
        dialog.dismiss();
    }

    /**
     * Shows the failure message with a single Retry button bound to retryAction for the same
     * request code. Because the dialog is cancelable, dismissing it leaves no request pending and
     * the screen stays as it was.
     */
    private void showErrorDialog(String messager, Activity activity, final int requestCode) {
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(messager)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        (dialog, which) -> retryAction(requestCode, dialog, which)).show();
    }

    /**
     * Fetches the option image on a new thread because loadDrawable does blocking network I/O,
     * which the main thread cannot perform. The question object is captured first so the result
     * can be matched to it later.
     */
    private void setOptionImage(int optionNumber, RadioButton option) {
        QuestionBankResponse.QuestionItem question = questions.get(currentIndex);
        String url = question.getAnswers().get(optionNumber).getAnswer();
        new Thread(() -> {
            Drawable drawable = loadDrawable(url);
            // Views may only change on the UI thread, so the drawable is posted back to the
            // button. It is attached only if the same question object is still current and in
            // range, so a slow download never decorates an option of a later or flipped question.
            option.post(() -> {
                if (currentIndex >= 0 && currentIndex < questions.size() && questions.get(currentIndex) == question)
                    option.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
            });
        }).start();
    }

    /**
     * Negative-button handler: closes the dialog without setting flipUsed, so the flip stays
     * available.
     */
    private static void cancelFlip(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Drops the current question and its entries in the parallel lists, then relies on
     * loadNextQuestion's increment to land on the same index, which now holds the following
     * question. Example: with 5 questions at index 2, the lists shrink to 4, currentIndex becomes
     * 1 and lastQuestionIndex 3, and loadNextQuestion moves to index 2, the former fourth
     * question. At the last index (4 of 5), both values become 3 and loadNextQuestion stays there,
     * showing the new last question with Finish.
     */
    private void onFlipConfirmed(DialogInterface dialog, int which) {
        // Brings back any options hidden by 50-50 before the replacement question is shown.
        optionA.setVisibility(View.VISIBLE);
        optionB.setVisibility(View.VISIBLE);
        optionC.setVisibility(View.VISIBLE);
        optionD.setVisibility(View.VISIBLE);
        flipUsed = true;

        // questions and questionIds are removed without a check. The other three lists hold
        // entries only for positions already left with Next, so each is trimmed only when it is
        // long enough.
        questions.remove(currentIndex);
        questionIds.remove(currentIndex);
        if (selectedOptionIds.size() > currentIndex)
            selectedOptionIds.remove(currentIndex);
        if (answers.size() > currentIndex)
            answers.remove(currentIndex);
        if (questionTimes.size() > currentIndex)
            questionTimes.remove(currentIndex);
        currentIndex--;
        lastQuestionIndex--;
        loadNextQuestion();
        // The total shown drops by one; loadNextQuestion has already refreshed the current number.
        totalQuestionNoText.setText(questions.size()+"");
        Log.e("size",questions.size()+"");

    }

    /**
     * Negative-button handler: closes the dialog and keeps the show-answer lifeline unused.
     */
    private static void cancelShowAnswer(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Sets the flag first, so confirming uses up the lifeline even for a question with no flagged
     * option. It then checks the first option, in A-to-D order, whose correct flag equals 1. The
     * check is only saved as an answer when Next or Finish runs.
     */
    private void showAnswer(DialogInterface dialog, int which) {
        showAnswerUsed = true;

        for (int i = 0; i < 4; i ++) {
            RadioButton correctAnswer = null;
            if (questions.get(currentIndex).getAnswers().get(0).getCorrectFlag() == 1) {
                correctAnswer = optionA;
            } else if (questions.get(currentIndex).getAnswers().get(1).getCorrectFlag() == 1) {
                correctAnswer = optionB;
            } else if (questions.get(currentIndex).getAnswers().get(2).getCorrectFlag() == 1) {
                correctAnswer = optionC;
            } else if (questions.get(currentIndex).getAnswers().get(3).getCorrectFlag() == 1) {
                correctAnswer = optionD;
            } else
                continue;
            correctAnswer.setChecked(true);
        }
    }

    /**
     * Negative-button handler: closes the dialog and leaves fiftyFiftyUsed false.
     */
    private static void cancelFiftyFifty(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Keeps the first option flagged correct plus one fixed partner and hides the other two:
     * correct A keeps D, B keeps C, C keeps A, D keeps B. Example: if option C is flagged, B and D
     * are set GONE. Hidden options return when Next, Finish or a flip makes all four visible
     * again.
     */
    private void useFiftyFifty(DialogInterface dialog, int which) {
        fiftyFiftyUsed = true;
        for (int i = 0; i < 4; i ++) {
            RadioButton firstWrongAnswer = null;
            RadioButton secondWrongAnswer = null;
            if (questions.get(currentIndex).getAnswers().get(0).getCorrectFlag() == 1) {
                optionA.setVisibility(View.VISIBLE);
                optionD.setVisibility(View.VISIBLE);
                firstWrongAnswer = optionB;
                secondWrongAnswer = optionC;
            } else if (questions.get(currentIndex).getAnswers().get(1).getCorrectFlag() == 1) {
                optionB.setVisibility(View.VISIBLE);
                optionC.setVisibility(View.VISIBLE);
                firstWrongAnswer = optionA;
                secondWrongAnswer = optionD;
            } else if (questions.get(currentIndex).getAnswers().get(2).getCorrectFlag() == 1) {
                optionC.setVisibility(View.VISIBLE);
                optionA.setVisibility(View.VISIBLE);
                firstWrongAnswer = optionB;
                secondWrongAnswer = optionD;
            } else if (questions.get(currentIndex).getAnswers().get(3).getCorrectFlag() == 1) {
                optionD.setVisibility(View.VISIBLE);
                optionB.setVisibility(View.VISIBLE);
                firstWrongAnswer = optionA;
                secondWrongAnswer = optionC;
            } else
                continue;
            // GONE, unlike INVISIBLE, also removes the two buttons from the radio group's layout
            // space.
            firstWrongAnswer.setVisibility(View.GONE);
            secondWrongAnswer.setVisibility(View.GONE);
        }
    }

    /**
     * Every button routes to onClick, which branches on the view id.
     */
    private void setListeners() {
        fiftyFiftyButton.setOnClickListener(this);
        flipQuestionButton.setOnClickListener(this);
        showAnswerButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Looks up each view this screen updates; it must run after setContentView, since findViewById
     * searches that layout.
     */
    private void bindViews() {
        currentQuestionNoText = (TextView) findViewById(R.id.txtcurrentquestionNo);
        totalQuestionNoText = (TextView) findViewById(R.id.txttotalquestionNo);
        questionText = (TextView) findViewById(R.id.txtQuestion);
        overallTimerText = (TextView) findViewById(R.id.timerValue);
        questionTimerText = (TextView)findViewById(R.id.txtQuestionTimer);
        questionNumberText = (TextView)findViewById(R.id.txtcurrentquestNo);
        optionsGroup = (RadioGroup) findViewById(R.id.radioGroup_options);
        optionA = (RadioButton) findViewById(R.id.radioA);
        optionB = (RadioButton) findViewById(R.id.radioB);
        optionC = (RadioButton) findViewById(R.id.radioC);
        optionD = (RadioButton) findViewById(R.id.radioD);
        nextButton=(ImageView)findViewById(R.id.btnNext);
        backButton=(ImageView)findViewById(R.id.btnBack);
        finishButton=(ImageView)findViewById(R.id.btnFinish);
        questionImage = (ImageView)findViewById(R.id.question_image);
        fiftyFiftyButton = (ImageView)findViewById(R.id.img5050);
        flipQuestionButton = (ImageView)findViewById(R.id.imgFlipQuestion);
        showAnswerButton = (ImageView)findViewById(R.id.imgShowAnswer);
        
    }

    /**
     * Starts one image fetch for each option with non-empty answer text, in A-to-D order matching
     * answer indexes 0 to 3; empty answers are skipped and never reach URL parsing.
     */
    private void loadOptionImages() {
        RadioButton[] options = {optionA, optionB, optionC, optionD};
        for (int i = 0; i < options.length; i ++) {
            String url = questions.get(currentIndex).getAnswers().get(i).getAnswer();
            if (url.isEmpty())
                continue;
            setOptionImage(i, options[i]);
        }
    }

    /**
     * Starts both clocks from the current uptime and renders question 0; it runs after each
     * successful load.
     */
    public void showFirstQuestion(){
        try{
            overallStartTime = SystemClock.uptimeMillis(); // start the timer
            overallTimerHandler.postDelayed(overallTimerRunnable, 0); // start the timer
            questionTimerHandler = new Handler(); // launch the handler
            questionStartTime = SystemClock.uptimeMillis(); // start time of the timer
            questionTimerHandler.postDelayed(questionTimerRunnable, 0); // launch the timer

            currentIndex = 0;
            currentQuestionNoText.setText(""+(currentIndex+1));
            questionNumberText.setText(""+(currentIndex+1));
            Log.e("question convert",questions.get(currentIndex).getQuestion());
            questionText.setText(Html.fromHtml(questions.get(currentIndex).getQuestion()));
            // A non-empty image string shows the view and lets Picasso load it, scaled to fit
            // inside 300 by 300; an empty string hides the view.
            if (!questions.get(currentIndex).getQuestionImages().isEmpty()) {
                questionImage.setVisibility(View.VISIBLE);
                Picasso.with(this).load(questions.get(currentIndex).getQuestionImages()).resize(300,300).centerInside().into(questionImage);
            } else
                questionImage.setVisibility(View.GONE);
            // Question and option strings are rendered as HTML. Each question needs at least four
            // answers: with fewer, get throws and the catch leaves the remaining views unchanged.
            optionA.setText(Html.fromHtml(questions.get(currentIndex).getAnswers().get(0).getAnswer()));
            optionB.setText(Html.fromHtml(questions.get(currentIndex).getAnswers().get(1).getAnswer()));
            optionC.setText(Html.fromHtml(questions.get(currentIndex).getAnswers().get(2).getAnswer()));
            optionD.setText(Html.fromHtml(questions.get(currentIndex).getAnswers().get(3).getAnswer()));
            // Each button's tag receives its answer id, which Next and Finish read back as the
            // saved answer.
            optionA.setTag(questions.get(currentIndex).getAnswers().get(0).getAnswerId());
            optionB.setTag(questions.get(currentIndex).getAnswers().get(1).getAnswerId());
            optionC.setTag(questions.get(currentIndex).getAnswers().get(2).getAnswerId());
            optionD.setTag(questions.get(currentIndex).getAnswers().get(3).getAnswerId());

        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Image loading runs in its own try, so a failure there cannot undo the text already
        // shown.
        try {
            loadOptionImages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the Volley error subclass to a message and offers a retry for the failed request code.
     * NoConnectionError is tested before NetworkError because it is a subclass of it and would
     * otherwise get the generic network message. Every branch dismisses the loading indicator; if
     * the activity is finishing, nothing else happens, so no dialog opens on a closing window.
     */
    @Override
    public void onErrorResponse(VolleyError vlError, int requestCode) {
        if (isFinishing()) {
            UiHelper.dismissLoading();
            return;
        }
        String message;
        if (vlError instanceof TimeoutError) {
            UiHelper.dismissLoading();
            message = getResources().getString(R.string.timeout_error);
        } else if (vlError instanceof NoConnectionError) {
            UiHelper.dismissLoading();
            message = getResources().getString(R.string.no_connection);
        } else if (vlError instanceof com.android.volley.AuthFailureError) {
            UiHelper.dismissLoading();
            message = getResources().getString(R.string.auth_failure);
        } else if (vlError instanceof ServerError) {
            UiHelper.dismissLoading();
            message = getResources().getString(R.string.server_eror);
        } else if (vlError instanceof NetworkError) {
            UiHelper.dismissLoading();
            message = getResources().getString(R.string.netowork_error);
        } else
        {
            UiHelper.dismissLoading();
            message = getResources().getString(R.string.webservice_error);
        }

        showErrorDialog(message, this, requestCode);

    }

    /**
     * All requests on this screen deliver parsed models to onResponse, so map responses need no
     * handling.
     */
    @Override
    public void onMapResponse(Map response, int requestCode) {

    }

    /**
     * Dispatches on the request code set when the request was built; each branch dismisses the
     * loading indicator shown before the request was queued.
     */
    @Override
    public void onResponse(Object response, int requestCode) {
        Intent intent;
        if (requestCode == Endpoints.RequestCodes.getNabuExamQuestion) {
            // A null response skips straight to dismissing the loading indicator, leaving the
            // screen empty.
            if (response != null) {
                QuestionBankResponse model = (QuestionBankResponse) response;
                // An empty set closes the screen with a toast instead of showing an empty quiz.
                if(!model.getQuestions().isEmpty())
                {
                    questions = new ArrayList<>();
                    totalQuestionNoText.setText(model.getQuestions().size()+"");
                    // Example: 12 questions give a last index of 11, the value loadNextQuestion
                    // compares against.
                    lastQuestionIndex=model.getQuestions().size()-1;
                    for(int i=0;i<model.getQuestions().size();i++)
                    {
                        // Copies each question in server order and appends its id to questionIds,
                        // so both lists share positions.
                        QuestionBankResponse.QuestionItem questionItem = model.getQuestions().get(i);
                        questions.add(questionItem);
                        questionIds.add(model.getQuestions().get(i).getQuestionId());
                        if (questionItem.getAnswers() != null) {
                            currentOptions = new ArrayList<>();
                            currentOptions.addAll(questionItem.getAnswers());
                        }
                    }
                    showFirstQuestion();
                }
                else {
                    AppUtils.showToast(NabuManiaGameActivity.this,"No question available");
                    finish();
                }
            }
            UiHelper.dismissLoading();

        } else if (requestCode == Endpoints.RequestCodes.saveNabuExam) {
            UiHelper.dismissLoading();
            SavedResponse savedResponse = (SavedResponse) response;
            // The server reports success as a string. Any letter case of "true" opens the report;
            // anything else shows a note and returns, keeping the user here so Finish can submit
            // again.
            if (savedResponse.getSaved().equalsIgnoreCase("true"))
                intent = new Intent(this,NabumaniaReportActivity.class);
            else {
                AppUtils.showInfoAlert("Note!","Test Not Saved Please Check your Internet connectivity",this);
                return;
            }
            // finish removes this screen, so Back from the report does not return to the completed
            // quiz.
            startActivity(intent);
            finish();

        } else if (requestCode == Endpoints.RequestCodes.updateBasicUserDetail) {
            UiHelper.dismissLoading();

            // Any successful reply to the details update opens the report; the body is not
            // inspected.
            intent = new Intent(this,NabumaniaReportActivity.class);
            startActivity(intent);
            finish();
        }

    }


    /**
     * Advances one question and restores any saved choice for it, or clears the group when none is
     * stored. Below the last index it increments. At the last index it stays put and swaps Next
     * for Finish. Above the last index it only shows a toast and returns.
     */
    public void loadNextQuestion(){


        Log.e("currentQuestionNoInc",""+currentIndex);
        if (currentIndex < lastQuestionIndex) {

            currentIndex=currentIndex+1;
            // size-1 >= currentIndex means an earlier Next saved an entry here, so the user is
            // coming back; otherwise the question is new and starts unanswered. Example: 3 saved
            // entries cover indexes 0 to 2, so index 3 clears the group.
            if(selectedOptionIds.size()-1 >= currentIndex) {
                int optionID = selectedOptionIds.get(currentIndex);
                if (optionID == optionA.getId()) {
                    optionA.setChecked(true);
                } else if (optionID == optionB.getId()) {
                    optionB.setChecked(true);
                } else if (optionID == optionC.getId()) {
                    optionC.setChecked(true);
                } else if (optionID == optionD.getId()) {
                    optionD.setChecked(true);
                }else if(optionID==0){
                    optionsGroup.clearCheck();
                }
            }
            else {
                optionsGroup.clearCheck();
            }
        }
        else if (currentIndex==lastQuestionIndex)
        {
            // stays on the last question and switches to the finish button
            nextButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
            if(selectedOptionIds.size()-1 >= currentIndex) {
                int optionID = selectedOptionIds.get(currentIndex);
                if (optionID == optionA.getId()) {
                    optionA.setChecked(true);
                } else if (optionID == optionB.getId()) {
                    optionB.setChecked(true);
                } else if (optionID == optionC.getId()) {
                    optionC.setChecked(true);
                } else if (optionID == optionD.getId()) {
                    optionD.setChecked(true);
                }else if(optionID==0){
                    optionsGroup.clearCheck();
                }
            }
            else {
                optionsGroup.clearCheck();
            }
        }
        else {
            Toast.makeText(this, "Questions over", Toast.LENGTH_SHORT).show();
            return;
        }


        // Display numbers are one-based: index 4 shows as 5.
        currentQuestionNoText.setText(""+(currentIndex+1));
        questionNumberText.setText(""+(currentIndex+1));
        Log.e("currentQuestionInc",""+currentIndex);
        // Same rendering as showFirstQuestion; a failure is printed and leaves the views partly
        // updated.
        try{
            questionText.setText(Html.fromHtml(questions.get(currentIndex).getQuestion()));
            if (!questions.get(currentIndex).getQuestionImages().isEmpty()) {
                questionImage.setVisibility(View.VISIBLE);
                Picasso.with(this).load(questions.get(currentIndex).getQuestionImages()).resize(300,300).centerInside().into(questionImage);
            }
            else
                questionImage.setVisibility(View.GONE);
            optionA.setText(Html.fromHtml(questions.get(currentIndex).getAnswers().get(0).getAnswer()));
            optionB.setText(Html.fromHtml(questions.get(currentIndex).getAnswers().get(1).getAnswer()));
            optionC.setText(Html.fromHtml(questions.get(currentIndex).getAnswers().get(2).getAnswer()));
            optionD.setText(Html.fromHtml(questions.get(currentIndex).getAnswers().get(3).getAnswer()));

            optionA.setTag(questions.get(currentIndex).getAnswers().get(0).getAnswerId());
            optionB.setTag(questions.get(currentIndex).getAnswers().get(1).getAnswerId());
            optionC.setTag(questions.get(currentIndex).getAnswers().get(2).getAnswerId());
            optionD.setTag(questions.get(currentIndex).getAnswers().get(3).getAnswerId());

            try {
                loadOptionImages();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Steps back one question, restores Next in place of Finish and re-checks the saved choice.
     * selectedOptionIds is read without a size check; this relies on Next storing an entry for
     * each position it leaves, and flip removing entries in step, so each index below the furthest
     * reached has one.
     */
    public void loadPreviousQuestion() {

        if (currentIndex > 0) {
            currentIndex--;
            nextButton.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
            int optionID = selectedOptionIds.get(currentIndex);
            currentQuestionNoText.setText("" + (currentIndex + 1));
            questionNumberText.setText("" + (currentIndex + 1));

            questionText.setText(Html.fromHtml(questions.get(currentIndex).getQuestion()));
            if (!questions.get(currentIndex).getQuestionImages().isEmpty()) {
                questionImage.setVisibility(View.VISIBLE);
                Picasso.with(this).load(questions.get(currentIndex).getQuestionImages()).resize(300,300).centerInside().into(questionImage);
            }
            else
                questionImage.setVisibility(View.GONE);
            optionA.setText(Html.fromHtml(questions.get(currentIndex).getAnswers().get(0).getAnswer()));
            optionB.setText(Html.fromHtml(questions.get(currentIndex).getAnswers().get(1).getAnswer()));
            optionC.setText(Html.fromHtml(questions.get(currentIndex).getAnswers().get(2).getAnswer()));
            optionD.setText(Html.fromHtml(questions.get(currentIndex).getAnswers().get(3).getAnswer()));

            optionA.setTag(questions.get(currentIndex).getAnswers().get(0).getAnswerId());
            optionB.setTag(questions.get(currentIndex).getAnswers().get(1).getAnswerId());
            optionC.setTag(questions.get(currentIndex).getAnswers().get(2).getAnswerId());
            optionD.setTag(questions.get(currentIndex).getAnswers().get(3).getAnswerId());
            Log.e("radiobuttonID", optionID + "");
            if (optionID == optionA.getId()) {
                optionA.setChecked(true);
            } else if (optionID == optionB.getId()) {
                optionB.setChecked(true);
            } else if (optionID == optionC.getId()) {
                optionC.setChecked(true);
            } else if (optionID == optionD.getId()) {
                optionD.setChecked(true);
            } else if (optionID == 0) {
                optionsGroup.clearCheck();
            }
        }
        else{
            Toast.makeText(this, "First Question", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the question set for the exam id stored in preferences, without caching. Volley's
     * DefaultRetryPolicy adds timeout times multiplier after each failed try, so with 1.0 the 30
     * 000 ms timeout doubles: 30 s, then 60 s, 120 s and 240 s across the 3 retries. When offline,
     * only an alert is shown and no retry dialog appears.
     */
    public void fetchQuestions(){
        Map<String, String> params = new HashMap<String, String>();
        params.put(Endpoints.CommonKeys.optionKey,"Content");
        params.put(Endpoints.CommonKeys.taskKey,"getNabuExamQuestion");
        params.put(Endpoints.CommonKeys.examIdKey, userSession.getExamId());
        Log.e("setupParams",params.toString());
        if (NetworkUtils.isNetworkAvailable(this)) {
            GsonRequest<QuestionBankResponse> gsonRequest = new GsonRequest<>(Request.Method.POST,
                    Endpoints.CommonKeys.url, this, this,
                    Endpoints.RequestCodes.getNabuExamQuestion, QuestionBankResponse.class);
            gsonRequest.setShouldCache(false);
            gsonRequest.setParams(params);
            gsonRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy
                    (30000, 3, 1.0f));
            // The loading indicator shown here is dismissed in onResponse or onErrorResponse.
            UiHelper.showLoading(NabuManiaGameActivity.this);
            VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);

        } else {
            UiHelper.showAlert("Connect your internet", this);
        }
    }
    /**
     * Posts the three edit-text values with the student id to wsUrl, while the exam requests use
     * url; on success onResponse opens the report.
     */
    public void updateUserDetails(){
        Map<String, String> params = new HashMap<String, String>();
        params.put(Endpoints.CommonKeys.optionKey,"User");
        params.put(Endpoints.CommonKeys.taskKey,"updateBasicUserDetail");
        params.put(Endpoints.CommonKeys.userIdKey, userSession.getStudentId());
        params.put(Endpoints.CommonKeys.firstNameKey,nameEditText.getText().toString());
        params.put(Endpoints.CommonKeys.lastNameKey,mobileEditText.getText().toString());
        params.put(Endpoints.CommonKeys.userEmailKey,emailEditText.getText().toString());
        Log.e("setupParams",params.toString());
        if (NetworkUtils.isNetworkAvailable(this)) {
            GsonRequest<EmptyModel> gsonRequest = new GsonRequest<>(Request.Method.POST,
                    Endpoints.CommonKeys.wsUrl, this, this,
                    Endpoints.RequestCodes.updateBasicUserDetail,EmptyModel.class);
            gsonRequest.setShouldCache(false);
            gsonRequest.setParams(params);
            gsonRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy
                    (30000, 3, 1.0f));
            UiHelper.showLoading(NabuManiaGameActivity.this);
            VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);

        } else {
            UiHelper.showAlert("Connect your internet", this);
        }
    }
    /**
     * Builds the save request from the parallel lists. Question ids go in as examQuestionIdKey[0],
     * [1] and so on in display order, while answers and times are keyed by question id. Example: a
     * question with id 17 at index 0 adds answer[17] from answers.get(0) and qtime[17] from
     * questionTimes.get(0). answers and questionTimes must hold at least as many entries as
     * questions, or get throws.
     */
    public void submitExam(){
        Log.e("questionList",""+questionIds.size());
        Log.e("questions",""+questions.size());
        Log.e("answersList",""+answers.size());


        Map<String, String> params = new HashMap<String, String>();
        params.put(Endpoints.CommonKeys.optionKey,"Content");
        params.put(Endpoints.CommonKeys.taskKey,"saveNabuExam");
        params.put(Endpoints.CommonKeys.examIdKey, userSession.getExamId());
        params.put(Endpoints.CommonKeys.userIdKey, userSession.getStudentId());
        params.put(Endpoints.CommonKeys.tutorIdKey, userSession.getUserId());
        params.put(Endpoints.CommonKeys.stageKey, userSession.getNabuLevel());
        // timeTaken is filled by the Finish handler just before this method first runs.
        params.put(Endpoints.CommonKeys.timeTakenKey,timeTaken);
        params.put(Endpoints.CommonKeys.chapterIdKey, userSession.getChapterId());
        params.put(Endpoints.CommonKeys.connectIdKey,userSession.getRowIdOrNull());

        Log.e("attempt",String.valueOf(userSession.getNabuAttempt()));

        if(String.valueOf(userSession.getNabuAttempt())!=null && String.valueOf(userSession.getNabuAttempt()).length()>=0)
            params.put(Endpoints.CommonKeys.attemptKey,String.valueOf(userSession.getNabuAttempt()));
        else
            params.put(Endpoints.CommonKeys.attemptKey,"0");

        for(int i=0;i<questionIds.size();i++)
        {
            params.put(Endpoints.CommonKeys.examQuestionIdKey+"["+i+"]", questionIds.get(i));
        }

        for(int i=0;i<questions.size();i++)
        {
            params.put("answer["+questions.get(i).getQuestionId()+"]",answers.get(i));
        }
        for(int i=0;i<questions.size();i++)
        {
            params.put("qtime["+questions.get(i).getQuestionId()+"]", questionTimes.get(i));
        }
        Log.e("setupParams",params.toString());
        if (NetworkUtils.isNetworkAvailable(this)) {
            GsonRequest<SavedResponse> gsonRequest = new GsonRequest<>(Request.Method.POST,
                    Endpoints.CommonKeys.url, this, this,
                    Endpoints.RequestCodes.saveNabuExam,SavedResponse.class);
            gsonRequest.setShouldCache(false);
            gsonRequest.setParams(params);
            gsonRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy
                    (30000, 3, 1.0f));
            UiHelper.showLoading(NabuManiaGameActivity.this);
            VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);

        } else {
            UiHelper.showAlert("Connect your internet", this);
        }

    }

    /**
     * Redraws the overall clock from total elapsed uptime and re-posts itself with no delay, so it
     * runs whenever the main message queue reaches it, until Finish removes it. uptimeMillis stops
     * during deep sleep, so that time is not counted. Example: 3 725 000 ms gives 3725 s, 62 min
     * and 1 h, which the remainders reduce to 01:02:05.
     */
    private Runnable overallTimerRunnable = new Runnable() {

        public void run() {

            /* Getting the total time elapsed since the start time for that particular time without additions or subtractions */
            overallSegmentMillis = SystemClock.uptimeMillis() - overallStartTime ;

            /* Total time: previously accumulated time plus the current segment */
            totalOverallTime = accumulatedOverallTime + overallSegmentMillis;

            /* Convertin it to seconds for use and ease of manipulation */
            int secs = (int) (totalOverallTime / 1000);
            /* Converting to minutes */
            int mins = secs / 60;
            /* Converting to hours */
            int hours = mins / 60;
            /* all the excess minutes from converting into hours has to be removed */
            mins = mins % 60;
            /* excess seconds has to be removed */
            secs = secs % 60;
            /* Now formatting the time for the textviews if only one digit has come int he place then adds a zero before serving the value */
            overallTimerText.setText("" + String.format("%02d", hours)+":" + String.format("%02d", mins) + ":"
                    + String.format("%02d", secs));

            /* All this has to be done again and again and again so posting this back */
            overallTimerHandler.postDelayed(this, 0);
        }
    };

    /**
     * Applies the same conversion to the current question, measured from questionStartTime, which
     * Next resets; its text is what Next stores in questionTimes. Example: 65 000 ms shows
     * 00:01:05.
     */
    private Runnable questionTimerRunnable = new Runnable() {

        public void run() {

            /* Getting the total time elapsed since the start time for that particular time without additions or subtractions */
            questionElapsedMillis = SystemClock.uptimeMillis() - questionStartTime;

            /* Convertin it to seconds for use and ease of manipulation */
            int secs = (int) (questionElapsedMillis / 1000);
            /* Converting to minutes */
            int mins = secs / 60;
            /* Converting to hours */
            int hours = mins / 60;
            /* all the excess minutes from converting into hours has to be removed */
            mins = mins % 60;
            /* excess seconds has to be removed */
            secs = secs % 60;
            /* Now formatting the time for the textviews if only one digit has come int he place then adds a zero before serving the value */
            questionTimerText.setText("" + String.format("%02d", hours)+":" + String.format("%02d", mins) + ":"
                    + String.format("%02d", secs));

            /* All this has to be done again and again and again so posting this back */
            questionTimerHandler.postDelayed(this, 0);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                // Undoes any 50-50 hiding before the next question is shown.
                optionA.setVisibility(View.VISIBLE);
                optionB.setVisibility(View.VISIBLE);
                optionC.setVisibility(View.VISIBLE);
                optionD.setVisibility(View.VISIBLE);
                // -1 is RadioGroup's value for no checked button; an unanswered question stores 0
                // and an empty answer so positions stay aligned.
                if (optionsGroup.getCheckedRadioButtonId() == -1) {
                    // An existing entry means this question was visited before and is overwritten.
                    // Otherwise, add at currentIndex appends, because forward navigation keeps the
                    // list length equal to currentIndex.
                    if(selectedOptionIds.size()-1>=currentIndex) {
                        selectedOptionIds.set(currentIndex, 0);
                        answers.set(currentIndex, "");
                    }
                    else {
                        selectedOptionIds.add(currentIndex,0);
                        answers.add(currentIndex, "");
                    }
                    // The question clock text at this moment becomes this question's time,
                    // replacing any value from an earlier visit.
                    if (questionTimes.size() > currentIndex)
                        questionTimes.set(currentIndex,questionTimerText.getText().toString());
                    else
                        questionTimes.add(currentIndex,questionTimerText.getText().toString());
                    questionStartTime = SystemClock.uptimeMillis(); // start the timer
                    questionTimerHandler.postDelayed(questionTimerRunnable, 0); // start the timer
                    // Clearing here keeps this question's check from showing on the next one.
                    optionsGroup.clearCheck();

                    Log.e("SelectedAnswer",optionsGroup.getCheckedRadioButtonId()+"");
                }
                else {
                    // get selected radio button from radioGroup
                    int selectedId = optionsGroup.getCheckedRadioButtonId();
                    // find the radiobutton by returned id
                    selectedOption = (RadioButton) optionsGroup.findViewById(selectedId);

                    if(selectedOptionIds.size()-1>=currentIndex) {
                        selectedOptionIds.set(currentIndex, optionsGroup.getCheckedRadioButtonId());
                        // The tag holds the answer id set when the question was rendered.
                        answers.set(currentIndex, selectedOption.getTag().toString());
                    }
                    else {
                        selectedOptionIds.add(currentIndex,optionsGroup.getCheckedRadioButtonId());
                        answers.add(currentIndex, selectedOption.getTag().toString());
                    }
                    if (questionTimes.size() > currentIndex)
                        questionTimes.set(currentIndex,questionTimerText.getText().toString());
                    else
                        questionTimes.add(currentIndex,questionTimerText.getText().toString());
                    questionStartTime = SystemClock.uptimeMillis(); // start the timer
                    questionTimerHandler.postDelayed(questionTimerRunnable, 0); // start the timer
                    optionsGroup.clearCheck(); // clear the radio button selection for the next question navigation
                    Log.e("SelectedAnswer",optionsGroup.getCheckedRadioButtonId()+"");
                }
                loadNextQuestion();
                break;
            case R.id.btnBack:
                // Going back saves nothing for the question being left; only Next and Finish write
                // to the lists.
                loadPreviousQuestion();
                break;
            case R.id.btnFinish:
                optionA.setVisibility(View.VISIBLE);
                optionB.setVisibility(View.VISIBLE);
                optionC.setVisibility(View.VISIBLE);
                optionD.setVisibility(View.VISIBLE);
                if (optionsGroup.getCheckedRadioButtonId() == -1) {
                    // Folds the running segment into the total before the clock stops, then
                    // freezes the displayed text as timeTaken.
                    accumulatedOverallTime = accumulatedOverallTime + overallSegmentMillis;
                    overallTimerHandler.removeCallbacks(overallTimerRunnable); // add the time elapsed to the last now stop
                    timeTaken = overallTimerText.getText().toString();

                    // Stores 0 for an unanswered final question, with the same set-or-append rule
                    // as Next.
                    if(selectedOptionIds.size()-1>=currentIndex) {
                        selectedOptionIds.set(currentIndex,0);
                    }
                    else {
                        selectedOptionIds.add(currentIndex,0);
                    }
                    optionsGroup.clearCheck();

                    Log.e("SelectedAnswer",optionsGroup.getCheckedRadioButtonId()+"");
                }
                else {
                    accumulatedOverallTime = accumulatedOverallTime + overallSegmentMillis;
                    overallTimerHandler.removeCallbacks(overallTimerRunnable); // add the time elapsed to the last now stop
                    timeTaken = overallTimerText.getText().toString();

                    selectedOption = (RadioButton) optionsGroup.findViewById(optionsGroup.getCheckedRadioButtonId());
                    if(selectedOptionIds.size()-1>=currentIndex) {
                        selectedOptionIds.set(currentIndex,optionsGroup.getCheckedRadioButtonId());
                        answers.set(currentIndex, selectedOption.getTag().toString());
                    }
                    else {
                        selectedOptionIds.add(currentIndex,optionsGroup.getCheckedRadioButtonId());
                        answers.add(currentIndex, selectedOption.getTag().toString());
                    }
                    optionsGroup.clearCheck();
                    Log.e("SelectedAnswer",optionsGroup.getCheckedRadioButtonId()+"");
                }
                // Submission starts after the selection is stored; the overall clock stays stopped
                // even if the request fails and is retried.
                submitExam();
            break;
            // Each lifeline button opens its own confirmation dialog.
            case R.id.img5050:
                onFiftyFiftyClick();
                break;
            case R.id.imgFlipQuestion:
                onFlipClick();
                break;
            case R.id.imgShowAnswer:
                onShowAnswerClick();
                break;
            default:
                break;
        }
    }
    /**
     * Asks for confirmation first; the flag is set only inside useFiftyFifty on Yes, so declining
     * keeps the lifeline.
     */
    public void onFiftyFiftyClick() {
        if (fiftyFiftyUsed)
            Toast.makeText(this, "You can use 50-50 only once", Toast.LENGTH_SHORT).show();
        else
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("Are you sure you want to use 50-50 ?")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> useFiftyFifty(dialog, which))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> cancelFiftyFifty(dialog, which))
                    .show();
    }

    /**
     * The flag is set only when showAnswer runs on Yes, so a declined dialog can be opened again.
     */
    public void onShowAnswerClick() {
        if (showAnswerUsed)
            Toast.makeText(this, "You can see an answer only once", Toast.LENGTH_SHORT).show();
        else
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("Are you sure you want to see the answer ?")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> showAnswer(dialog, which))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> cancelShowAnswer(dialog, which))
                    .show();
    }

    /**
     * Only the Yes handler sets flipUsed, so cancelling leaves the flip available.
     */
    public void onFlipClick() {
        if (flipUsed)
            Toast.makeText(this, "You can flip a question only once", Toast.LENGTH_SHORT).show();
        else
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("Are you sure you want to flip the question ?")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> onFlipConfirmed(dialog, which))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> cancelFlip(dialog, which))
                    .show();
    }

    /**
     * Paired with onStop, so analytics and the session tracker each see the periods this screen is
     * visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        com.analytics.tracking.SessionTracker.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        com.analytics.tracking.SessionTracker.endSession(this);
    }

    /**
     * Stops the question clock's self-reposting chain so it no longer updates this activity's
     * views after destruction.
     */
    @Override
    protected void onDestroy() {
        if (questionTimerHandler != null)
            questionTimerHandler.removeCallbacks(questionTimerRunnable);
        super.onDestroy();
    }
}
