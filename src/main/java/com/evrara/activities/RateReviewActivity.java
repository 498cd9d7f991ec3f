/*
 * Shows a rating form for the demo id held in AppPreferences, with four or five questions that
 * come from the server. onCreate binds the views, registers one shared checked-change listener on
 * all five radio groups and posts a GetRateDetails request. onResponse then reveals the question
 * rows, fills their labels and stores questionCount. Each radio choice writes a string from "1" to
 * "5" into answer1..answer5, and the submit tap runs validateInput, which either prompts for the
 * first unanswered question or posts SaveRateDetails with the answers and review text. Both
 * requests report back through onResponse and onErrorResponse, told apart by request code, and a
 * "true" status closes the screen.
 */
package com.evrara.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrara.R;
import com.evrara.model.SurveyAnswers;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own Volley success and error listener and the listener for every radio
 * group, so all callbacks share the fields below.
 */
public class RateReviewActivity extends AppCompatActivity implements
        RadioGroup.OnCheckedChangeListener, Response.ErrorListener,
        Response.Listener {
    /**
     * Radio groups for questions one to five in order; the checked button ids, not these group
     * objects, decide which answer field changes.
     */
    private RadioGroup punctualGroup, knowledgeGroup,
            behaveGroup, teachingGroup, recommendGroup;
    private TextView submitButton, ratingHeadText, demoIdText, question1Label, question2Label,
            question3Label, question4Label, question5Label;
    private EditText reviewInput;
    /**
     * Selected rating per question as "1" to "5"; an empty string means not yet answered, which is
     * what validateInput tests for.
     */
    String answer1 = "", answer2 = "", answer3 = "", answer4 = "", answer5 = "";
    String extraAnswer1 = "", extraAnswer2 = "";
    /**
     * Number of questions the server sent, set in onResponse; it stays 0 until the question set
     * arrives.
     */
    int questionCount;
    private LinearLayout question1Layout, question2Layout, question3Layout, question4Layout, question5Layout;
    MoEHelper moEHelper;
    AppPreferences sessionManager;
    /**
     * Question texts kept from the server reply and appended to selectPrompt when that question is
     * left unanswered.
     */
    String question1Text;
    String question2Text;
    String question3Text;
    String question4Text;
    String question5Text;
    /**
     * Prefix for the unanswered-question toast; the trailing space separates it from the question
     * text.
     */
    String selectPrompt = "Please Select ";

    /**
     * Checks answers in question order and stops at the first empty one, so each tap shows at most
     * one toast. For example, with answer1 "4" and answer2 "" the toast reads "Please Select "
     * plus question2Text and nothing is sent. Only counts 4 and 5 have a case, so any other
     * questionCount, including 0 before the question set loads, makes the tap do nothing.
     */
    private void validateInput() {
        switch (questionCount) {
            case 5:
                // equalsIgnoreCase("") is true only for an empty string, so it acts as the
                // emptiness test for each answer.
                if (answer1.equalsIgnoreCase("")) {
                    Toast.makeText(this, selectPrompt + question1Text, Toast.LENGTH_SHORT).show();
                } else if (answer2.equalsIgnoreCase("")) {
                    Toast.makeText(this, selectPrompt + question2Text, Toast.LENGTH_SHORT).show();
                } else if (answer3.equalsIgnoreCase("")) {
                    Toast.makeText(this, selectPrompt + question3Text, Toast.LENGTH_SHORT).show();
                } else if (answer4.equalsIgnoreCase("")) {
                    Toast.makeText(this, selectPrompt + question4Text, Toast.LENGTH_SHORT).show();
                } else if (answer5.equalsIgnoreCase("")) {
                    Toast.makeText(this, selectPrompt + question5Text, Toast.LENGTH_SHORT).show();
                } else {
                    // Every shown question has an answer at this point, so the save request goes
                    // out.
                    submitReview();
                }

                break;
            // With four questions answer5 is never checked; it stays "" and submitReview still
            // sends it.
            case 4:
                if (answer1.equalsIgnoreCase("")) {
                    Toast.makeText(this, selectPrompt + question1Text, Toast.LENGTH_SHORT).show();
                } else if (answer2.equalsIgnoreCase("")) {
                    Toast.makeText(this, selectPrompt + question2Text, Toast.LENGTH_SHORT).show();
                } else if (answer3.equalsIgnoreCase("")) {
                    Toast.makeText(this, selectPrompt + question3Text, Toast.LENGTH_SHORT).show();
                } else if (answer4.equalsIgnoreCase("")) {
                    Toast.makeText(this, selectPrompt + question4Text, Toast.LENGTH_SHORT).show();
                } else {
                    submitReview();
                }
                break;
        }


    }

    /**
     * Asks the server for the question set of the stored demo id (type id "1"). The reply comes
     * back to onResponse(Object, int) under requestCode320.
     */
    private void loadRateDetails() {
        try {
            Map<String, String> setupParams = new HashMap<>();

            // The type value picks the server action: GetRateDetails here, SaveRateDetails in
            // submitReview, both on the same url and with the same type id and demo id.
            setupParams.put(ApiConstants.Endpoints.RatingSubmit.typeKey,
                    "GetRateDetails");
            setupParams.put(ApiConstants.Endpoints.RatingSubmit.typeIdKey,
                    "1");
            setupParams.put(ApiConstants.Endpoints.RatingSubmit.idKey,
                    sessionManager.getDemoId());
            Log.e("setupParams", setupParams.toString());
            // Without a connection no request is queued and no loading indicator appears, so there
            // is nothing to dismiss later.
            if (NetworkUtils.isNetworkAvailable(this)) {

                GsonRequest setupRequest = new GsonRequest<>(
                        Request.Method.POST,
                        ApiConstants.Endpoints.RatingSubmit.url, this,
                        this,
                        ApiConstants.Endpoints.RequestCodes.requestCode320,
                        SurveyAnswers.class);

                setupRequest.setShouldCache(false);
                setupRequest.setParams(setupParams);
                // A 30000 ms timeout with 3 retries and a backoff multiplier of 1.0 keeps the 30 s
                // timeout on each attempt, so up to four attempts, about 120 s, can pass before
                // onErrorResponse runs.
                setupRequest
                        .setRetryPolicy(new DefaultRetryPolicy(
                                30000, 3,
                                1.0F));
                // The loading indicator stays up until onResponse or onErrorResponse dismisses it.
                UiHelper.showLoading(this);

                VolleySingleton.getInstance(this).addToRequestQueue(setupRequest);
            } else {
                UiHelper.showAlert(getResources().getString(
                        R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            // Resources.NotFoundException can come from the getString call on the no-network
            // branch; it is printed and otherwise ignored.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to reach
            // the error logger.
            ErrorLogger.logError(this.toString(), e);
        }
    }

    /**
     * Posts the ratings and the review text for the stored demo id. It is reached only from
     * validateInput once every shown question has an answer, and the reply returns to onResponse
     * under requestCode321.
     */
    private void submitReview() {
        try {
            Map<String, String> setupParams = new HashMap<>();
            setupParams.put(ApiConstants.Endpoints.RatingSubmit.typeKey,
                    "SaveRateDetails");
            setupParams.put(ApiConstants.Endpoints.RatingSubmit.typeIdKey,
                    "1");
            setupParams.put(ApiConstants.Endpoints.RatingSubmit.idKey,
                    sessionManager.getDemoId());
            // Answers go out by position: answer1 under tutoringAtmosphereKey through answer5
            // under testKey, which follows the order of the question rows.
            setupParams.put(ApiConstants.Endpoints.RatingSubmit.tutoringAtmosphereKey,
                    answer1);
            setupParams.put(ApiConstants.Endpoints.RatingSubmit.behaviorParentKey,
                    answer2);
            setupParams.put(ApiConstants.Endpoints.RatingSubmit.behaviorStudentKey,
                    answer3);
            setupParams.put(ApiConstants.Endpoints.RatingSubmit.easeSecurityKey,
                    answer4);
            setupParams.put(ApiConstants.Endpoints.RatingSubmit.testKey,
                    answer5);
            // The review is sent exactly as typed and may be empty, since validateInput does not
            // look at it.
            setupParams.put(ApiConstants.Endpoints.RatingSubmit.reviewKey,
                    reviewInput.getText().toString());

            Log.e("setupParams", setupParams.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {

                GsonRequest setupRequest = new GsonRequest<>(
                        Request.Method.POST,
                        ApiConstants.Endpoints.RatingSubmit.url, this,
                        this,
                        ApiConstants.Endpoints.RequestCodes.requestCode321,
                        SurveyAnswers.class);

                setupRequest.setShouldCache(false);
                setupRequest.setParams(setupParams);
                setupRequest
                        .setRetryPolicy(new DefaultRetryPolicy(
                                30000, 3,
                                1.0F));
                UiHelper.showLoading(this);

                VolleySingleton.getInstance(this).addToRequestQueue(setupRequest);
            } else {
                UiHelper.showAlert(getResources().getString(
                        R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }

    }

    /**
     * Serves both requests without reading reqcode, so a failed load and a failed submit show the
     * same alert after the loading indicator is dismissed.
     */
    @Override
    public void onErrorResponse(VolleyError error, int reqcode) {
        UiHelper.dismissLoading();
        UiHelper
                .showAlert(getResources().getString(R.string.webservice_error),
                        this);
    }

    /**
     * Dispatches on reqcode: requestCode320 carries the question set and requestCode321 the save
     * result. The loading indicator is dismissed first in both cases.
     */
    @Override
    public void onResponse(Object response, int reqcode) {
        UiHelper.dismissLoading();
        SurveyAnswers surveyAnswers;

        try {
            if (reqcode == ApiConstants.Endpoints.RequestCodes.requestCode320) {
                if (response != null) {
                    surveyAnswers = (SurveyAnswers) response;
                    // questionCount is stored even when it is neither 4 nor 5, and validateInput
                    // then has no matching case.
                    questionCount = surveyAnswers.getCount();
                    ratingHeadText.setText(surveyAnswers.getName());
                    // Only counts of 5 and 4 change the layout; any other count leaves the rows as
                    // the layout inflated them.
                    if (surveyAnswers.getCount() == 5) {
                        question1Layout.setVisibility(View.VISIBLE);
                        question2Layout.setVisibility(View.VISIBLE);
                        question3Layout.setVisibility(View.VISIBLE);
                        question4Layout.setVisibility(View.VISIBLE);
                        question5Layout.setVisibility(View.VISIBLE);
                        // The getAnswer1..getAnswer5 values serve as the question labels, and
                        // copies kept in question1Text..question5Text feed the prompts in
                        // validateInput.
                        question1Label.setText(surveyAnswers.getAnswer1());
                        question2Label.setText(surveyAnswers.getAnswer2());
                        question3Label.setText(surveyAnswers.getAnswer3());
                        question4Label.setText(surveyAnswers.getAnswer4());
                        question5Label.setText(surveyAnswers.getAnswer5());
                        question1Text = surveyAnswers.getAnswer1();
                        question2Text = surveyAnswers.getAnswer2();
                        question3Text = surveyAnswers.getAnswer3();
                        question4Text = surveyAnswers.getAnswer4();
                        question5Text = surveyAnswers.getAnswer5();

                    } else if (surveyAnswers.getCount() == 4) {
                        question1Layout.setVisibility(View.VISIBLE);
                        question2Layout.setVisibility(View.VISIBLE);
                        question3Layout.setVisibility(View.VISIBLE);
                        question4Layout.setVisibility(View.VISIBLE);
                        // The fifth row is hidden, matching validateInput, which does not require
                        // a fifth answer when questionCount is 4.
                        question5Layout.setVisibility(View.GONE);
                        question1Label.setText(surveyAnswers.getAnswer1());
                        question2Label.setText(surveyAnswers.getAnswer2());
                        question3Label.setText(surveyAnswers.getAnswer3());
                        question4Label.setText(surveyAnswers.getAnswer4());
                        question1Text = surveyAnswers.getAnswer1();
                        question2Text = surveyAnswers.getAnswer2();
                        question3Text = surveyAnswers.getAnswer3();
                        question4Text = surveyAnswers.getAnswer4();
                    }

                }
            } else if (reqcode == ApiConstants.Endpoints.RequestCodes.requestCode321) {
                if (response != null) {
                    surveyAnswers = (SurveyAnswers) response;
                    // Status is compared without regard to case. Any value other than "true" or
                    // "false" leaves the screen open with no message, and a null status throws a
                    // NullPointerException that the catch below prints.
                    if (surveyAnswers.getStatus().equalsIgnoreCase("true")) {
                        Toast.makeText(RateReviewActivity.this, "Review Submitted Successfully", Toast.LENGTH_SHORT).show();
                        // finish() closes the form only after a successful save; on "false" the
                        // answers stay selected so the user can tap submit again.
                        finish();
                    } else if (surveyAnswers.getStatus().equalsIgnoreCase("false")) {
                        Toast.makeText(RateReviewActivity.this, "Sorry! Try Again.", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        } catch (Exception e) {
            // A reply of the wrong type fails the cast and lands here, so it is printed instead of
            // crashing the screen.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }

    }

    /**
     * Left empty; this screen acts only on onResponse and onErrorResponse.
     */
    @Override
    public void onMapResponse(Map error, int reqcode) {

    }

    /**
     * One handler serves all five groups. Each button id names both the question (q1..q5) and the
     * score (one..five), so the group argument is not needed; for example, checking R.id.three_q2
     * sets answer2 to "3". An id that matches none, such as -1 when a group is cleared, leaves
     * every answer as it was.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.one_q1) {
            answer1 = "1";
        } else if (checkedId == R.id.two_q1) {
            answer1 = "2";
        } else if (checkedId == R.id.three_q1) {
            answer1 = "3";
        } else if (checkedId == R.id.four_q1) {
            answer1 = "4";
        } else if (checkedId == R.id.five_q1) {
            answer1 = "5";
        } else if (checkedId == R.id.one_q2) {
            answer2 = "1";
        } else if (checkedId == R.id.two_q2) {
            answer2 = "2";
        } else if (checkedId == R.id.three_q2) {
            answer2 = "3";
        } else if (checkedId == R.id.four_q2) {
            answer2 = "4";
        } else if (checkedId == R.id.five_q2) {
            answer2 = "5";
        } else if (checkedId == R.id.one_q3) {
            answer3 = "1";
        } else if (checkedId == R.id.two_q3) {
            answer3 = "2";
        } else if (checkedId == R.id.three_q3) {
            answer3 = "3";
        } else if (checkedId == R.id.four_q3) {
            answer3 = "4";
        } else if (checkedId == R.id.five_q3) {
            answer3 = "5";
        } else if (checkedId == R.id.one_q4) {
            answer4 = "1";
        } else if (checkedId == R.id.two_q4) {
            answer4 = "2";
        } else if (checkedId == R.id.three_q4) {
            answer4 = "3";
        } else if (checkedId == R.id.four_q4) {
            answer4 = "4";
        } else if (checkedId == R.id.five_q4) {
            answer4 = "5";
        } else if (checkedId == R.id.one_q5) {
            answer5 = "1";
        } else if (checkedId == R.id.two_q5) {
            answer5 = "2";
        } else if (checkedId == R.id.three_q5) {
            answer5 = "3";
        } else if (checkedId == R.id.four_q5) {
            answer5 = "4";
        } else if (checkedId == R.id.five_q5) {
            answer5 = "5";
        }

    }

    @Override
    protected void onCreate(Bundle arg0) {
        // Views and listeners are bound before loadRateDetails, so the reply handler finds the
        // rows and labels set. Any exception during setup is logged, and the screen keeps whatever
        // had been bound by then.
        try {
            super.onCreate(arg0);
            setContentView(R.layout.activity_rate_review);
            sessionManager = new AppPreferences(this);
            moEHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            AppUtils.setupToolbarWithBack("Rate & Review", this);
            question1Layout = (LinearLayout) findViewById(R.id.ques1L);
            question2Layout = (LinearLayout) findViewById(R.id.ques2L);
            question3Layout = (LinearLayout) findViewById(R.id.ques3L);
            question4Layout = (LinearLayout) findViewById(R.id.ques4L);
            question5Layout = (LinearLayout) findViewById(R.id.ques5L);
            punctualGroup = (RadioGroup) findViewById(R.id.punctual_rg);
            knowledgeGroup = (RadioGroup) findViewById(R.id.knowledge_rg);
            behaveGroup = (RadioGroup) findViewById(R.id.behave_rg);
            teachingGroup = (RadioGroup) findViewById(R.id.teaching_rg);
            recommendGroup = (RadioGroup) findViewById(R.id.recommend_rg);
            reviewInput = (EditText) findViewById(R.id.review);
            submitButton = (TextView) findViewById(R.id.submit);
            ratingHeadText = (TextView) findViewById(R.id.rating_head);
            demoIdText = (TextView) findViewById(R.id.demo_id);
            question1Label = (TextView) findViewById(R.id.quest1_text);
            question2Label = (TextView) findViewById(R.id.quest2_text);
            question3Label = (TextView) findViewById(R.id.quest3_text);
            question4Label = (TextView) findViewById(R.id.quest4_text);
            question5Label = (TextView) findViewById(R.id.quest5_text);
            // Shows the same demo id that both requests send under idKey.
            demoIdText.setText(sessionManager.getDemoId());
            punctualGroup.setOnCheckedChangeListener(this);
            knowledgeGroup.setOnCheckedChangeListener(this);
            behaveGroup.setOnCheckedChangeListener(this);
            teachingGroup.setOnCheckedChangeListener(this);
            recommendGroup.setOnCheckedChangeListener(this);
            // The question set is fetched on every creation, including re-creation, and chosen
            // answers are lost then, because onSaveInstanceState only forwards to moEHelper.
            loadRateDetails();
            com.analytics.tracking.SessionTracker.onPageView();
            com.analytics.tracking.SessionTracker.logEvent("Rate Review Event");

            // A tap only runs validation; validateInput decides whether the save request is sent.
            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    validateInput();
                }
            });

        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Exceptions from the helper are printed here so that they cannot crash the activity;
            // the same pattern guards the save and restore callbacks below.
            moEHelper.onNewIntent(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home arrow acts like the system back button.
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            moEHelper.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        moEHelper.onResume(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            moEHelper.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An analytics session starts here and ends in onStop, so it covers the time the screen is
        // visible.
        com.analytics.tracking.SessionTracker.startSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.analytics.tracking.SessionTracker.endSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }
}
