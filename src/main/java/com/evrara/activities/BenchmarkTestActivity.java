/*
 * Runs a timed multiple-choice test. It fetches the questions for the stored test name over
 * Volley, shows them one at a time with four radio options, and posts the chosen answers to get a
 * score. The four static lists share state by question position: questions and questionIds come
 * from the load response, while selectedOptionIds and answers are written by the Next and Finish
 * buttons. Both requests go to one URL and are told apart by request code in onResponse,
 * onErrorResponse and the retry dialog. A java.util.Timer submits on its own once the test time
 * from preferences has passed, while a CountDownTimer shows the time left.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.model.QuestionsResponse;
import com.evrara.model.ScoreResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BenchmarkTestActivity extends AppCompatActivity
        implements
        View.OnClickListener,
        Response.ErrorListener,
        Response.Listener {
    TextView currentQuestionNoView;
    TextView totalQuestionNoView;
    TextView currentQuestNoView;
    /**
     * Static, so these lists outlive the activity and are shared by every instance. This one holds
     * the radio button view id chosen at each position, or 0 when Next or Finish was pressed with
     * nothing checked.
     */
    public static List<Integer> selectedOptionIds = new ArrayList<Integer>();
    /**
     * Question ids in load order; submitAnswers posts them as id[0], id[1] and so on, and each
     * load clears the list first.
     */
    public static List<String> questionIds = new ArrayList<String>();
    /**
     * Answer code per position: the tag of the chosen option ("1" to "4") or "0" for none. The
     * auto-submit pads it with "0" up to the number of question ids.
     */
    public static List<String> answers = new ArrayList<String>();
    /**
     * Position of the question on screen. showCurrentQuestion resets it to 0, and Next and Back
     * keep it between 0 and lastIndex.
     */
    int currentIndex = 0;
    /**
     * Set on load to the question count minus one, so 10 questions give 9. Next pressed at this
     * index shows Finish instead of advancing.
     */
    int lastIndex;
    AppPreferences session;
    TextView questionView;
    TextView sectionView;
    TextView countdownView;
    public RadioGroup optionGroup;
    private RadioButton optionA;
    private RadioButton optionB;
    private RadioButton optionC;
    private RadioButton optionD;
    private RadioButton selectedOption;
    private ImageView nextButton;
    private ImageView finishButton;
    Timer examTimer;
    CountDownTimer counter;
    /**
     * Set once a score response arrives; the exam timer only submits while it is still false.
     */
    Boolean submitted = false;


    /**
     * Replaced with a new list on each question load and cleared on a non-empty score or a
     * confirmed exit.
     */
    public static ArrayList<QuestionsResponse.Question> questions;

    /**
     * The Retry button passes the failed request's code on to onRetryClicked, so the same request
     * is sent again.
     */
    private void showErrorDialog(String message, Activity activity, final int requestCode)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(message).setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, which) -> onRetryClicked(requestCode,dialog,which));
        builder.show();

    }

    private void onRetryClicked(int requestCode,DialogInterface dialog, int which) {
        // Code 99 is the question load and 258 is the answer submit. Any other code only closes
        // the dialog.
        if(requestCode== ApiConstants.Endpoints.RequestCodes.requestCode99)
            loadQuestions();
        else if(requestCode==ApiConstants.Endpoints.RequestCodes.requestCode258)
            submitAnswers();
        dialog.dismiss();
    }

    private void initViews() {
        currentQuestionNoView = (TextView) findViewById(R.id.txtcurrentquestionNo);
        currentQuestNoView = (TextView) findViewById(R.id.txtcurrentquestNo);
        totalQuestionNoView = (TextView) findViewById(R.id.txttotalquestionNo);
        questionView = (TextView) findViewById(R.id.Question);
        sectionView = (TextView) findViewById(R.id.Section);
        countdownView = (TextView) findViewById(R.id.countdown);
        optionGroup = (RadioGroup) findViewById(R.id.radioGroup_options);
        optionA = (RadioButton) findViewById(R.id.radA);
        optionB = (RadioButton) findViewById(R.id.radB);
        optionC = (RadioButton) findViewById(R.id.radC);
        optionD = (RadioButton) findViewById(R.id.radD);
        ImageView backButton = (ImageView) findViewById(R.id.btnBack);
        nextButton = (ImageView) findViewById(R.id.btnNext);
        finishButton = (ImageView) findViewById(R.id.btnFinish);

        // The question request is sent before the listeners and the exam timer are set up. Its
        // response later starts the visible countdown, so that clock begins only once questions
        // arrive, while the exam timer below starts now.
        loadQuestions();

        com.analytics.tracking.SessionTracker.onPageView();
        com.analytics.tracking.SessionTracker.logEvent("Proficiency Test Page");

        Log.e("Time in second cal", "" + (session.getTestTime() * 60) * 1000);
        finishButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // auto-submit the test once the allotted time is over
        examTimer = new Timer();

        // The task runs on the Timer's background thread, so it hands the submit to the UI thread
        // with runOnUiThread.
        TimerTask examTimerTask = new TimerTask() {
            private void autoSubmit()
            {
                if (submitted.equals(false)) {
                    // Positions never reached get "0", so answers ends with one entry per question
                    // id. For example, 3 answers for 5 ids append two "0" entries.
                    if(answers.size()!=questionIds.size())
                    {
                        for(int i=answers.size();i<questionIds.size();i++)
                            answers.add("0");
                    }
                    // This one-shot timer is cancelled and set to null before submitting, so
                    // onDestroy skips it.
                    examTimer.cancel();
                    examTimer.purge();
                    examTimer=null;
                    submitAnswers();
                }
            }
            @Override
            public void run() {
                runOnUiThread(() -> autoSubmit());
            }
        };
        // Test time is stored in minutes: times 60 times 1000 gives milliseconds, so 20 minutes
        // give 1,200,000 ms.
        examTimer.schedule(examTimerTask, (session.getTestTime() * 60) * 1000);

    }

    /**
     * The clock runs for the same test time as the exam timer and ticks once a second. It only
     * updates text and never submits.
     */
    private void startCountdown()
    {
        counter = new CountDownTimer((session.getTestTime() * 60) * 1000, 1000) {

            @Override
            public void onFinish() {
                countdownView.setText("Time Over " );
            }

            @Override
            public void onTick(long millisUntilFinished) {

                // Shows whole minutes and leftover seconds without zero padding. With 125000 ms
                // left, 125000/60000 = 2 and (125000 % 60000)/1000 = 5, so it shows "2:5".
                countdownView.setText("Time Remaining : " + millisUntilFinished / 60000 + ":" + (millisUntilFinished % 60000) / 1000);
            }

        };
        counter.start();
    }

    /**
     * Posts the user id, the test name, every question id and every answer with request code 258;
     * onResponse handles the score.
     */
    private void submitAnswers() {
        try {

            Map<String, String> setupParams = new HashMap<String, String>();
            setupParams.put(ApiConstants.Endpoints.PtSection.typeKey, "GetResult");
            setupParams.put(ApiConstants.Endpoints.PtSection.userIdKey, session.getUserId());
            setupParams.put(ApiConstants.Endpoints.PtSection.sectionKey, session.getTestName());

            for(int i=0;i<questionIds.size();i++)
            {
                setupParams.put("id[" + i + "]",questionIds.get(i));
            }
    
            // Answers are keyed by question id but read by position, so answers must hold at least
            // questions.size() entries. A shorter list throws, the catch below only prints it, and
            // nothing is sent.
            for(int i=0;i<questions.size();i++)
            {
                setupParams.put("answer[" + questions.get(i).getId() + "]", answers.get(i));
            }


            Log.e("setupParams", setupParams.toString());

            // When offline, no request is queued and no retry dialog is offered; only an alert is
            // shown.
            if (NetworkUtils.isNetworkAvailable(this)) {

                GsonRequest videoRequest = new GsonRequest(Request.Method.POST,
                        ApiConstants.Endpoints.PtSection.url, this, this,ApiConstants.Endpoints.RequestCodes.requestCode258,
                        ScoreResponse.class);

                videoRequest.setShouldCache(false);
                videoRequest.setParams(setupParams);
                // Each try waits up to 30 seconds, with 3 retries and a backoff multiplier of 1.0,
                // so the timeout stays 30 seconds on every retry.
                videoRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1.0f));
                // The loader stays up until onResponse or onErrorResponse dismisses it.
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(videoRequest);
            } else
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);


        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    /**
     * Always shows the first question, whatever currentIndex was, and is called once per question
     * load.
     */
    public void showCurrentQuestion() {
        optionGroup.clearCheck();
        currentIndex = 0;
        currentQuestionNoView.setText("" + (currentIndex + 1));
        currentQuestNoView.setText("" + (currentIndex + 1));

        Log.e("question convert",questions.get(currentIndex).getText());


        sectionView.setText(Html.fromHtml(questions.get(currentIndex).getSection()));
        questionView.setText(Html.fromHtml(questions.get(currentIndex).getText()));
        optionA.setText(Html.fromHtml(questions.get(currentIndex).getOption1()));
        optionB.setText(Html.fromHtml(questions.get(currentIndex).getOption2()));
        optionC.setText(Html.fromHtml(questions.get(currentIndex).getOption3()));
        optionD.setText(Html.fromHtml(questions.get(currentIndex).getOption4()));

        // These tags are the answer codes that Next and Finish copy into answers from the checked
        // button.
        optionA.setTag("1");
        optionB.setTag("2");
        optionC.setTag("3");
        optionD.setTag("4");
    }

    /**
     * Volley error callback. It only closes the loader once the activity is finishing, so no
     * dialog is attached to a dead window. The subclass checks run from the most specific to the
     * most general.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // The loader is dismissed on every error; only the dialog is skipped while the activity is
        // finishing.
        UiHelper.dismissLoading();
        if (!isFinishing()) {
            // In Volley, NoConnectionError extends NetworkError, so it must be tested before the
            // NetworkError branch to get its own message.
            if (error instanceof TimeoutError) {
                showErrorDialog(getResources().getString(R.string.timeout_error),this,requestCode);
            } else if (error instanceof NoConnectionError) {
                showErrorDialog(getResources().getString(R.string.no_connection),this,requestCode);
            } else if (error instanceof AuthFailureError) {
                showErrorDialog(getResources().getString(R.string.auth_failure),this,requestCode);
            } else if (error instanceof ServerError) {
                showErrorDialog(getResources().getString(R.string.server_eror),this,requestCode);
            } else if (error instanceof NetworkError) {
                showErrorDialog(getResources().getString(R.string.netowork_error),this,requestCode);
            } else {
                showErrorDialog(getResources().getString(R.string.webservice_error),this,requestCode);
            }
        }
    }


    /**
     * Dispatches on request code: 99 fills the question lists and starts the test, and 258 handles
     * the score.
     */
    @Override
    public void onResponse(Object response, int requestCode) {
        try {

            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode99) {
                if (null != response) {
                    QuestionsResponse qresponse = ((QuestionsResponse) response);
                    // The questions list is rebuilt on each load, and questionIds is cleared so it
                    // holds only the ids of this load.
                    questions = new ArrayList<>();
                    questionIds.clear();
                    totalQuestionNoView.setText("" + qresponse.getQuestions().size());
                    lastIndex = qresponse.getQuestions().size() - 1;
                    for (int i = 0; i < qresponse.getQuestions().size(); i++) {
                        QuestionsResponse.Question ques = qresponse.getQuestions().get(i);
                        questions.add(ques);
                        questionIds.add(qresponse.getQuestions().get(i).getId());

                    }

                    // The countdown starts here, after the questions arrive, unlike the exam timer
                    // that initViews starts.
                    startCountdown();
                    // An empty question list throws here. The catch below then shows the retry
                    // dialog for request 99.
                    showCurrentQuestion();
                }
            }
            else if(requestCode==ApiConstants.Endpoints.RequestCodes.requestCode258)
            {
                if(null!=response)
                {
                    ScoreResponse qresponse = ((ScoreResponse) response);
                    // Marked for any non-null score response, even an empty score, which stops a
                    // later auto-submit.
                    submitted = true;
                    // With an empty score the activity stays open, and only the loader is
                    // dismissed below.
                    if(!qresponse.getScore().isEmpty())
                    {
                        // The static lists are cleared before leaving, so the next test does not
                        // see these ids, choices or answers.
                        Intent i = new Intent(this, ProficiencyResult.class);
                        if (selectedOptionIds != null) {
                            selectedOptionIds.clear();
                        }
                        if (answers != null) {
                            answers.clear();
                        }
                        if (questionIds != null) {
                            questionIds.clear();
                        }
                        if (questions != null) {
                            questions.clear();
                        }
                        optionGroup.clearCheck();
                        startActivity(i);
                        finish();

                    }
                }
            }
            else
            {
                // Unknown codes return before the loader is dismissed.
                return;
            }
            UiHelper.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            // Any exception while handling a response, including a failed cast, offers Retry for
            // the same request code.
            showErrorDialog(getResources().getString(R.string.webservice_error),this,requestCode);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    /**
     * Both requests here are GsonRequests with a response class and are handled in onResponse;
     * this callback does nothing.
     */
    @Override
    public void onMapResponse(Map response, int requestCode) {

    }

    /**
     * Called by Next after the current choice is stored. Below lastIndex it moves forward. At
     * lastIndex it stays put and swaps Next for Finish: with 3 questions (lastIndex 2), one press
     * from index 1 reaches index 2, and a second press reveals Finish.
     */
    public void nextQuestion() {
        Log.e("currentQuestionNoInc", "" + currentIndex);

        if (currentIndex < lastIndex) {
            currentIndex = currentIndex + 1;
            // restore the option chosen earlier for this question, if any
            if (!(selectedOptionIds.size() - 1 < currentIndex)) {
                // An entry exists when the list size exceeds currentIndex. A stored 0 means the
                // question was left blank, and no entry means the position was never reached.
                if (selectedOptionIds.get(currentIndex) == optionA.getId()) {
                    optionA.setChecked(true);
                } else if (selectedOptionIds.get(currentIndex) == optionB.getId()) {
                    optionB.setChecked(true);
                } else if (selectedOptionIds.get(currentIndex) == optionC.getId()) {
                    optionC.setChecked(true);
                } else if (selectedOptionIds.get(currentIndex) == optionD.getId()) {
                    optionD.setChecked(true);
                } else if (selectedOptionIds.get(currentIndex) == 0) {
                    optionGroup.clearCheck();
                }
            } else {
                optionGroup.clearCheck();
            }
            currentQuestionNoView.setText("" + (currentIndex + 1));
        } else if (currentIndex == lastIndex) {
            nextButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);


            // Re-checks the last question's stored choice, which onClick cleared just before
            // calling here.
            if (!(selectedOptionIds.size() - 1 < currentIndex)) {
                if (selectedOptionIds.get(currentIndex) == optionA.getId()) {
                    optionA.setChecked(true);
                } else if (selectedOptionIds.get(currentIndex) == optionB.getId()) {
                    optionB.setChecked(true);
                } else if (selectedOptionIds.get(currentIndex) == optionC.getId()) {
                    optionC.setChecked(true);
                } else if (selectedOptionIds.get(currentIndex) == optionD.getId()) {
                    optionD.setChecked(true);
                } else if (selectedOptionIds.get(currentIndex) == 0) {
                    optionGroup.clearCheck();
                }
            } else {
                optionGroup.clearCheck();
            }
            currentQuestionNoView.setText("" + (currentIndex + 1));
        } else {
            // Reached only when currentIndex exceeds lastIndex, as after a load that returned no
            // questions (lastIndex -1).
            Toast.makeText(this, "Questions over", Toast.LENGTH_SHORT).show();
            return;
        }
        // Renders the question at the current position and sets the same answer-code tags again.
        currentQuestNoView.setText("" + (currentIndex + 1));
        sectionView.setText(Html.fromHtml(questions.get(currentIndex).getSection()));
        questionView.setText(Html.fromHtml(questions.get(currentIndex).getText()));
        optionA.setText(Html.fromHtml(questions.get(currentIndex).getOption1()));
        optionB.setText(Html.fromHtml(questions.get(currentIndex).getOption2()));
        optionC.setText(Html.fromHtml(questions.get(currentIndex).getOption3()));
        optionD.setText(Html.fromHtml(questions.get(currentIndex).getOption4()));
        optionA.setTag("1");
        optionB.setTag("2");
        optionC.setTag("3");
        optionD.setTag("4");

    }

    /**
     * Moves back one position and always shows Next again. The choice on the page being left is
     * not stored, since only Next and Finish write to the lists.
     */
    public void previousQuestion() {
        if (currentIndex > 0) {
            currentIndex = currentIndex - 1;
            nextButton.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
            // An entry exists here because Next stored one for every position before it advanced.
            int optionId = selectedOptionIds.get(currentIndex);
            currentQuestionNoView.setText("" + (currentIndex + 1));
            currentQuestNoView.setText("" + (currentIndex + 1));
            sectionView.setText(Html.fromHtml(questions.get(currentIndex).getSection()));
            questionView.setText(Html.fromHtml(questions.get(currentIndex).getText()));
            optionA.setText(Html.fromHtml(questions.get(currentIndex).getOption1()));
            optionB.setText(Html.fromHtml(questions.get(currentIndex).getOption2()));
            optionC.setText(Html.fromHtml(questions.get(currentIndex).getOption3()));
            optionD.setText(Html.fromHtml(questions.get(currentIndex).getOption4()));

            // Checking one button unchecks the others in the RadioGroup, so a clear is needed only
            // when the stored id is 0.
            if (optionId == optionA.getId())
                optionA.setChecked(true);
            else if (optionId == optionB.getId())
                optionB.setChecked(true);
            else if (optionId == optionC.getId())
                optionC.setChecked(true);
            else if (optionId == optionD.getId())
                optionD.setChecked(true);
            else if (optionId == 0)
                optionGroup.clearCheck();
        } else {
            Toast.makeText(this, "First Question", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    public void loadQuestions() {
        // Only Resources.NotFoundException and OutOfMemoryError are caught here. Other exceptions
        // propagate to the caller, such as onCreate's catch or the Retry button.
        try {

            Map<String, String> setupParams = new HashMap<String, String>();
            setupParams.put(ApiConstants.Endpoints.PtSection.typeKey, "GetQuestions");
            setupParams.put(ApiConstants.Endpoints.PtSection.sectionKey, session.getTestName());


            Log.e("setupParams", setupParams.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {

                GsonRequest videoRequest = new GsonRequest(Request.Method.POST,
                        ApiConstants.Endpoints.PtSection.url, this, this,ApiConstants.Endpoints.RequestCodes.requestCode99,
                        QuestionsResponse.class);

                videoRequest.setShouldCache(false);
                videoRequest.setParams(setupParams);
                videoRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(videoRequest);
            } else
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    /**
     * Yes clears the test state and finishes, while No only closes the dialog. The toolbar home
     * button routes here as well.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Exit").setMessage("Are you sure?")
                .setPositiveButton("Yes", (dialog, which) ->resetAndExit(dialog,which))
                .setNegativeButton("No", null).show();
    }
    /**
     * Clears the static test state so a later test does not inherit old ids, choices or answers.
     */
    private void resetAndExit(DialogInterface dialog, int which){
        if (selectedOptionIds != null) {
            selectedOptionIds.clear();
        }
        if (answers != null) {
            answers.clear();
        }
        if (questionIds != null) {
            questionIds.clear();
        }
        if (questions != null) {
            questions.clear();
        }
        // finish() later leads to onDestroy, which stops the countdown and any pending exam timer.
        optionGroup.clearCheck();
        finish();
    }

    /**
     * Next and Finish both store the checked option for currentIndex before moving on. They use
     * set when an entry exists and add otherwise.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btnBack:
                previousQuestion();
                break;
            case R.id.btnNext:
                optionA.setVisibility(View.VISIBLE);
                optionB.setVisibility(View.VISIBLE);
                optionC.setVisibility(View.VISIBLE);
                optionD.setVisibility(View.VISIBLE);

                // With nothing checked, Next records a blank (0 and "0") and returns, so it never
                // advances past an unanswered question.
                if(optionGroup.getCheckedRadioButtonId()==-1)
                {
                    if(!(selectedOptionIds.size()-1 < currentIndex)){
                        selectedOptionIds.set(currentIndex, 0);
                        answers.set(currentIndex,"0");
                    }else {
                        // Next only advances after storing an entry, so here the list size equals
                        // currentIndex and add appends at the end.
                        selectedOptionIds.add(currentIndex, 0);
                        answers.add(currentIndex,"0");
                    }
                    optionGroup.clearCheck();

                    Toast.makeText(getApplicationContext(), "Please select the answer!", Toast.LENGTH_SHORT).show();
                    return;
                }
                else
                {
                    // The chosen button's tag, "1" to "4", becomes the answer code.
                    selectedOption = (RadioButton) optionGroup.findViewById(optionGroup.getCheckedRadioButtonId());
                    if (!(selectedOptionIds.size() - 1 < currentIndex)) {
                        selectedOptionIds.set(currentIndex, optionGroup.getCheckedRadioButtonId());
                        answers.set(currentIndex,selectedOption.getTag().toString());
                    } else {
                        selectedOptionIds.add(currentIndex, optionGroup.getCheckedRadioButtonId());
                        answers.add(currentIndex,selectedOption.getTag().toString());
                    }
                    // Cleared before nextQuestion, which re-checks any stored choice for the new
                    // position.
                    optionGroup.clearCheck();
                    Log.e("SelectedAnswer", ""+optionGroup.getCheckedRadioButtonId());
                }
                nextQuestion();
                break;

            case R.id.btnFinish:
                optionA.setVisibility(View.VISIBLE);
                optionB.setVisibility(View.VISIBLE);
                optionC.setVisibility(View.VISIBLE);
                optionD.setVisibility(View.VISIBLE);
                // Finish submits even when nothing is checked, after recording a blank for this
                // position.
                if(optionGroup.getCheckedRadioButtonId()==-1)
                {
                    if(!(selectedOptionIds.size()-1 < currentIndex)){
                        selectedOptionIds.set(currentIndex, 0);
                    }else {
                        selectedOptionIds.add(currentIndex, 0);
                    }
                    answers.add(currentIndex,"0");
                    optionGroup.clearCheck();
                }
                else
                {
                    selectedOption = (RadioButton) optionGroup.findViewById(optionGroup.getCheckedRadioButtonId());
                    if (!(selectedOptionIds.size() - 1 < currentIndex)) {
                        selectedOptionIds.set(currentIndex, optionGroup.getCheckedRadioButtonId());
                        answers.set(currentIndex,selectedOption.getTag().toString());
                    } else {
                        selectedOptionIds.add(currentIndex, optionGroup.getCheckedRadioButtonId());
                        answers.add(currentIndex,selectedOption.getTag().toString());
                    }
                    optionGroup.clearCheck();
                }

                submitAnswers();
                break;

            default:
                break;
        }
    }

    /**
     * Preferences are created before initViews, which reads the test time and name from them. Any
     * exception during setup is only printed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.game_field);
            AppUtils.setupToolbarWithBack("Proficiency Test", this);
            session = new AppPreferences(this);
            Tracker mTracker;
            mTracker = AnalyticsA.getTracker();
            mTracker.setScreenName("BenchmarkTestActivity");
            mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

            initViews();

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Session tracking and activity reporting start here and end in onStop, as a pair.
     */
    @Override
    protected void onStart() {
        super.onStart();
        com.analytics.tracking.SessionTracker.startSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.analytics.tracking.SessionTracker.endSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Cancels the countdown and any pending auto-submit so neither runs after the activity is
     * destroyed. The exam timer may already be null after an auto-submit.
     */
    @Override
    protected void onDestroy() {
        if (counter != null) {
            counter.cancel();
        }
        if (examTimer != null) {
            examTimer.cancel();
            examTimer.purge();
            examTimer = null;
        }
        super.onDestroy();
    }
}
