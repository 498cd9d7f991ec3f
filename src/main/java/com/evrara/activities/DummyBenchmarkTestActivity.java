/*
 * Runs a demo benchmark quiz. onCreate binds the views and fetchQuestions posts a Volley request;
 * onResponse keeps the returned questions, and showCurrentQuestion starts two timers and shows the
 * first question. Next and Back move currentQuestionIndex one step at a time, and the answers are
 * kept in parallel lists indexed by question position. Finish folds the running time into the
 * total, stops the total timer and opens the report screen. Both timers are runnables that re-post
 * themselves with zero delay on main-thread handlers, and onDestroy removes them.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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
import com.evrara.model.QuestionBankResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley results arrive through the requestCode variants of the listener methods, so one activity
 * can tell its requests apart. Every click goes through the single onClick.
 */
public class DummyBenchmarkTestActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {

    // region private variables@test Activity UI
    private TextView currentQuestionNumberView, totalQuestionsView, questionText, totalTimerView, currentQuestionNumberLabel, questionTimerView;
    private RadioGroup optionsGroup;
    private RadioButton optionAButton, optionBButton, optionCButton, optionDButton;
    private ImageView nextButton, finishButton;


    // endregion
    // region ArrayList
    private ArrayList<QuestionBankResponse.QuestionItem> questions;
    /**
     * After onResponse, this holds a copy of the answers of the last question whose answer list
     * was non-null.
     */
    private ArrayList<QuestionBankResponse.QuestionItem.AnswerOption> currentOptions;
    // endregion
    // region private variable
    private Handler totalTimerHandler = new Handler();
    /**
     * All four values are SystemClock.uptimeMillis readings or differences between them.
     * segmentStartTime marks when the current total-timer segment began, and the total runnable
     * refreshes segmentElapsedTime on each pass. totalElapsedTime gains a segment only when Finish
     * is pressed. questionStartTime is reset on every Next press.
     */
    private long segmentStartTime = 0L, segmentElapsedTime = 0L, totalElapsedTime = 0L, questionStartTime = 0L;

    /**
     * This handler is created in showCurrentQuestion, so it stays null until questions have
     * loaded. That is why onDestroy checks it.
     */
    private Handler questionTimerHandler;
    //endregion
    // region private variable
    private List<Integer> selectedOptionIds = new ArrayList<>();
    /**
     * The lists below sit alongside selectedOptionIds, which holds for each question index the
     * checked RadioButton's view id, or 0 when nothing was chosen. questionIds is appended in
     * response order.
     */
    private List<String> questionIds = new ArrayList<>();
    /**
     * For each question index this holds the chosen button's tag, which is the answer id set by
     * the show methods, or "" when nothing was chosen.
     */
    private List<String> selectedTags = new ArrayList<>();
    /**
     * Despite its name, each entry is the question timer's "HH:MM:SS" text captured when Next was
     * pressed for that index.
     */
    private List<String> selectedAnswerTexts = new ArrayList<>();
    /**
     * This is the question count minus one, so 10 questions give 9. It becomes -1 when the list is
     * empty.
     */
    private int lastQuestionIndex;
    private int currentQuestionIndex = 0;
    //endregion


