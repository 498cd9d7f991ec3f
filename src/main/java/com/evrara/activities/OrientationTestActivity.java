/*
 * Runs the orientation quiz: it fetches the questions, shows them one at a time with four options,
 * records the choice for each position and submits every answer. The questions reply
 * (requestCode99) fills the static questions and questionIds lists and shows the first question.
 * Next, Back and Finish then move currentIndex and write selectedAnswerIds and answers at that
 * index. Finish stores the current answer and calls submitTest. A save reply (requestCode258) with
 * a true status clears all static state and opens OrientationReportActivity, and a confirmed exit
 * on back clears that state too.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.model.QuestionsResponse;
import com.evrara.model.StatusFlagResponse;
import com.evrara.utils.ApiConstants;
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

public class OrientationTestActivity extends AppCompatActivity implements
        View.OnClickListener, Response.ErrorListener, Response.Listener {

    private RadioButton optionA, optionB, optionC, optionD;
    private ImageView nextButton, backButton, finishButton;
    /**
     * Static, so it can be reached from outside the activity; onDestroy nulls it only while it
     * still holds this activity's group.
     */
    public static RadioGroup optionsGroup;
    TextView currentQuestionNoText;
    TextView currentQuestNoText;
    TextView totalQuestionNoText,questionText;
    TextView sectionText, countdownText;
    /**
     * currentIndex is the zero-based position on screen; lastIndex is the question count minus
     * one, set from the questions reply, e.g. 5 questions give lastIndex 4.
     */
    int currentIndex = 0, lastIndex;
    /**
     * These lists are static, so they outlive this activity. They are emptied on a successful
     * submit or a confirmed exit. selectedAnswerIds holds the checked RadioButton view id per
     * question position, with 0 meaning no answer. answers holds the option tag ("1" to "4"), or
     * "0", at the same positions.
     */
    public static List<Integer> selectedAnswerIds = new ArrayList<>();
    public static List<String> questionIds = new ArrayList<>();
    public static List<String> answers = new ArrayList<>();
    private RadioButton selectedOption;
    Boolean isFinished = false;
    /**
     * Static list of questions from the latest reply, in display order; its positions line up with
     * those of questionIds, selectedAnswerIds and answers.
     */
    public static ArrayList<QuestionsResponse.Question> questions;
    private com.google.android.gms.analytics.Tracker tracker;
    AppPreferences appHelper;
    private MoEHelper moEngageHelper;

    /**
     * Binds every view before calling loadQuestions, because the reply handler writes into the
     * question, option and count views.
     */
    private void initViews() {
        currentQuestionNoText = (TextView) findViewById(R.id.txtcurrentquestionNo);
        currentQuestNoText = (TextView) findViewById(R.id.txtcurrentquestNo);
        totalQuestionNoText = (TextView) findViewById(R.id.txttotalquestionNo);
        questionText = (TextView) findViewById(R.id.Question);
        sectionText = (TextView) findViewById(R.id.Section);
        countdownText = (TextView) findViewById(R.id.countdown);
        sectionText.setVisibility(View.GONE);
        countdownText.setVisibility(View.GONE);

        optionsGroup = (RadioGroup) findViewById(R.id.radioGroup_options);
        optionA = (RadioButton) findViewById(R.id.radA);
        optionB = (RadioButton) findViewById(R.id.radB);
        optionC = (RadioButton) findViewById(R.id.radC);
        optionD = (RadioButton) findViewById(R.id.radD);
        nextButton = (ImageView) findViewById(R.id.btnNext);
        backButton = (ImageView) findViewById(R.id.btnBack);
        finishButton = (ImageView) findViewById(R.id.btnFinish);
        loadQuestions();
        finishButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Posts SaveTest with each question id as id[0], id[1] and so on, plus one answer per question
     * keyed by that question's id, e.g. answer[id of question 0] = answers.get(0). If answers has
     * fewer entries than questions, get throws and the catch only prints it, so nothing is sent.
     */
    private void submitTest() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "SaveTest");
            params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Orientation");
            params.put(ApiConstants.Endpoints.CommonKeys.userIdKey, appHelper.getUserId());
            params.put(ApiConstants.Endpoints.CommonKeys.sectionIdKey, appHelper.getOrientationId());
            for (int i = 0; i < questionIds.size(); i++) {
                params.put("id[" + i + "]", questionIds.get(i));
            }
            for (int i = 0; i < questions.size(); i++) {
                params.put("answer[" + questions.get(i).getId() + "]", answers.get(i));
            }
            Log.e("setupParams", params.toString());
            if (NetworkUtils.isConnected(this)) {
                GsonRequest<StatusFlagResponse> productQuoteRequest = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.CommonKeys.url, this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode258, StatusFlagResponse.class);
                productQuoteRequest.setShouldCache(false);
                productQuoteRequest.setParams(params);
                // Three retries with a multiplier of 1.0 give timeouts of 30000, 60000, 120000 and
                // 240000 ms over the four attempts.
                productQuoteRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(productQuoteRequest);


            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * Shows the question at index 0 with a cleared selection. An empty questions list makes get(0)
     * throw, and the caller's catch dismisses the loader and shows an error.
     */
    public void showFirstQuestion() {
        // Clearing first drops any selection left over from a previous set of questions.
        optionsGroup.clearCheck();
        currentIndex = 0;
        currentQuestionNoText.setText("" + (currentIndex + 1));
        currentQuestNoText.setText("" + (currentIndex + 1));
        Log.e("question convert", questions.get(currentIndex).getText());
        questionText.setText(Html.fromHtml(questions.get(currentIndex).getText()));
        optionA.setText(Html.fromHtml(questions.get(currentIndex).getOption1()));
        optionB.setText(Html.fromHtml(questions.get(currentIndex).getOption2()));
        optionC.setText(Html.fromHtml(questions.get(currentIndex).getOption3()));
        optionD.setText(Html.fromHtml(questions.get(currentIndex).getOption4()));
        // The tags are the answer codes stored in answers; onClick reads them back from whichever
        // button is checked.
        optionA.setTag("1");
        optionB.setTag("2");
        optionC.setTag("3");
        optionD.setTag("4");
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        UiHelper.dismissLoading();
        UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
    }

    @Override
    public void onResponse(Object response, int requestId) {
        try {
            if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode99) {
                if (response != null) {
                    QuestionsResponse testObj = (QuestionsResponse) response;
                    QuestionsResponse.Question question;
                    questions = new ArrayList<>();
                    // lastIndex comes from the reply size, so an empty reply gives -1, and
                    // showFirstQuestion then throws into the catch below.
                    totalQuestionNoText.setText("" + testObj.getQuestions().size());
                    lastIndex = testObj.getQuestions().size() - 1;
                    questionIds.clear();
                    for (int i = 0; i < testObj.getQuestions().size(); i++) {
                        question = testObj.getQuestions().get(i);
                        questions.add(question);
                        // questionIds is static and is reset before this loop, so only the ids
                        // of this reply are kept.
                        questionIds.add(testObj.getQuestions().get(i).getId());
                    }
                    showFirstQuestion();
                }
            } else {
                // Any other request code returns at once, before the loader dismissal below.
                if (requestId != ApiConstants.Endpoints.RequestCodes.requestCode258) {
                    return;
                }
                if (response != null) {
                    StatusFlagResponse flagObj = (StatusFlagResponse) response;
                    // A false status keeps all recorded answers and only dismisses the loader, so
                    // Finish can be pressed again.
                    if (flagObj.getStatus()) {
                        Intent intent = new Intent(this, OrientationReportActivity.class);
                        // The static lists are emptied before leaving, so the next test starts
                        // without earlier ids or answers.
                        selectedAnswerIds.clear();
                        questionIds.clear();
                        answers.clear();
                        questions.clear();
                        optionsGroup.clearCheck();
                        startActivity(intent);
                        this.finish();
                    }
                }
            }
            UiHelper.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    @Override
    public void onMapResponse(Map params, int requestId) {

    }

    /**
     * Moves forward from the current position and restores any saved answer there. With lastIndex
     * 4: at index 3 it moves to 4 but still shows Next; at index 4 it stays, hides Next and shows
     * Finish; past lastIndex it only shows a toast and returns before the texts change.
     */
    public void showNextQuestion() {
        Log.e("currentQuestionNoInc", "" + currentIndex);
        if (currentIndex < lastIndex) {
            currentIndex++;
            // An entry exists only if this position was answered or skipped on an earlier visit. A
            // saved 0 clears the group, and so does a missing entry in the else branch.
            if (selectedAnswerIds.size() - 1 >= currentIndex) {
                int optionId = selectedAnswerIds.get(currentIndex);
                if (optionId == optionA.getId()) {
                    optionA.setChecked(true);
                } else if (optionId == optionB.getId()) {
                    optionB.setChecked(true);
                } else if (optionId == optionC.getId()) {
                    optionC.setChecked(true);
                } else if (optionId == optionD.getId()) {
                    optionD.setChecked(true);
                } else if (optionId == 0) {
                    optionsGroup.clearCheck();
                }
            } else {
                optionsGroup.clearCheck();
            }
            currentQuestionNoText.setText("" + (currentIndex + 1));
            currentQuestNoText.setText("" + (currentIndex + 1) + "");
        } else if (currentIndex == lastIndex) {
            nextButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
            if (selectedAnswerIds.size() - 1 >= currentIndex) {
                int optionId = selectedAnswerIds.get(currentIndex);
                if (optionId == optionA.getId()) {
                    optionA.setChecked(true);
                } else if (optionId == optionB.getId()) {
                    optionB.setChecked(true);
                } else if (optionId == optionC.getId()) {
                    optionC.setChecked(true);
                } else if (optionId == optionD.getId()) {
                    optionD.setChecked(true);
                } else if (optionId == 0) {
                    optionsGroup.clearCheck();
                }
            } else {
                optionsGroup.clearCheck();
            }
            currentQuestionNoText.setText("" + (currentIndex + 1));
            currentQuestNoText.setText("" + (currentIndex + 1) + "");
        } else {
            Toast.makeText(this, "Questions over", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both the advancing branch and the last-position branch reach this point and redraw the
        // question at currentIndex.
        questionText.setText(Html.fromHtml(questions.get(currentIndex).getText()));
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
     * Steps back one position and puts Next back in place of Finish. Next writes the current
     * position before it advances, so every earlier position has an entry and the get below finds
     * one.
     */
    public void showPreviousQuestion() {
        if (currentIndex > 0) {
            currentIndex--;
            nextButton.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
            int optionId = selectedAnswerIds.get(currentIndex);
            currentQuestionNoText.setText("" + (currentIndex + 1));
            currentQuestNoText.setText("" + (currentIndex + 1));
            questionText.setText(Html.fromHtml(questions.get(currentIndex).getText()));
            optionA.setText(Html.fromHtml(questions.get(currentIndex).getOption1()));
            optionB.setText(Html.fromHtml(questions.get(currentIndex).getOption2()));
            optionC.setText(Html.fromHtml(questions.get(currentIndex).getOption3()));
            optionD.setText(Html.fromHtml(questions.get(currentIndex).getOption4()));
            if (optionId == optionA.getId()) {
                optionA.setChecked(true);
            } else if (optionId == optionB.getId()) {
                optionB.setChecked(true);
            } else if (optionId == optionC.getId()) {
                optionC.setChecked(true);
            } else if (optionId == optionD.getId()) {
                optionD.setChecked(true);
            } else if (optionId == 0) {
                optionsGroup.clearCheck();
            }
        } else {
            Toast.makeText(this, "First Question", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for the Orientation module questions for the stored user and section; the reply reaches
     * onResponse under requestCode99, which hides the loader shown here.
     */
    public void loadQuestions() {
        try {

            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "GetModuleQuestions");
            params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Orientation");
            params.put(ApiConstants.Endpoints.CommonKeys.userIdKey, appHelper.getUserId());
            params.put(ApiConstants.Endpoints.CommonKeys.sectionIdKey, appHelper.getOrientationId());
            Log.e("setupParams", params.toString());
            if (NetworkUtils.isConnected(this)) {
                GsonRequest<QuestionsResponse> questionsRequest = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.CommonKeys.url, this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode99,
                        QuestionsResponse.class);
                questionsRequest.setShouldCache(false);
                questionsRequest.setParams(params);
                // Same policy as the save request: three retries, with the timeout doubling from
                // 30000 ms on each attempt.
                questionsRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).
                        addToRequestQueue(questionsRequest);


            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError exception) {
            ErrorLogger.logError(toString(), exception);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Exit")
                    .setMessage("Are you sure?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (selectedAnswerIds != null && !selectedAnswerIds.isEmpty()) {
                                selectedAnswerIds.clear();
                            }
                            if (questionIds != null && !questionIds.isEmpty()) {
                                questionIds.clear();
                            }
                            if (questions != null && !questions.isEmpty()) {
                                questions.clear();
                            }
                            answers.clear();
                            optionsGroup.clearCheck();
                            finish();
                        }
                    })
                    .setNegativeButton("No", null).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnNext:
                    optionA.setVisibility(View.VISIBLE);
                    optionB.setVisibility(View.VISIBLE);
                    optionC.setVisibility(View.VISIBLE);
                    optionD.setVisibility(View.VISIBLE);

                    if (optionsGroup.getCheckedRadioButtonId() == -1) {
                        // No radio button is checked

                        if ((selectedAnswerIds.size() - 1) >= currentIndex) {
                            selectedAnswerIds.set(currentIndex, 0);
                            answers.set(currentIndex, "0");
                        } else {
                            selectedAnswerIds.add(currentIndex, 0);
                            answers.add(currentIndex, "0");
                        }
                        optionsGroup.clearCheck();
                        // The skip is recorded as 0, but the index does not advance; an option
                        // must be picked to move on.
                        Toast.makeText(getApplicationContext(), "Please select the answer!",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The group's findViewById returns the checked button, so its tag can be
                        // read.
                        selectedOption = (RadioButton) optionsGroup.findViewById(optionsGroup.getCheckedRadioButtonId());
                        if (selectedAnswerIds.size() - 1 >= currentIndex) {
                            selectedAnswerIds.set(currentIndex, optionsGroup.getCheckedRadioButtonId());
                            answers.set(currentIndex, selectedOption.getTag().toString());
                        } else {
                            selectedAnswerIds.add(currentIndex, optionsGroup.getCheckedRadioButtonId());
                            answers.add(currentIndex, selectedOption.getTag().toString());
                        }
                        // Cleared before showNextQuestion, so a position with no saved answer
                        // starts unchecked.
                        optionsGroup.clearCheck();
                        showNextQuestion();
                    }
                    break;
                case R.id.btnBack:
                    showPreviousQuestion();
                    break;
                case R.id.btnFinish:
                    optionA.setVisibility(View.VISIBLE);
                    optionB.setVisibility(View.VISIBLE);
                    optionC.setVisibility(View.VISIBLE);
                    optionD.setVisibility(View.VISIBLE);

                    // Unlike Next, Finish records an unanswered question as 0 and still submits.
                    if (optionsGroup.getCheckedRadioButtonId() == -1) {
                        // No radio button is checked
                        if ((selectedAnswerIds.size() - 1) >= currentIndex) {
                            selectedAnswerIds.set(currentIndex, 0);
                            answers.set(currentIndex, "0");
                        } else {
                            selectedAnswerIds.add(currentIndex, 0);
                            answers.add(currentIndex, "0");
                        }
                        optionsGroup.clearCheck();
                    } else {
                        // One of the radio buttons is checked
                        selectedOption = (RadioButton) optionsGroup.findViewById(optionsGroup.getCheckedRadioButtonId());
                        if (selectedAnswerIds.size() - 1 >= currentIndex) {
                            selectedAnswerIds.set(currentIndex, optionsGroup.getCheckedRadioButtonId());
                            answers.set(currentIndex, selectedOption.getTag().toString());
                        } else {
                            selectedAnswerIds.add(currentIndex, optionsGroup.getCheckedRadioButtonId());
                            answers.add(currentIndex, selectedOption.getTag().toString());
                        }
                        optionsGroup.clearCheck();
                    }
                    // Submits whatever answers exist; the lists stay filled until a successful
                    // save reply clears them.
                    submitTest();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.game_field);
            AppUtils.setupToolbarWithBack("Orientation Test", this);
            // appHelper must exist before initViews, because loadQuestions reads the user and
            // section ids from it.
            appHelper = new AppPreferences(this);
            moEngageHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            tracker = AnalyticsA.getTracker();
            // Report this screen to analytics
            tracker.setScreenName("Orientation Test");
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
            // Any failure during setup, including the question request, is only printed, and the
            // screen is left as far as it got.
            initViews();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError exception) {
            ErrorLogger.logError(toString(), exception);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it also asks for confirmation before
            // leaving.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        moEngageHelper.onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        moEngageHelper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        moEngageHelper.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        moEngageHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        moEngageHelper.onStart(this);
        // The session started here is ended by the matching call in onStop.
        com.analytics.tracking.SessionTracker.startSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        moEngageHelper.onStop(this);
        com.analytics.tracking.SessionTracker.endSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compared with this activity's own view, so a newer instance that has already replaced
        // the static group keeps its reference.
        if (optionsGroup != null && optionsGroup == findViewById(R.id.radioGroup_options)) {
            optionsGroup = null;
        }
    }


}
