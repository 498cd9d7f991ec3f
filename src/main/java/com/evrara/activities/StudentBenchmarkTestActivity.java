/*
 * Runs a timed multiple-choice benchmark test. When created, it fetches the exam's questions and
 * the student's stored basic details from the server. It then shows one question at a time with
 * four radio options while two timers tick: one for the whole test and one for the current
 * question. Next and Back move between questions, recording each chosen option's view ID, answer
 * ID and question time into lists indexed by question position. Finish stops the test timer and
 * submits everything; if the server has no first name for the student, a dialog first collects
 * names and email, which are sent once the submission response arrives. Successful results come
 * back through onResponse, keyed by request code, and the chain ends by opening the benchmark
 * report screen.
 */
package com.evrara.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrara.R;
import com.evrara.model.UserName;
import com.evrara.model.QuestionBankResponse;
import com.evrara.model.SavedResponse;
import com.evrara.model.EmptyModel;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for Next, Back and Finish. It is also the Volley success and
 * error listener for all four requests, which it tells apart by the request code passed back with
 * each response.
 */
public class StudentBenchmarkTestActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {
    TextView currentQuestionNoView, totalQuestionNoView, questionView, timerView, currentQuestNoView, questionTimerView;
    RadioButton optionARadio, optionBRadio, optionCRadio, optionDRadio;
    HashMap<String, String> params = new HashMap<String, String>();
    ImageView nextButton, backButton, finishButton;
    RadioGroup optionsGroup;

    /**
     * Questions in server order. A position in this list is the index used by currentQuestionIndex
     * and by every per-question list below.
     */
    private ArrayList<QuestionBankResponse.QuestionItem> questions;
    private ArrayList<QuestionBankResponse.QuestionItem.AnswerOption> questionOptions;

    /**
     * Test-wide timer state. Each run of totalTimerTask sets segmentElapsed to the uptime since
     * sessionStartTime, and totalElapsed to that plus accumulatedTime. SystemClock.uptimeMillis
     * does not advance during deep sleep, so such time is not counted.
     */
    private Handler totalTimerHandler = new Handler();
    private long sessionStartTime = 0L;
    private long segmentElapsed = 0L;
    private long accumulatedTime = 0L;
    private long totalElapsed = 0L;

    /**
     * Per-question timer. The handler is created in loadCurrentQuestion, so it stays null until
     * questions arrive, which is why onDestroy checks it. Next resets questionStartTime to restart
     * the count.
     */
    private Handler questionTimerHandler;
    private long questionStartTime = 0L;
    private long questionElapsed = 0L;

    /**
     * Parallel records, indexed by question position: the checked radio button's view ID (or 0 for
     * none), the question IDs in server order, the checked option's answer ID (or an empty
     * string), and the question timer's hh:mm:ss text at the moment Next was pressed.
     */
    private List<Integer> selectedOptionIds = new ArrayList<>();
    private List<String> questionIds = new ArrayList<>();
    private List<String> answers = new ArrayList<>();
    private List<String> questionTimes = new ArrayList<>();

    /**
     * currentQuestionIndex is the position on screen. lastQuestionIndex is the question count
     * minus one, set when questions arrive, so 10 questions give 9.
     */
    private int currentQuestionIndex = 0;
    private int lastQuestionIndex;

    private Dialog detailsDialog;
    private AppPreferences userSession;

    private Button submitDetailsButton;
    private MoEHelper pushHelper;

    private com.google.android.gms.analytics.Tracker tracker;

    /**
     * Set from the user-details response when the server returns a non-empty first name. Finish
     * reads it to choose between submitting at once and showing the details dialog first. The
     * submission response reads it to decide whether the details update is still needed.
     */
    private boolean userDetailsLoaded = false;

    private EditText firstNameField, lastNameField, emailField;
    /**
     * The test timer's displayed text, captured on Finish and sent to the server as the time
     * taken.
     */
    private String timeTakenText;


    //region Initializing