    // region TotalTimer Runnable for measure total Time
    private Runnable totalTimerRunnable = new Runnable() {
        // Adds finished time to the live segment and formats it. Example: 3,725,000 ms is 3725 s;
        // 3725/60 = 62 min and 62/60 = 1 h; then 3725%60 = 5 and 62%60 = 2, which shows
        // "01:02:05". Hours are not wrapped, so they can exceed 99 and widen the text.
        public void run() {

            segmentElapsedTime = SystemClock.uptimeMillis() - segmentStartTime;


            int seconds = (int) ((totalElapsedTime + segmentElapsedTime) / 1000);

            int minutes = seconds / 60;

            int hours = minutes / 60;


            seconds = seconds % 60; String secondString = String.format("%02d", seconds);

            minutes = minutes % 60; String minutesString = String.format("%02d", minutes); String hoursString = String.format("%02d", hours);

            totalTimerView.setText(hoursString + ":" + minutesString + ":" + secondString);
            // Re-posting with zero delay keeps the display refreshing until removeCallbacks runs,
            // either on Finish or in onDestroy.
            totalTimerHandler.postDelayed(this, 0);

        }
    };
    // endregion
    // region QuestionTimer Runnable for measure question time
    private Runnable questionTimerRunnable = new Runnable() {
        // Time spent on the current question only. For example, 95,000 ms since questionStartTime
        // shows "00:01:35".
        public void run() {

            int seconds = (int) ((SystemClock.uptimeMillis() - questionStartTime) / 1000);

            int minutes = seconds / 60;

            int hours = minutes / 60;


            seconds = seconds % 60; String secondString = String.format("%02d", seconds);

            minutes = minutes % 60; String minutesString = String.format("%02d", minutes); String hoursString = String.format("%02d", hours);


            questionTimerView.setText(hoursString + ":" + minutesString + ":" + secondString);

            questionTimerHandler.postDelayed(this, 0);

        }
    };
    // endregion


    private void handleRetry(int requestCode, DialogInterface dialog, int which) {
        // Only the demoExam request code triggers a retry, and it does so by refetching. Any other
        // code just closes the dialog.
        if (requestCode == ApiConstants.Endpoints.RequestCodes.demoExam) {
            fetchQuestions();
        }
        dialog.dismiss();
    }

