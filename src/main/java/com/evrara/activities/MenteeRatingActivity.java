/*
 * Collects a mentee's rating for each question plus written feedback, and posts them to the
 * server. onCreate binds the views, creates the preferences store, allocates the question list,
 * starts fetchQuestions and reads the group and mentee ids from intent extras. onResponse appends
 * the fetched questions and binds a QuestionAdapter. On submit, onClick reads the ratings and
 * feedback from preferences rather than from the views and checks that every question id is rated
 * and the feedback is non-empty before calling submitFeedback. When the save succeeds, the stored
 * ratings and feedback are cleared and the screen closes.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evrara.R;
import com.evrara.adapters.QuestionAdapter;
import com.evrara.model.StatusResponse5;
import com.evrara.models.QuestionListResponse;
import com.evrara.utils.VolleySingleton;
import com.evrara.utils.AppUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MenteeRatingActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener, View.OnClickListener {

    /**
     * Read from the intent in onCreate and sent only by submitFeedback, together with groupId.
     */
    private String menteeId;
    private String groupId;
    AppPreferences sessionManager;
    private RecyclerView questionList;
    /**
     * Allocated in onCreate before the fetch. onResponse appends to it rather than replacing it.
     */
    private ArrayList<QuestionListResponse.Question> questions;

    /**
     * resultCode travels through the retry button to onRetry, which decides what to repeat.
     */
    private void showErrorDialog(String errorMessage, Activity activity, final int resultCode) {
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(errorMessage)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        (dialog, which) -> onRetry(resultCode, dialog, which))
                .show();
    }

    /**
     * Has no try block, so a failure here propagates to the caller, which is onCreate or onRetry.
     */
    private void fetchQuestions() {
        final Map<String, String> params = new HashMap<>();
        params.put("option", "Mentorship");
        params.put("task", "GetQuestions");
        params.put("user_id", sessionManager.getUserId());
        params.put("session_id", sessionManager.getSessionId());

        Log.e("params ", params.toString());

        if (NetworkUtils.isNetworkAvailable(this)) {

            GsonRequest<QuestionListResponse> request = new GsonRequest<>(Request.Method.POST,
                    "https://portal.example/TWS_2021/index.php", this, this,
                    RequestCodes.MENTEE_QUESTIONS, QuestionListResponse.class);
            request.setShouldCache(false);
            request.setParams(params);
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));

            UiHelper.showProgress(this);
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
        }
    }

    /**
     * details carries the rating string with each '=' replaced by '-'. mentee_id and group_id come
     * from the intent extras.
     */
    private void submitFeedback(String rating, String feedback) {
        final Map<String, String> params = new HashMap<>();
        params.put("option", "Mentorship");
        params.put("task", "SaveDetails");
        params.put("mentee_id", menteeId);
        params.put("group_id", groupId);
        params.put("details", rating);
        params.put("feedback", feedback);
        params.put("user_id", sessionManager.getUserId());
        params.put("session_id", sessionManager.getSessionId());

        Log.e("params ", params.toString());

        if (NetworkUtils.isNetworkAvailable(this)) {

            GsonRequest<StatusResponse5> request = new GsonRequest<>(Request.Method.POST,
                    "https://portal.example/TWS_2021/index.php", this, this,
                    RequestCodes.SAVE_MENTEE_FEEDBACK, StatusResponse5.class);
            request.setShouldCache(false);
            request.setParams(params);
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));

            UiHelper.showProgress(this);
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
        }
    }

    /**
     * Returns element 0, so an empty list throws IndexOutOfBoundsException.
     */
    private String getFirstItem(ArrayList<String> values) {
        return values.get(0);
    }

    /**
     * Only code 562 fetches again. Any other code just closes the dialog.
     */
    private void onRetry(int requestCode, DialogInterface dialog, int id) {
        switch (requestCode) {
            case 562:
                fetchQuestions();
                break;
        }
        dialog.dismiss();
    }

    @Override
    public void onResponse(Object response, int resultCode) {
        try {
            UiHelper.dismissProgress();
            if (resultCode == RequestCodes.MENTEE_QUESTIONS) {
                // There is no null check, so a null response throws inside the try and is only
                // printed.
                QuestionListResponse questionListResponse = (QuestionListResponse) response;
                questions.addAll(questionListResponse.getQuestions());
                QuestionAdapter adapter = new QuestionAdapter(questions, this);
                questionList.setLayoutManager(new LinearLayoutManager(this));
                questionList.setItemAnimator(new DefaultItemAnimator());
                questionList.setAdapter(adapter);
                UiHelper.dismissProgress();
                adapter.notifyDataSetChanged();

            } else if (resultCode == RequestCodes.SAVE_MENTEE_FEEDBACK) {

                StatusResponse5 feedbackResponse = (StatusResponse5) response;
                // The stored feedback and ratings are cleared so that a later rating screen starts
                // empty.
                if (feedbackResponse.isSuccess()) {
                    sessionManager.setFeedback("");
                    sessionManager.setRatings("");
                    AppUtils.showToast(MenteeRatingActivity.this, feedbackResponse.getMessage());
                    // finish does not stop this method, so the submitted flag below is still
                    // written.
                    finish();
                    sessionManager.setFeedbackSubmitted(true);
                } else {
                    AppUtils.showToast(MenteeRatingActivity.this, feedbackResponse.getMessage());
                }

            }
        } catch (Exception e) {
            // Cast or null failures are only printed, and the UI stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onMapResponse(Map map, int i) {

    }

    @Override
    public void onErrorResponse(VolleyError error, int resultCode) {
        // While the activity is finishing, only the spinner is dismissed and no dialog is shown.
        if (!isFinishing()) {
            if (error instanceof TimeoutError) {
                UiHelper.dismissProgress();
                String errorMessage = getResources().getString(R.string.timeout_error);
                showErrorDialog(errorMessage, MenteeRatingActivity.this, resultCode);
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissProgress();
                String errorMessage = getResources().getString(R.string.no_connection);
                showErrorDialog(errorMessage, MenteeRatingActivity.this, resultCode);
            } else if (error instanceof com.android.volley.AuthFailureError) {
                UiHelper.dismissProgress();
                String errorMessage = getResources().getString(R.string.auth_failure);
                showErrorDialog(errorMessage, MenteeRatingActivity.this, resultCode);
            } else if (error instanceof ServerError) {
                UiHelper.dismissProgress();
                String errorMessage = getResources().getString(R.string.server_eror);
                showErrorDialog(errorMessage, MenteeRatingActivity.this, resultCode);
            } else if (error instanceof NetworkError) {
                UiHelper.dismissProgress();
                String errorMessage = getResources().getString(R.string.netowork_error);
                showErrorDialog(errorMessage, MenteeRatingActivity.this, resultCode);
            } else {
                UiHelper.dismissProgress();
                String errorMessage = getResources().getString(R.string.webservice_error);
                showErrorDialog(errorMessage, MenteeRatingActivity.this, resultCode);
            }
        } else {
            UiHelper.dismissProgress();
        }
    }

    @Override
    public void onClick(View v) {
        // Both stored values are map strings of the form {key=value, ...}
        String rating = sessionManager.getRatings();
        String questionRating = sessionManager.getRatedQuestions();

        String message = "";

        if (!rating.isEmpty()) {

            // For example, "{1=4, 2=5}" has its braces stripped and splits into "1=4" and " 2=5".
            // Keys are trimmed later.
            String[] keyVal1 = rating.substring(1, rating.length() - 1).split(",");
            HashMap<String, String> keyValues = new HashMap<>();

            String changeQuestionRating = questionRating.substring(1, questionRating.length() - 1);

            // The split happens only at commas that are followed by a new key and '=', so a value
            // may contain commas. For example, "1=Clear, helpful, 2=On time" gives "1=Clear,
            // helpful" and " 2=On time".
            String[] keyVal = changeQuestionRating.split(",(?=\\s*[^,=]+=)");
            for (String aKeyVal : keyVal) {
                // Each entry needs an '='. Without one, index 1 throws
                // ArrayIndexOutOfBoundsException.
                String question = aKeyVal.split("=")[0].trim();
                String rateing = aKeyVal.split("=")[1].trim();
                keyValues.put(question, rateing);
            }

            ArrayList<String> keyVal2 = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            // For each rated key, values collects the entry stored under the same key in the
            // second map. A key missing from that map adds null.
            for (String aKeyVal1 : keyVal1) {
                String key = aKeyVal1.split("=")[0];
                keyVal2.add(key.trim());
                values.add(keyValues.get(key.trim()));
            }

            ArrayList<String> questionKeys = new ArrayList<>();
            ArrayList<String> questionVal = new ArrayList<>();
            // questionKeys holds the question ids and questionVal the texts, built in parallel
            // from the fetched questions.
            for (int i = 0; i < questions.size(); i++) {
                questionKeys.add(questions.get(i).getQuestionId());
                questionVal.add(questions.get(i).getQuestionText());
            }

            // What is left are the questions that have not been rated yet
            questionKeys.removeAll(keyVal2);
            questionVal.removeAll(values);

            // If any question id is still unrated, the toast names the first remaining question
            // text.
            if (!questionKeys.isEmpty()) {
                message = "Please rate " + getFirstItem(questionVal);
            } else if (!sessionManager.getFeedback().isEmpty()) {
                // For example, "{1=4, 2=5}" becomes "1-4, 2-5" and is sent as details. The return
                // skips the toast at the end.
                String questionRate = rating.substring(1, rating.length() - 1);
                String s = questionRate.replace("=", "-");
                submitFeedback(s, sessionManager.getFeedback());
                return;
            } else {
                // Every question is rated, but no feedback text is stored.
                message = getString(R.string.feedback_error);
            }
        } else if (rating.isEmpty()) {
            // No ratings are stored at all.
            message = getString(R.string.rating_error);
        }
        AppUtils.showToast(MenteeRatingActivity.this, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mentee_rating);
        AppUtils.setupToolbarWithBack(getString(R.string.mentee_feedback), this);
        sessionManager = new AppPreferences(this);
        questionList = (RecyclerView) findViewById(R.id.recyler_question);
        Button submit = (Button) findViewById(R.id.btn_submit);
        submit.setOnClickListener(this);

        // Must exist before fetchQuestions, whose response appends to it.
        questions = new ArrayList<>();
        fetchQuestions();

        Intent intent = getIntent();
        // The extras are read after the fetch is queued. That is enough because only
        // submitFeedback uses them, and it runs later from a click.
        groupId = intent.getStringExtra(getString(R.string.group_id));
        menteeId = intent.getStringExtra(getString(R.string.mentee_id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home button acts as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