    private void bindViews() {
        // Finds every view of the test layout. The three buttons share this activity's onClick,
        // which switches on view ID.
        currentQuestionNoView = (TextView) findViewById(R.id.txtcurrentquestionNo);
        totalQuestionNoView = (TextView) findViewById(R.id.txttotalquestionNo);
        questionView = (TextView) findViewById(R.id.txtQuestion);
        timerView = (TextView) findViewById(R.id.timerValue);
        currentQuestNoView = (TextView) findViewById(R.id.txtcurrentquestNo);
        questionTimerView = (TextView) findViewById(R.id.txtQuestionTimer);

        optionsGroup = (RadioGroup) findViewById(R.id.radioGroup_options);
        optionARadio = (RadioButton) findViewById(R.id.radioA);
        optionBRadio = (RadioButton) findViewById(R.id.radioB);
        optionCRadio = (RadioButton) findViewById(R.id.radioC);
        optionDRadio = (RadioButton) findViewById(R.id.radioD);

        nextButton = (ImageView) findViewById(R.id.btnNext);
        backButton = (ImageView) findViewById(R.id.btnBack);
        finishButton = (ImageView) findViewById(R.id.btnFinish);

        finishButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    //endregion


    // Timers
    private Runnable totalTimerTask = new Runnable() {
        // Formats total milliseconds as hh:mm:ss with two digits each. For 75300 ms, secs is 75,
        // mins is 1 and hours is 0; secs becomes 15 after the modulo, giving 00:01:15.
        public void run() {
            segmentElapsed = SystemClock.uptimeMillis() - sessionStartTime;
            totalElapsed = accumulatedTime + segmentElapsed;
            int secs = (int) (totalElapsed / 1000);
            int mins = secs / 60;
            int hours = mins / 60;
            secs = secs % 60;
            timerView.setText("" + String.format("%02d", hours) + ":"
                    + String.format("%02d", mins) + ":"
                    + String.format("%02d", secs));
            // A zero delay reposts the task at once, so it runs on every pass of the main looper
            // until removeCallbacks is called on the finish path or at destroy.
            totalTimerHandler.postDelayed(this, 0);
        }
    };
    private Runnable questionTimerTask = new Runnable() {
        public void run() {
            // Same formatting as the test timer, but measured from questionStartTime alone with
            // nothing carried over. Resetting questionStartTime therefore starts the display again
            // at 00:00:00.
            questionElapsed = SystemClock.uptimeMillis() - questionStartTime;
            int secs = (int) (questionElapsed / 1000);
            int mins = secs / 60;
            int hours = mins / 60;
            secs = secs % 60;
            long milliSeconds = questionElapsed % 1000;
            // This on-screen text is what Next copies into questionTimes, so each recorded
            // question time has one-second resolution.
            questionTimerView.setText("" + String.format("%02d", hours) + ":"
                    + String.format("%02d", mins) + ":"
                    + String.format("%02d", secs));

            questionTimerHandler.postDelayed(this, 0);
        }
    };

    /**
     * Called once questions arrive: starts both timers from the current uptime and shows question
     * 0. It reads options 0 to 3, so a question with fewer than four options throws
     * IndexOutOfBoundsException. The catch only prints it, leaving that question partly shown
     * while the timers run.
     */
    public void loadCurrentQuestion() {
        try {

            // Timers
            sessionStartTime = SystemClock.uptimeMillis();
            totalTimerHandler.postDelayed(totalTimerTask, 0);

            questionTimerHandler = new Handler();
            questionStartTime = SystemClock.uptimeMillis();
            questionTimerHandler.postDelayed(questionTimerTask, 0);

            currentQuestionIndex = 0;

            currentQuestionNoView.setText("" + (currentQuestionIndex + 1));
            currentQuestNoView.setText("" + (currentQuestionIndex + 1));

            Log.e("question convert", questions.get(currentQuestionIndex).getQuestion());

            questionView.setText(Html.fromHtml(questions.get(currentQuestionIndex).getQuestion()));

            optionARadio.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(0).getAnswer()));
            optionBRadio.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(1).getAnswer()));
            optionCRadio.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(2).getAnswer()));
            optionDRadio.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(3).getAnswer()));

            // Each radio button's tag holds its option's answer ID. Next and Finish copy the
            // checked button's tag into answers, which submitQuiz sends.
            optionARadio.setTag(questions.get(currentQuestionIndex).getAnswers().get(0).getAnswerId());
            optionBRadio.setTag(questions.get(currentQuestionIndex).getAnswers().get(1).getAnswerId());
            optionCRadio.setTag(questions.get(currentQuestionIndex).getAnswers().get(2).getAnswerId());
            optionDRadio.setTag(questions.get(currentQuestionIndex).getAnswers().get(3).getAnswerId());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region Response

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        // Any of the four requests failing ends here. The loader is dismissed and a generic alert
        // is shown, with no navigation and no state reset, so the finish button stays on screen
        // after a failed submission.
        UiHelper.dismissLoading();
        UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);

    }

    /**
     * Dispatches on request code: 123 carries the question bank, 327 the stored user name, 326 the
     * quiz submission result and 325 the details update result. An exception in any branch is
     * caught below, which dismisses the loader and shows the error alert.
     */
    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            if (requestCode == Endpoints.RequestCodes.requestCode123) {

                // If the response's string form is empty, no questions are loaded, but the loader
                // is still dismissed below.
                if (response != null && !response.toString().equals("")) {

                    // The response is cast straight to QuestionBankResponse. A payload of any
                    // other type throws ClassCastException; the outer catch dismisses the loader.
                    QuestionBankResponse result = (QuestionBankResponse) response;
                    questions = new ArrayList<>();

                    totalQuestionNoView.setText("" + result.getQuestions().size());
                    // For an empty question list this is -1. loadCurrentQuestion's get(0) then
                    // throws, which is caught there after the timers have already started.
                    lastQuestionIndex = result.getQuestions().size() - 1;

                    for (int i = 0; i < result.getQuestions().size(); i++) {

                        QuestionBankResponse.QuestionItem questionItem = result.getQuestions().get(i);
                        questions.add(questionItem);
                        questionIds.add(result.getQuestions().get(i).getQuestionId());

                        // questionOptions is replaced for each question that has options, so after
                        // the loop it holds only the last such question's options. Display reads
                        // options from questions instead.
                        if (questionItem.getAnswers() != null) {
                            questionOptions = new ArrayList<>();

                            for (int j = 0; j < questionItem.getAnswers().size(); j++) {
                                QuestionBankResponse.QuestionItem.AnswerOption optionItem = questionItem.getAnswers().get(j);
                                questionOptions.add(optionItem);
                            }
                        }
                    }
                    // Called only after questions, questionIds and lastQuestionIndex are filled,
                    // because it reads questions and starts the timers.
                    loadCurrentQuestion();
                }

                UiHelper.dismissLoading();

            } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode326){
                UiHelper.dismissLoading();

                // When the dialog was used, the details update is sent only once the quiz
                // submission has been answered, and the navigation is left to its requestCode325
                // response.
                if (userDetailsLoaded) {
                    JSONObject eventData = new JSONObject();
                    try {
                        eventData.put("Username", userSession.getUsername());

                    } catch (JSONException ex) {
                    }


                    // Details were already on file, so the test is complete. The finish event is
                    // logged, the report opens, and finish() removes this screen so Back does not
                    // return to the finished test.
                    MoEHelper.getInstance(StudentBenchmarkTestActivity.this).trackEvent("Benchmark Test Finished", eventData);
                    Intent gotoReport = new Intent(this, BenchmarkReportActivity.class);
                    startActivity(gotoReport);
                    finish();
                } else {

                    // Details came from the dialog, so they are sent now. Navigation happens in
                    // the requestCode325 branch when that response arrives.
                    updateUserDetails();
                }


            } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode327){
                UiHelper.dismissLoading();
                // A null response leaves userDetailsLoaded at its previous value, which is false
                // unless an earlier response set it.
                if (response != null) {
                    UserName result = (UserName) response;

                    // Only the first name is checked. A stored first name with no last name or
                    // email still counts as loaded.
                    if (result.getFirstName() != null && !result.getFirstName().isEmpty()) {
                        userDetailsLoaded = true;

                    } else {
                        userDetailsLoaded = false;
                    }
                }


            } else if (requestCode == Endpoints.RequestCodes.requestCode325) {

                // The details update response has arrived. This ends the dialog path the same way
                // the 326 branch ends when details were already on file.
                UiHelper.dismissLoading();

                JSONObject eventData = new JSONObject();
                try {
                    eventData.put("Username", userSession.getUsername());

                } catch (JSONException ex) {
                }


                MoEHelper.getInstance(StudentBenchmarkTestActivity.this).trackEvent("Benchmark Test Finished", eventData);
                Intent gotoReport = new Intent(this, BenchmarkReportActivity.class);
                startActivity(gotoReport);
                finish();


            }
        } catch (Exception ex) {
            ex.printStackTrace();
            UiHelper.dismissLoading();
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. It is
            // only logged: there is no alert and the loader is not dismissed.
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * Left empty; the four requests in this class are handled in onResponse.
     */
    @Override
    public void onMapResponse(Map response, int requestCode) {

    }

    //endregion

    //region Methods

    public void moveToNextQuestion() {

        // Advances from the question Next has just recorded. Before the last question, it shows
        // the following one. On the last question, it swaps Next for Finish and redisplays the
        // same question. Beyond that, it only shows a toast. With 10 questions, Next on index 8
        // shows index 9, and Next on index 9 takes the second branch and reveals Finish.
        Log.e("currentQuestionNoInc", "" + currentQuestionIndex);

        try {
            if (currentQuestionIndex < lastQuestionIndex) {
                currentQuestionIndex++;

                // An entry exists for the new index only if the user went back with Back and is
                // now moving forward again. A saved view ID re-checks that option; a saved 0, or
                // no entry at all, clears the group.
                if ((selectedOptionIds.size() - 1) >= currentQuestionIndex) {
                    int selectedOption = selectedOptionIds.get(currentQuestionIndex);

                    if (selectedOption == optionARadio.getId()) {
                        optionARadio.setChecked(true);
                    } else if (selectedOption == optionBRadio.getId()) {
                        optionBRadio.setChecked(true);
                    } else if (selectedOption == optionCRadio.getId()) {
                        optionCRadio.setChecked(true);
                    } else if (selectedOption == optionDRadio.getId()) {
                        optionDRadio.setChecked(true);
                    } else if (selectedOption == 0) {
                        optionsGroup.clearCheck();
                    }
                } else {
                    optionsGroup.clearCheck();
                }


                currentQuestionNoView.setText("" + (currentQuestionIndex + 1));
                currentQuestNoView.setText("" + (currentQuestionIndex + 1));

                Log.e("currentQuestionInc", "" + currentQuestionIndex);

                questionView.setText(Html.fromHtml(questions.get(currentQuestionIndex).getQuestion()));

                optionARadio.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(0).getAnswer()));
                optionBRadio.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(1).getAnswer()));
                optionCRadio.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(2).getAnswer()));
                optionDRadio.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(3).getAnswer()));

                optionARadio.setTag(questions.get(currentQuestionIndex).getAnswers().get(0).getAnswerId());
                optionBRadio.setTag(questions.get(currentQuestionIndex).getAnswers().get(1).getAnswerId());
                optionCRadio.setTag(questions.get(currentQuestionIndex).getAnswers().get(2).getAnswerId());
                optionDRadio.setTag(questions.get(currentQuestionIndex).getAnswers().get(3).getAnswerId());

            } else if (currentQuestionIndex == lastQuestionIndex) {
                // Reached when Next is pressed on the last question. onClick has just recorded the
                // answer and cleared the group, so the saved view ID is restored here to show the
                // option checked again.
                nextButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);


                if ((selectedOptionIds.size() - 1) >= currentQuestionIndex) {
                    int selectedOption = selectedOptionIds.get(currentQuestionIndex);

                    if (selectedOption == optionARadio.getId()) {
                        optionARadio.setChecked(true);
                    } else if (selectedOption == optionBRadio.getId()) {
                        optionBRadio.setChecked(true);
                    } else if (selectedOption == optionCRadio.getId()) {
                        optionCRadio.setChecked(true);
                    } else if (selectedOption == optionDRadio.getId()) {
                        optionDRadio.setChecked(true);
                    } else if (selectedOption == 0) {
                        optionsGroup.clearCheck();
                    }
                } else {
                    optionsGroup.clearCheck();
                }


                currentQuestionNoView.setText("" + (currentQuestionIndex + 1));
                currentQuestNoView.setText("" + (currentQuestionIndex + 1));

                Log.e("currentQuestionInc", "" + currentQuestionIndex);

                questionView.setText(Html.fromHtml(questions.get(currentQuestionIndex).getQuestion()));

                optionARadio.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(0).getAnswer()));
                optionBRadio.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(1).getAnswer()));
                optionCRadio.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(2).getAnswer()));
                optionDRadio.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(3).getAnswer()));

                optionARadio.setTag(questions.get(currentQuestionIndex).getAnswers().get(0).getAnswerId());
                optionBRadio.setTag(questions.get(currentQuestionIndex).getAnswers().get(1).getAnswerId());
                optionCRadio.setTag(questions.get(currentQuestionIndex).getAnswers().get(2).getAnswerId());
                optionDRadio.setTag(questions.get(currentQuestionIndex).getAnswers().get(3).getAnswerId());

            } else {
                Toast.makeText(StudentBenchmarkTestActivity.this, "Questions over", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * Steps back one question and restores its saved answer. The get at the new index always finds
     * an entry, because leaving a question forward requires Next with an option checked, and that
     * records it.
     */
    public void moveToPreviousQuestion() {
        try {
            if (currentQuestionIndex > 0) {
                currentQuestionIndex--;

                // Leaving the last question restores Next and hides Finish, undoing what
                // moveToNextQuestion's last-question branch did.
                nextButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);

                int selectedOption = selectedOptionIds.get(currentQuestionIndex);

                currentQuestionNoView.setText("" + (currentQuestionIndex + 1));
                currentQuestNoView.setText("" + (currentQuestionIndex + 1));

                questionView.setText(Html.fromHtml(questions.get(currentQuestionIndex).getQuestion()));

                optionARadio.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(0).getAnswer()));
                optionBRadio.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(1).getAnswer()));
                optionCRadio.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(2).getAnswer()));
                optionDRadio.setText(Html.fromHtml(questions.get(currentQuestionIndex).getAnswers().get(3).getAnswer()));

                optionARadio.setTag(questions.get(currentQuestionIndex).getAnswers().get(0).getAnswerId());
                optionBRadio.setTag(questions.get(currentQuestionIndex).getAnswers().get(1).getAnswerId());
                optionCRadio.setTag(questions.get(currentQuestionIndex).getAnswers().get(2).getAnswerId());
                optionDRadio.setTag(questions.get(currentQuestionIndex).getAnswers().get(3).getAnswerId());

                Log.e("radiobuttonID", "" + selectedOption);

                if (selectedOption == optionARadio.getId()) {
                    optionARadio.setChecked(true);
                } else if (selectedOption == optionBRadio.getId()) {
                    optionBRadio.setChecked(true);
                } else if (selectedOption == optionCRadio.getId()) {
                    optionCRadio.setChecked(true);
                } else if (selectedOption == optionDRadio.getId()) {
                    optionDRadio.setChecked(true);
                } else if (selectedOption == 0) {
                    // A saved 0 means Next was pressed with nothing checked, so the group is
                    // cleared instead of a button being checked.
                    optionsGroup.clearCheck();
                }

            } else {
                Toast.makeText(StudentBenchmarkTestActivity.this, "First Question", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }


    //endregion

    //region Request Calls
    public void fetchQuestions() { // All Questions

        try {
            // Asks the server for the benchmark exam's questions, using the exam ID from
            // preferences. The reply is parsed into QuestionBankResponse and handled under
            // requestCode123.
            Map<String, String> params = new HashMap<String, String>();
            params.put(Endpoints.CommonKeys.optionKey, "Benchmark");
            params.put(Endpoints.CommonKeys.taskKey, "getBenchmarkExamQuestion");
            params.put(Endpoints.CommonKeys.examIdKey, userSession.getBenchmarkExamId());

            Log.e("NabumaniaEXAMParams", params.toString());

            if (NetworkUtils.isOnline(this)) {


                GsonRequest gsonRequest = new GsonRequest<>(
                        Request.Method.POST, Endpoints.CommonKeys.url, this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode123, QuestionBankResponse.class);
                // Caching is off, so every call reaches the server. The retry policy sets a
                // 30-second initial timeout, up to three retries and a backoff multiplier of 1.0.
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(params);
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));

                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);

            } else {

                // When offline, nothing is queued and no retry is scheduled. Since only onCreate
                // calls this, the test stays empty until the screen is opened again.
                UiHelper.showAlert("Connect your internet", this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * Requests the student's stored basic details by student ID; the requestCode327 response sets
     * userDetailsLoaded. Until that response arrives the flag is false, so pressing Finish earlier
     * shows the details dialog.
     */
    public void fetchUserDetails() {
        try {

            Map<String, String> params = new HashMap<String, String>();
            params.put(Endpoints.CommonKeys.optionKey, "Benchmark");
            params.put(Endpoints.CommonKeys.taskKey, "getBasicUserDetail");
            params.put(Endpoints.CommonKeys.userIdKey, userSession.getStudentID());

            Log.e("callUserDetailsParams", params.toString());

            if (NetworkUtils.isOnline(this)) {

                GsonRequest mRequest = new GsonRequest<>(
                        Request.Method.POST, Endpoints.CommonKeys.url, this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode327, UserName.class);

                mRequest.setShouldCache(false);
                mRequest.setParams(params);
                mRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));

                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(mRequest);

            } else {
                UiHelper.showAlert("Connect your internet", this);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(toString(), error);
        }

    }

    /**
     * Sends the names and email typed into the details dialog, reading the dialog's fields. It is
     * called only from the requestCode326 branch when userDetailsLoaded is false, which is the
     * path where Finish opened the dialog.
     */
    public void updateUserDetails() {
        try {

            Map<String, String> params = new HashMap<String, String>();
            params.put(Endpoints.CommonKeys.optionKey, "Benchmark");
            params.put(Endpoints.CommonKeys.taskKey, "updateBasicUserDetail");
            params.put(Endpoints.CommonKeys.userIdKey, userSession.getStudentID());
            // Values are sent as typed, without trimming. The dialog has already checked that all
            // three are non-empty and that the email is valid.
            params.put(Endpoints.CommonKeys.firstNameKey, firstNameField.getText().toString());
            params.put(Endpoints.CommonKeys.lastNameKey, lastNameField.getText().toString());
            params.put(Endpoints.CommonKeys.userEmailKey, emailField.getText().toString());

            Log.e("UserDetailsParams", params.toString());

            if (NetworkUtils.isOnline(this)) {

                GsonRequest mRequest = new GsonRequest<>(
                        Request.Method.POST, Endpoints.CommonKeys.url, this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode325, EmptyModel.class);

                mRequest.setShouldCache(false);
                mRequest.setParams(params);
                mRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));

                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(mRequest);

            } else {
                UiHelper.showAlert("Connect your internet", this);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(toString(), error);
        }

    }

    /**
     * Builds the submission from preferences, the captured time taken and the per-question lists,
     * and posts it under requestCode326.
     */
    public void submitQuiz() {

        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put(Endpoints.CommonKeys.optionKey, "Benchmark");
            params.put(Endpoints.CommonKeys.taskKey, "saveBenchmarkExam");
            params.put(Endpoints.CommonKeys.examIdKey, userSession.getBenchmarkExamId());
            params.put(Endpoints.CommonKeys.userIdKey, userSession.getStudentID());
            params.put(Endpoints.CommonKeys.tutorIdKey, userSession.getUserId());
            params.put(Endpoints.CommonKeys.timeTakenKey, timeTakenText);
            params.put(Endpoints.CommonKeys.demoIdKey, userSession.getDemoId());
            params.put(Endpoints.CommonKeys.connectIdKey, userSession.getRowIdOrNull());

            // Question IDs use positional keys: the key constant followed by [0], [1] and so on.
            // Answers and times are keyed by question ID instead, so a question with ID 17 fills
            // answer[17] and qtime[17].
            for (int i = 0; i < questionIds.size(); i++) {
                params.put(Endpoints.CommonKeys.examQuestionIdKey + "[" + i + "]", questionIds.get(i));
            }

            // answers and questionTimes are read at every question position, so each must hold one
            // entry per question. A missing entry throws IndexOutOfBoundsException, caught below,
            // and nothing is sent.
            for (int i = 0; i < questions.size(); i++) {
                params.put("answer[" + questions.get(i).getQuestionId() + "]", answers.get(i));
            }

            for (int i = 0; i < questions.size(); i++) {
                params.put("qtime[" + questions.get(i).getQuestionId() + "]", questionTimes.get(i));
            }

            Log.e("callSubmitQuizParams", params.toString());

            if (NetworkUtils.isOnline(this)) {

                GsonRequest gsonRequest = new GsonRequest<>(
                        Request.Method.POST, Endpoints.CommonKeys.url, this, this,
                        Endpoints.RequestCodes.requestCode326, SavedResponse.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(params);
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));

                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);

            } else {
                UiHelper.showAlert("Connect your internet", this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }

    }

    //endregion

    //region User Details

    public void showUserDetailsDialog() {

        // Collects first name, last name and email when the server has no first name on file. The
        // fields are kept on the activity because updateUserDetails reads them after the
        // submission response arrives.
        detailsDialog = new Dialog(StudentBenchmarkTestActivity.this, R.style.cust_dialog);
        detailsDialog.setTitle("Enter Student Details");
        detailsDialog.setContentView(R.layout.dialog_email_enquiry);

        firstNameField = (EditText) detailsDialog.findViewById(R.id.edt_first_name);
        lastNameField = (EditText) detailsDialog.findViewById(R.id.edt_last_name);
        emailField = (EditText) detailsDialog.findViewById(R.id.edt_enter_email);
        submitDetailsButton = (Button) detailsDialog.findViewById(R.id.btn_submit);

        submitDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in this order: first name present, email present, email valid, last
                // name present. The first failure shows a toast and leaves the dialog open for
                // correction.
                if (firstNameField.getText().length() <= 0) {

                    AppUtils.showToast(StudentBenchmarkTestActivity.this, "Please Enter Your First Name");


                } else {

                    if (emailField.getText().length() <= 0) {
                        AppUtils.showToast(StudentBenchmarkTestActivity.this, "Please Enter Your Email");

                    } else {

                        if (!UiHelper.isValidEmail(emailField.getText().toString())) {
                            Toast.makeText(StudentBenchmarkTestActivity.this, "Please Enter A Valid Email", Toast.LENGTH_SHORT).show();
                        } else {
                            if (lastNameField.getText().length() <= 0) {

                                Toast.makeText(StudentBenchmarkTestActivity.this, "Please Enter Your Last Name", Toast.LENGTH_SHORT).show();

                            } else {
                                // The quiz is submitted first. Its requestCode326 response sends
                                // the details update, whose requestCode325 response opens the
                                // report, so a failed submission keeps the user on the test.
                                submitQuiz();
                                // Dismissing does not clear the fields, so their text can still be
                                // read when the requestCode326 response calls updateUserDetails.
                                detailsDialog.dismiss();
                            }
                        }


                    }
                }
            }
        });


        detailsDialog.show();

    }

    //endregion

    //region Overrider Methods

    @Override
    public void onClick(View view) {
        // Next and Finish both save the current question's answer before acting. Back only
        // navigates and saves nothing for the question being left.
        switch (view.getId()) {
            case R.id.btnNext:
                optionARadio.setVisibility(View.VISIBLE);
                optionBRadio.setVisibility(View.VISIBLE);
                optionCRadio.setVisibility(View.VISIBLE);
                optionDRadio.setVisibility(View.VISIBLE);

                // -1 is RadioGroup's value for no checked button. The question's entries are still
                // recorded (0, an empty answer and the time so far), but the test stays on this
                // question.
                if (optionsGroup.getCheckedRadioButtonId() == -1) {

                    if ((selectedOptionIds.size() - 1) >= currentQuestionIndex) {
                        selectedOptionIds.set(currentQuestionIndex, 0);
                        answers.set(currentQuestionIndex, "");
                    } else {
                        selectedOptionIds.add(currentQuestionIndex, 0);
                        answers.add(currentQuestionIndex, "");
                    }

                    // Writes at an existing index when revisiting a question and appends
                    // otherwise. With sequential movement, the append index equals the list size,
                    // for example index 3 into a list of 3.
                    if ((questionTimes.size() - 1) >= currentQuestionIndex) {
                        questionTimes.set(currentQuestionIndex, questionTimerView.getText().toString());
                    } else {
                        questionTimes.add(currentQuestionIndex, questionTimerView.getText().toString());
                    }

                    // Question Timer
                    questionStartTime = SystemClock.uptimeMillis();
                    // Resetting questionStartTime restarts the question count from zero, even
                    // here, where the same question stays on screen.
                    questionTimerHandler.postDelayed(questionTimerTask, 0);

                    optionsGroup.clearCheck();
                    Log.e("SelectedAnswer", "" + optionsGroup.getCheckedRadioButtonId());

                    Toast.makeText(getApplicationContext(), "Please select the answer!", Toast.LENGTH_SHORT).show();

                } else {

                    // The checked button's tag is the answer ID set when the question was shown.
                    // Its view ID is saved separately so that Back and Next can re-check it.
                    RadioButton radioButton = (RadioButton) optionsGroup.findViewById(optionsGroup.getCheckedRadioButtonId());

                    if ((selectedOptionIds.size() - 1) >= currentQuestionIndex) {
                        selectedOptionIds.set(currentQuestionIndex, optionsGroup.getCheckedRadioButtonId());
                        answers.set(currentQuestionIndex, radioButton.getTag().toString());
                    } else {
                        selectedOptionIds.add(currentQuestionIndex, optionsGroup.getCheckedRadioButtonId());
                        answers.add(currentQuestionIndex, radioButton.getTag().toString());
                    }

                    if ((questionTimes.size() - 1) >= currentQuestionIndex) {
                        questionTimes.set(currentQuestionIndex, questionTimerView.getText().toString());
                    } else {
                        questionTimes.add(currentQuestionIndex, questionTimerView.getText().toString());
                    }


                    // Question Timer
                    questionStartTime = SystemClock.uptimeMillis();
                    questionTimerHandler.postDelayed(questionTimerTask, 0);

                    // Cleared before moving on, so the next question starts unchecked unless
                    // moveToNextQuestion restores a saved choice.
                    optionsGroup.clearCheck();
                    Log.e("SelectedAnswer", "" + optionsGroup.getCheckedRadioButtonId());

                    moveToNextQuestion();

                }
                break;
            case R.id.btnBack:
                moveToPreviousQuestion();
                break;
            case R.id.btnFinish:

                optionARadio.setVisibility(View.VISIBLE);
                optionBRadio.setVisibility(View.VISIBLE);
                optionCRadio.setVisibility(View.VISIBLE);
                optionDRadio.setVisibility(View.VISIBLE);

                if (optionsGroup.getCheckedRadioButtonId() == -1) {

                    // segmentElapsed still holds the value from the timer's last run, so this adds
                    // the elapsed time to accumulatedTime. The on-screen text, not this number,
                    // becomes the time taken.
                    accumulatedTime += segmentElapsed;
                    totalTimerHandler.removeCallbacks(totalTimerTask);
                    timeTakenText = timerView.getText().toString();


                    if ((selectedOptionIds.size() - 1) >= currentQuestionIndex) {
                        selectedOptionIds.set(currentQuestionIndex, 0);
                    } else {
                        selectedOptionIds.add(currentQuestionIndex, 0);
                    }

                    optionsGroup.clearCheck();
                    Log.e("SelectedAnswer", "" + optionsGroup.getCheckedRadioButtonId());
                    // With details on file, the quiz goes straight to the server. Otherwise the
                    // dialog collects them first, and its submit button calls submitQuiz.
                    if (userDetailsLoaded) {
                        submitQuiz();
                    } else {

                        showUserDetailsDialog();
                    }

                } else {
                    accumulatedTime += segmentElapsed;
                    totalTimerHandler.removeCallbacks(totalTimerTask);
                    timeTakenText = timerView.getText().toString();

                    RadioButton radioButton = (RadioButton) optionsGroup.findViewById(optionsGroup.getCheckedRadioButtonId());
                    if ((selectedOptionIds.size() - 1) >= currentQuestionIndex) {
                        selectedOptionIds.set(currentQuestionIndex, optionsGroup.getCheckedRadioButtonId());
                        answers.set(currentQuestionIndex, radioButton.getTag().toString());
                    } else {
                        selectedOptionIds.add(currentQuestionIndex, optionsGroup.getCheckedRadioButtonId());
                        answers.add(currentQuestionIndex, radioButton.getTag().toString());
                    }
                    optionsGroup.clearCheck();
                    Log.e("SelectedAnswer", "" + optionsGroup.getCheckedRadioButtonId());

                    if (userDetailsLoaded) {
                        JSONObject eventData = new JSONObject();
                        try {
                            eventData.put("Username", userSession.getUsername());

                        } catch (JSONException ex) {
                        }


                        MoEHelper.getInstance(StudentBenchmarkTestActivity.this).trackEvent("Benchmark Test Finished", eventData);
                        submitQuiz();
                    } else {

                        showUserDetailsDialog();
                    }

                }
                break;
        }
    }

    /**
     * Sets up the layout, toolbar, preferences, and the analytics and push helpers, then binds
     * views and starts both fetches. bindViews must run first because the question response fills
     * the views. The two requests run independently, so their responses can arrive in either
     * order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_benchmark_test);

            AppUtils.setupToolbarWithBack(getResources().getString(R.string.benchmark_title), this);

            userSession = new AppPreferences(this);

            //------------------------------MoEngage INIT----------------------------//
            pushHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            //------------------------------MoEngage INIT----------------------------//

            //-------------------------------G-ANALYTICS-----------------------------//
            tracker = AnalyticsA.getTracker();
            tracker.setScreenName("BenchmarkTestActivity");
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
            //-------------------------------G-ANALYTICS-----------------------------//

            JSONObject eventData = new JSONObject();
            try {
                eventData.put("Username", userSession.getUsername());

            } catch (JSONException ex) {
            }


            MoEHelper.getInstance(StudentBenchmarkTestActivity.this).trackEvent("Benchmark Test Started", eventData);

            bindViews();
            fetchQuestions();
            fetchUserDetails();

        } catch (Exception ex) {
            // Any failure during setup is logged rather than shown, leaving the screen in whatever
            // state it had reached.
            ErrorLogger.logError(toString(), ex);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    //endregion

    //region Lifecycle


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards new intents to the push helper created in onCreate. The lifecycle methods below
        // forward to it the same way, so each relies on onCreate having reached that assignment.
        pushHelper.onNewIntent(StudentBenchmarkTestActivity.this, intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's home button; here it behaves like the system Back
        // button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pushHelper.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        pushHelper.onResume(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pushHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        pushHelper.onStart(this);

        //Report start of Google Analytics session
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        pushHelper.onStop(this);

        //Report end of Google Analytics session
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }

    @Override
    protected void onDestroy() {
        // Both timer tasks repost themselves with zero delay and, as anonymous inner classes, hold
        // a reference to this activity. They must be removed here, or they keep running after the
        // screen closes.
        totalTimerHandler.removeCallbacks(totalTimerTask);
        if (questionTimerHandler != null)
            questionTimerHandler.removeCallbacks(questionTimerTask);
        super.onDestroy();
    }


    //endregion


}