    private void showErrorDialog(String msg, Activity activity, int requestCode) {
        // The lambda captures requestCode, so Retry repeats the same request that failed.
        final DialogInterface.OnClickListener listener = (dialog, which) -> handleRetry(requestCode, dialog, which);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        // The dialog is cancelable, so it can be dismissed without retrying, which leaves the
        // screen with no questions.
        dialogBuilder.setMessage(msg).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true)
                .setNeutralButton(R.string.retry, listener)
                .show();

    }

    /**
     * The back button is kept only as a local variable, because it is never touched again. All
     * three buttons route to onClick.
     */
    private void bindViews() {

        currentQuestionNumberView = (TextView) findViewById(R.id.txtcurrentquestionNo);
        totalQuestionsView = (TextView) findViewById(R.id.txttotalquestionNo);
        questionText = (TextView) findViewById(R.id.txtQuestion);
        totalTimerView = (TextView) findViewById(R.id.timerValue);
        currentQuestionNumberLabel = (TextView) findViewById(R.id.txtcurrentquestNo);
        questionTimerView = (TextView) findViewById(R.id.txtQuestionTimer);
        optionsGroup = (RadioGroup) findViewById(R.id.radioGroup_options);
        optionAButton = (RadioButton) findViewById(R.id.radioA);
        optionBButton = (RadioButton) findViewById(R.id.radioB);
        optionCButton = (RadioButton) findViewById(R.id.radioC);
        optionDButton = (RadioButton) findViewById(R.id.radioD);
        nextButton = (ImageView) findViewById(R.id.btnNext);
        ImageView backButton = (ImageView) findViewById(R.id.btnBack);
        finishButton = (ImageView) findViewById(R.id.btnFinish);
        finishButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }


    /**
     * finish() ends this activity, and its onDestroy then removes both timer callbacks.
     */
    private void openReport() {
        AppUtils.openActivityClearTop(this, DummyBenchmarkReportActivity.class);
        finish();
    }

    /**
     * Despite its name, this always resets the index to 0 and starts both timers, so it is only
     * suitable for the first display after loading. Each question needs at least four answers;
     * fewer, or an empty question list, throws inside the try, and the error is only printed,
     * leaving the screen partly filled.
     */
    public void showCurrentQuestion() {

        try {
            segmentStartTime = SystemClock.uptimeMillis();
            // The timers are started before any text is set, so they keep running even if
            // rendering the question throws.
            totalTimerHandler.postDelayed(totalTimerRunnable, 0);
            questionTimerHandler = new Handler();
            questionStartTime = SystemClock.uptimeMillis();
            questionTimerHandler.postDelayed(questionTimerRunnable, 0);
            currentQuestionIndex = 0;
            currentQuestionNumberView.setText("" + (currentQuestionIndex + 1));
            currentQuestionNumberLabel.setText("" + (currentQuestionIndex + 1));
            Log.e("question convert", questions.get(currentQuestionIndex).getQuestion());
            questionText.setText(Html.fromHtml(questions.get(currentQuestionIndex).getQuestion()));
            optionAButton.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(0).getAnswer()));
            optionBButton.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(1).getAnswer()));
            optionCButton.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(2).getAnswer()));
            optionDButton.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(3).getAnswer()));
            // Each button's tag carries the answer id of the option it shows. onClick reads it
            // into selectedTags.
            optionAButton.setTag(questions.get(currentQuestionIndex).getAnswers().get(0).getAnswerId());
            optionBButton.setTag(questions.get(currentQuestionIndex).getAnswers().get(1).getAnswerId());
            optionCButton.setTag(questions.get(currentQuestionIndex).getAnswers().get(2).getAnswerId());
            optionDButton.setTag(questions.get(currentQuestionIndex).getAnswers().get(3).getAnswerId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The loader is dismissed before the finishing check, so it never outlives the activity.
     */
    @Override
    public void onErrorResponse(final VolleyError error, int requestCode) {

        UiHelper.dismissLoading();
        // Once the activity is finishing only the loader is closed, so no dialog is shown on a
        // closing window.
        if (!isFinishing()) {
            // The errors are tested in order. In Volley, NoConnectionError is a subclass of
            // NetworkError, so it must be checked first to get its own message. Any other
            // VolleyError falls through to the generic webservice message.
            showErrorDialog(error instanceof TimeoutError ? getResources().getString(R.string.timeout_error) : error instanceof NoConnectionError ? getResources().getString(R.string.no_connection) : error instanceof AuthFailureError ? getResources().getString(R.string.auth_failure) : error instanceof ServerError ? getResources().getString(R.string.server_eror) : error instanceof NetworkError ? getResources().getString(R.string.netowork_error) : getResources().getString(R.string.webservice_error), this, requestCode);
        }
    }

    @Override

    public void onResponse(Object response, int requestCode) {
        // Any exception while handling the response dismisses the loader and shows the generic
        // webservice alert. An OutOfMemoryError is only logged.
        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.demoExam) {
                if (response != null) {


                    QuestionBankResponse QuestionBankResponse = (QuestionBankResponse) response;

                    questions = new ArrayList<QuestionBankResponse.QuestionItem>();
                    totalQuestionsView.setText("" + QuestionBankResponse.getQuestions().size());
                    // lastQuestionIndex drives the navigation limits in showNextQuestion. With 10
                    // questions it is 9, and Finish appears after Next is pressed at index 9.
                    lastQuestionIndex = QuestionBankResponse.getQuestions().size() - 1;
                    int i = 0;
                    while (i < QuestionBankResponse.getQuestions().size()) {

                        QuestionBankResponse.QuestionItem question = QuestionBankResponse.getQuestions().get(i);
                        questions.add(question);
                        questionIds.add(QuestionBankResponse.getQuestions().get(i).getQuestionId());
                        // Questions with null answers are still added to the list, but showing
                        // them later throws on getAnswers().get(...).
                        if (question.getAnswers() != null) {
                            currentOptions = new ArrayList<QuestionBankResponse.QuestionItem.AnswerOption>();
                            currentOptions.addAll(question.getAnswers());
                        }
                        i = i + 1;
                    }
                    showCurrentQuestion();

                }
                // This runs for both null and non-null demoExam responses. A null response
                // therefore closes the loader and shows nothing.
                UiHelper.dismissLoading();

            }


        } catch (Exception ex) {
            ex.printStackTrace();
            UiHelper.dismissLoading();
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
        } catch (OutOfMemoryError ex) {
            ErrorLogger.logError(this.toString(), ex);
        }

    }

    /**
     * Map-based responses are ignored on this screen.
     */
    @Override
    public void onMapResponse(Map response, int requestCode) {

    }

    /***
     * Moves to next  question
     * updates the UI with next question
     */
    public void showNextQuestion() {

        RadioButton radioButton;
        Log.e("currentQuestionNoInc", "" + currentQuestionIndex);
        try {

            // There are three cases. Before the last index, the method advances and restores any
            // saved choice. At the last index, it stays put, swaps Next for Finish and redraws
            // with the choice just saved. Past the last index, which only happens when the list is
            // empty (-1), it shows a toast.
            if (currentQuestionIndex < lastQuestionIndex) {
                ++currentQuestionIndex;
                int rdId;

                // A saved entry exists only if this index was already visited, for example after
                // going Back. The stored value is a fixed layout view id, so it maps back to the
                // same A to D button whatever the question text.
                if ((selectedOptionIds.size() - 1) >= currentQuestionIndex) {
                    rdId = selectedOptionIds.get(currentQuestionIndex);

                    if (rdId == optionAButton.getId()) {
                        radioButton = optionAButton;
                        radioButton.setChecked(true);

                    } else if (rdId == optionBButton.getId()) {
                        radioButton = optionBButton;
                        radioButton.setChecked(true);

                    } else if (rdId == optionCButton.getId()) {
                        radioButton = optionCButton;
                        radioButton.setChecked(true);

                    } else if (rdId == optionDButton.getId()) {
                        radioButton = optionDButton;
                        radioButton.setChecked(true);

                    } else if (rdId == 0) {
                        optionsGroup.clearCheck();
                    }

                } else {
                    optionsGroup.clearCheck();

                }
                currentQuestionNumberView.setText("" + (currentQuestionIndex + 1));
                currentQuestionNumberLabel.setText("" + (currentQuestionIndex + 1));
                Log.e("currentQuestionInc", "" + currentQuestionIndex);
                questionText.setText(Html.fromHtml(questions.get(currentQuestionIndex).getQuestion()));
                optionAButton.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(0).getAnswer()));
                optionBButton.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(1).getAnswer()));
                optionCButton.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(2).getAnswer()));
                optionDButton.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(3).getAnswer()));
                optionAButton.setTag(questions.get(currentQuestionIndex).getAnswers().get(0).getAnswerId());
                optionBButton.setTag(questions.get(currentQuestionIndex).getAnswers().get(1).getAnswerId());
                optionCButton.setTag(questions.get(currentQuestionIndex).getAnswers().get(2).getAnswerId());
                optionDButton.setTag(questions.get(currentQuestionIndex).getAnswers().get(3).getAnswerId());

            } else if (currentQuestionIndex == lastQuestionIndex) {

                // Finish is only revealed by pressing Next on the last question. Example: with 10
                // questions at index 9, Next saves the answer, then this branch shows Finish with
                // that answer re-checked.
                nextButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);

                int rdId;

                if (((selectedOptionIds.size() - 1) >= currentQuestionIndex)) {
                    rdId = selectedOptionIds.get(currentQuestionIndex);

                    if (rdId == optionAButton.getId()) {
                        radioButton = optionAButton;
                        radioButton.setChecked(true);

                    } else if (rdId == optionBButton.getId()) {
                        radioButton = optionBButton;
                        radioButton.setChecked(true);

                    } else if (rdId == optionCButton.getId()) {
                        radioButton = optionCButton;
                        radioButton.setChecked(true);

                    } else if (rdId == optionDButton.getId()) {
                        radioButton = optionDButton;
                        radioButton.setChecked(true);

                    } else if (rdId == 0) {
                        optionsGroup.clearCheck();
                    }
                } else {

                    optionsGroup.clearCheck();
                }
                currentQuestionNumberView.setText("" + (currentQuestionIndex + 1));
                currentQuestionNumberLabel.setText("" + (currentQuestionIndex + 1));
                Log.e("currentQuestionInc", "" + currentQuestionIndex);
                questionText.setText(Html.fromHtml(questions.get(currentQuestionIndex).getQuestion()));
                optionAButton.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(0).getAnswer()));
                optionBButton.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(1).getAnswer()));
                optionCButton.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(2).getAnswer()));
                optionDButton.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(3).getAnswer()));
                optionAButton.setTag(questions.get(currentQuestionIndex).getAnswers().get(0).getAnswerId());
                optionBButton.setTag(questions.get(currentQuestionIndex).getAnswers().get(1).getAnswerId());
                optionCButton.setTag(questions.get(currentQuestionIndex).getAnswers().get(2).getAnswerId());
                optionDButton.setTag(questions.get(currentQuestionIndex).getAnswers().get(3).getAnswerId());

            } else {
                Toast.makeText(this, "Questions over", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ErrorLogger.logError(this.toString(), ex);
        }

    }

    /***
     * Moves to previous  question
     * updates the UI with previous question
     */
    public void showPreviousQuestion() {
        // Back does not save the current question's selection or reset the question timer. A
        // choice made here without pressing Next is replaced by the restored one.
        try {
            if (currentQuestionIndex > 0) {
                --currentQuestionIndex;

                // Going back from the last question hides Finish again, so Finish can only
                // reappear after another Next press on the last index.
                nextButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);

                // This entry always exists. Moving forward past an index requires a Next press,
                // and Next writes that index before advancing.
                int rdId = selectedOptionIds.get(currentQuestionIndex);
                RadioButton radioButton;
                currentQuestionNumberView.setText("" + (currentQuestionIndex + 1));
                currentQuestionNumberLabel.setText("" + (currentQuestionIndex + 1));
                questionText.setText(Html.fromHtml(questions.get(currentQuestionIndex).getQuestion()));
                optionAButton.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(0).getAnswer()));
                optionBButton.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(1).getAnswer()));
                optionCButton.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(2).getAnswer()));
                optionDButton.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(3).getAnswer()));
                optionAButton.setTag(questions.get(currentQuestionIndex).getAnswers().get(0).getAnswerId());
                optionBButton.setTag(questions.get(currentQuestionIndex).getAnswers().get(1).getAnswerId());
                optionCButton.setTag(questions.get(currentQuestionIndex).getAnswers().get(2).getAnswerId());
                optionDButton.setTag(questions.get(currentQuestionIndex).getAnswers().get(3).getAnswerId());

                Log.e("radiobuttonID", "" + rdId);
                if (rdId == optionAButton.getId()) {
                    radioButton = optionAButton;
                    radioButton.setChecked(true);

                } else if (rdId == optionBButton.getId()) {
                    radioButton = optionBButton;
                    radioButton.setChecked(true);

                } else if (rdId == optionCButton.getId()) {
                    radioButton = optionCButton;
                    radioButton.setChecked(true);

                } else if (rdId == optionDButton.getId()) {
                    radioButton = optionDButton;
                    radioButton.setChecked(true);

                } else if (rdId == 0) {
                    optionsGroup.clearCheck();
                }
            } else {
                Toast.makeText(this, "First Question", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ErrorLogger.logError(this.toString(), ex);
        }

    }

    /**
     * Sends a POST to the common URL with the option and task parameters; the response is parsed
     * into QuestionBankResponse and sent to onResponse or onErrorResponse with the demoExam code.
     */
    public void fetchQuestions() {
        try {
            Map<String, String> stringStringMap = new HashMap<>();
            stringStringMap.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Benchmark");
            stringStringMap.put(ApiConstants.Endpoints.CommonKeys.taskKey, "getDemoExam");
            Log.e("DummyReq", stringStringMap.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {

                GsonRequest request = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url, this, this,   ApiConstants.Endpoints.RequestCodes.demoExam, QuestionBankResponse.class);
                request.setShouldCache(false);
                request.setParams(stringStringMap);
                // DefaultRetryPolicy takes a 30,000 ms timeout, one retry and a backoff multiplier
                // of 1.0, so the retry also waits up to 30 s.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                // The loader is shown just before queueing, and both response callbacks dismiss
                // it.
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {

                // With no network, no request is made and this alert offers no retry.
                UiHelper.showAlert("Connect your internet", this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ErrorLogger.logError(this.toString(), ex);
        }

    }


    /***
     * Checks if an answer is selected, counts the time taken for the question
     * Opens the next question
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Finish writes only selectedOptionIds. The tag and timer text for this index are the
            // ones saved by the Next press that revealed Finish.
            case R.id.btnFinish:

                optionAButton.setVisibility(View.VISIBLE);
                optionBButton.setVisibility(View.VISIBLE);
                optionCButton.setVisibility(View.VISIBLE);
                optionDButton.setVisibility(View.VISIBLE);

                // RadioGroup returns -1 when no button is checked. That case is stored as 0,
                // matching the Next path.
                if (optionsGroup.getCheckedRadioButtonId() == -1) {
                    // The live segment is added to the total before the runnable is removed, so
                    // the report-side total includes time up to this press.
                    totalElapsedTime += segmentElapsedTime;
                    totalTimerHandler.removeCallbacks(totalTimerRunnable);
                    if ((selectedOptionIds.size() - 1) >= currentQuestionIndex) {
                        selectedOptionIds.set(currentQuestionIndex, 0);


                    } else {

                        selectedOptionIds.add(currentQuestionIndex, 0);
                    }

                    optionsGroup.clearCheck();
                    Log.e("SelectedAnswer", optionsGroup.getCheckedRadioButtonId() + "");
                } else {
                    totalElapsedTime += segmentElapsedTime;
                    totalTimerHandler.removeCallbacks(totalTimerRunnable);
                    if ((selectedOptionIds.size() - 1) >= currentQuestionIndex) {
                        selectedOptionIds.set(currentQuestionIndex, optionsGroup.getCheckedRadioButtonId());


                    } else {
                        selectedOptionIds.add(currentQuestionIndex, optionsGroup.getCheckedRadioButtonId());
                    }

                    optionsGroup.clearCheck();
                    Log.e("SelectedAnswer", optionsGroup.getCheckedRadioButtonId() + "");

                }
                openReport();
                break;
            // The answer is recorded at the current index, overwriting an earlier entry or
            // appending a new one. Appending works because the index is at most the list size when
            // moving one step at a time.
            case R.id.btnNext:

                RadioButton selectedAnswerRadioButton;

                optionAButton.setVisibility(View.VISIBLE);
                optionBButton.setVisibility(View.VISIBLE);
                optionCButton.setVisibility(View.VISIBLE);
                optionDButton.setVisibility(View.VISIBLE);

                // With nothing checked, the question is recorded as unanswered and its timer
                // restarted, but showNextQuestion is not called. The user stays on the same
                // question until an option is chosen.
                if (optionsGroup.getCheckedRadioButtonId() == -1) {
                    if ((selectedOptionIds.size() - 1) >= currentQuestionIndex) {
                        selectedOptionIds.set(currentQuestionIndex, 0);
                        selectedTags.set(currentQuestionIndex, "");

                    } else {
                        selectedOptionIds.add(currentQuestionIndex, 0);
                        selectedTags.add(currentQuestionIndex, "");
                    }

                    // The question timer's text is stored at this index, replacing any earlier
                    // entry for the same question.
                    if ((selectedAnswerTexts.size() - 1) >= currentQuestionIndex) {
                        selectedAnswerTexts.set(currentQuestionIndex, questionTimerView.getText().toString());
                    } else {
                        selectedAnswerTexts.add(currentQuestionIndex, questionTimerView.getText().toString());
                    }
                    // Resetting questionStartTime restarts the question timer, because the
                    // runnable reads it on its next pass.
                    questionStartTime = SystemClock.uptimeMillis();
                    questionTimerHandler.postDelayed(questionTimerRunnable, 0);

                    optionsGroup.clearCheck();
                    Log.e("SelectedAnswer", optionsGroup.getCheckedRadioButtonId() + "");

                    Toast.makeText(getApplicationContext(), "Please select the answer!", Toast.LENGTH_SHORT).show();
                } else {

                    // The tag read here is the answer id that the show methods set on this button.
                    // toString turns it into the string stored in selectedTags.
                    selectedAnswerRadioButton = (RadioButton) optionsGroup.findViewById(optionsGroup.getCheckedRadioButtonId());
                    if ((selectedOptionIds.size() - 1) >= currentQuestionIndex) {
                        selectedOptionIds.set(currentQuestionIndex, optionsGroup.getCheckedRadioButtonId());
                        selectedTags.set(currentQuestionIndex, selectedAnswerRadioButton.getTag().toString());
                    } else {
                        selectedOptionIds.add(currentQuestionIndex, optionsGroup.getCheckedRadioButtonId());
                        selectedTags.add(currentQuestionIndex, selectedAnswerRadioButton.getTag().toString());
                    }

                    if ((selectedAnswerTexts.size() - 1) >= currentQuestionIndex) {
                        selectedAnswerTexts.set(currentQuestionIndex, questionTimerView.getText().toString());
                    } else {
                        selectedAnswerTexts.add(currentQuestionIndex, questionTimerView.getText().toString());
                    }
                    questionStartTime = SystemClock.uptimeMillis();
                    questionTimerHandler.postDelayed(questionTimerRunnable, 0);

                    // The check is cleared before advancing, so a question with no saved choice
                    // starts blank.
                    optionsGroup.clearCheck();

                    Log.e("SelectedAnswer", optionsGroup.getCheckedRadioButtonId() + "");


                    showNextQuestion();
                }
                break;
            case R.id.btnBack:
                showPreviousQuestion();
                break;
            default:
                break;
        }


    }

    /***
     * Bind UI items
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_benchmark_test);

            AppUtils.setupToolbarWithBack(getResources().getString(R.string.benchmark_title), this);

            AppPreferences appPref = new AppPreferences(this);

            Tracker t = AnalyticsA.getTracker();
            t.setScreenName("BenchmarkTestActivity");
            t.send(new HitBuilders.ScreenViewBuilder().build());

            JSONObject infoObject = new JSONObject();


            try {
                infoObject.put("Username", appPref.getUsername());
            } catch (JSONException e) {
            }
            // bindViews runs before fetchQuestions, so every view field is set before any response
            // or error callback uses it.
            bindViews();
            fetchQuestions();


        } catch (Exception ex) {
            ErrorLogger.logError(this.toString(), ex);
        } catch (OutOfMemoryError ex) {
            ErrorLogger.logError(this.toString(), ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home arrow acts exactly like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Both runnables re-post themselves forever, so they must be removed here or they keep running
     * against this activity after it closes. The question handler is null if questions never
     * loaded.
     */
    @Override
    protected void onDestroy() {
        if (questionTimerHandler != null) {
            questionTimerHandler.removeCallbacks(questionTimerRunnable);
        }
        totalTimerHandler.removeCallbacks(totalTimerRunnable);
        super.onDestroy();
    }


}
