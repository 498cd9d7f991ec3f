/*
 * Lets a user write and send a concern, optionally tied to a demo, connect or online course picked
 * from server-loaded lists. On launch the intent decides whether a type picker is shown. Picking a
 * type records a concern-type code in the SessionManager, and for Demos, Connect or Courses it
 * starts a POST whose reply fills the second spinner. Picking an item there sets connectId. Submit
 * checks the selection and text, then posts the concern with the stored type, reason and
 * sub-reason. Every request passes this activity as both listener arguments and is routed back by
 * its request code: 562 connects, 563 demos, 571 courses, or RequestCodes.SUBMIT_FEEDBACK_REQ.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;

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
import com.evrara.codec.IdCodec;
import com.evrara.model.AcceptedDemosResponse;
import com.evrara.model.StatusResponse3;
import com.evrara.models.OnlineCoursesResponse;
import com.evrara.model.ConnectsResponse2;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ApiConstants.ConcernApiKeys;
import com.evrara.utils.ApiConstants.DemoParams;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;
import com.evrara.utils.VolleySingleton;
import com.evrara.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RaiseConcernActivity extends AppCompatActivity implements
        Response.Listener, Response.ErrorListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Spinner typeSpinner, connectSpinner;
    private Button submitButton;
    private AppPreferences session;
    private EditText feedbackEdit;
    /**
     * routeFrom and faqId come from the launch intent. selectedType is the label last picked in
     * the type spinner. connectId is the plain (decoded) id of the picked demo, connect or course,
     * and is empty after the placeholder is picked.
     */
    private String faqId, selectedType, routeFrom = "", connectId;
    private TextView disclaimerView, selectLabel;
    private LinearLayout typeLayout, connectLayout;
    /**
     * Backing list for the type spinner, filled once by parseTypes and handed directly to its
     * adapter.
     */
    private ArrayList<String> typeList;
    /**
     * Kept from the 571 reply so onItemSelected can look up a course id by spinner position,
     * because course labels carry no "(id)" prefix.
     */
    private OnlineCoursesResponse onlineCoursesResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // session must exist before initViews, which reads the concern hint from it and wires
        // listeners whose callbacks write the concern type into it.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_raise_concern);
            session = new AppPreferences(this);
            AppUtils.setupToolbarWithBack(getResources().getString(R.string.Help), this);
            initViews();
            AppUtils.setToolbarSubtitle(getResources().getString(R.string.raise_concern_small), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupListeners() {
        try {
            submitButton.setOnClickListener(this);
            connectSpinner.setOnItemSelectedListener(this);
            // Each real type choice stores its concern-type code, shows or hides the second
            // spinner and, except for the default case, fetches the matching list.
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    typeSpinner.requestFocus();
                    selectedType = parent.getItemAtPosition(position).toString();
                    // The placeholder entry added by parseTypes is ignored, so choosing it leaves
                    // the previous type code and list in place.
                    if (!selectedType.equalsIgnoreCase(getString(R.string.select_type)))
                        switch (selectedType) {
                            case "Demos":
                                selectConcernType("1", R.string.select_demo);
                                fetchAcceptedDemos();
                                break;
                            case "Connect":
                                selectConcernType("2", R.string.select_connect);
                                fetchConnects();
                                break;
                            case "Courses":
                                selectConcernType("4", R.string.select_online_courses);
                                fetchOnlineCourses();
                                break;
                            // Any other label, such as General, uses code "3", hides the second
                            // spinner and shows the disclaimer; submitConcern then sends the user
                            // id as the reference.
                            default:
                                session.setConcernType("3");
                                connectLayout.setVisibility(View.GONE);
                                showDisclaimer();
                                break;
                        }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        typeList = new ArrayList<>();
        feedbackEdit = findViewById(R.id.feed_edit);
        submitButton = findViewById(R.id.submit_feedback);
        disclaimerView = findViewById(R.id.desclaimer);
        connectSpinner = findViewById(R.id.spinner_connect);
        typeSpinner = findViewById(R.id.spinner_type);
        selectLabel = findViewById(R.id.select);
        typeLayout = findViewById(R.id.ll_select_type);
        connectLayout = findViewById(R.id.select_connect);
        // Listeners are attached before the adapter is set, so the spinner's first selection after
        // layout reaches the listener; when the list has no placeholder its first entry is a real
        // type and triggers its fetch at once.
        setupListeners();
        feedbackEdit.setHint(session.getConcernHint());
        Intent intent = getIntent();
        routeFrom = intent.getStringExtra(getString(R.string.route_from));
        faqId = intent.getStringExtra(getString(R.string.question_id));
        // The type picker appears only for the connect_or_demo route with a non-empty type string;
        // on other routes validateSelection skips all checks.
        if (routeFrom.equals(getString(R.string.connect_or_demo))) {
            String allowedTypes = intent.getStringExtra(getString(R.string.type_array));
            if (!allowedTypes.isEmpty()) {
                typeLayout.setVisibility(View.VISIBLE);
                ArrayList<String> typesList = parseTypes(allowedTypes);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_layout, typesList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                typeSpinner.setAdapter(adapter);
            }
        }
    }

    /**
     * Shared setup for types that need a second choice: stores the code, shows the second spinner,
     * hides the disclaimer and relabels it with the given string resource.
     */
    private void selectConcernType(String type, int id) {
        session.setConcernType(type);
        connectId = "";
        connectLayout.setVisibility(View.VISIBLE);
        disclaimerView.setVisibility(View.GONE);
        selectLabel.setText(getResources().getString(id));
    }

    /**
     * Turns the allowed-type string into spinner labels, appending to the typeList field. Example:
     * "1,3" gives [select_type, demo, general]. A string without a comma adds no placeholder, so
     * "2" gives just [connect].
     */
    private ArrayList<String> parseTypes(String allowedTypes) {
        if (allowedTypes.contains(",")) {
            String[] array = allowedTypes.split(",");
            typeList.add(getString(R.string.select_type));
            for (String s : array) {
                addTypeOptions(s);
            }
        } else {
            addTypeOptions(allowedTypes);
        }
        return typeList;
    }

    /**
     * Uses contains, not equality, so one token can add several labels: "14" adds demo and
     * online_course, in the fixed order 1, 2, 3, 4.
     */
    private void addTypeOptions(String type) {
        if (type.contains("1")) {
            typeList.add(getString(R.string.demo));
        }
        if (type.contains("2")) {
            typeList.add(getString(R.string.connect));
        }
        if (type.contains("3")) {
            typeList.add(getString(R.string.general));
        }
        if (type.contains("4")) {
            typeList.add(getString(R.string.online_course));
        }
    }

    // Request parameters as text for logging, with the session token masked
    private static String paramsForLog(Map<String, String> params) {
        // Works on a copy, so the map that is later sent still holds the real session id.
        Map<String, String> logged = new HashMap<>(params);
        if (logged.containsKey("session_id")) {
            logged.put("session_id", "***");
        }
        return logged.toString();
    }

    /**
     * Loads the user's accepted demos under request code 563; the reply fills the second spinner
     * in the 563 branch of c, and handleRetry reuses this method for that code.
     */
    public void fetchAcceptedDemos() {
        Map<String, String> params = new HashMap<>();
        params.put(DemoParams.STATUS, "Accepted");
        params.put("user_id", session.getUserId());
        params.put("session_id", session.getSessionId());
        Log.e("getAcceptedParams", paramsForLog(params));
        if (NetworkUtils.isConnected(this)) {
            GsonRequest<AcceptedDemosResponse> getAcceptedRequest = new GsonRequest<>(Request.Method.POST,
                    DemoParams.URL, this, this, 563, AcceptedDemosResponse.class);
            getAcceptedRequest.setShouldCache(false);
            getAcceptedRequest.setParams(params);
            // Volley retry policy: 30000 ms timeout, one retry, backoff multiplier 1.0, so the
            // timeout does not grow on the retry.
            getAcceptedRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            UiHelper.showProgress(this);
            VolleySingleton.getInstance(this).addToRequestQueue(getAcceptedRequest);
        } else {
            // Offline, no request is queued and no progress indicator is shown, only a message.
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Builds and posts the concern. The type code, reason and sub-reason come from the
     * SessionManager, not from this screen's fields, so they reflect the last values stored there.
     */
    private void submitConcern() {
        Map<String, String> params = new HashMap<>();
        params.put(ConcernApiKeys.TYPE, "RaiseConcern");
        params.put(ConcernApiKeys.MODULE, "Concern");
        params.put(ConcernApiKeys.DETAILS, feedbackEdit.getText().toString());
        params.put(ConcernApiKeys.CONCERN_TYPE, session.getConcernType());
        // Type "3" (General) references the user id; every other type sends the picked connectId
        // re-encoded with IdCodec, reversing the decode done when the spinner labels were built.
        params.put(ConcernApiKeys.REFERENCE_ID, session.getConcernType().equals("3") ? session.getUserId() : IdCodec.encode(connectId));
        params.put(ConcernApiKeys.REASON, String.valueOf(session.getReason()));
        params.put("sub_reason", String.valueOf(session.getSubReason()));
        params.put("faq_id", faqId);
        params.put("user_id", session.getUserId());
        params.put("session_id", session.getSessionId());
        Log.e("callFeedbackWS", paramsForLog(params));
        if (NetworkUtils.isConnected(this)) {
            GsonRequest<StatusResponse3> submitConcernRequest = new GsonRequest<>(Request.Method.POST,
                    ConcernApiKeys.URL, this, this,
                    RequestCodes.SUBMIT_FEEDBACK_REQ, StatusResponse3.class);
            submitConcernRequest.setShouldCache(false);
            submitConcernRequest.setParams(params);
            // Unlike the demo list, submission allows three retries with the same 30000 ms
            // timeout.
            submitConcernRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            UiHelper.showProgress(this);
            VolleySingleton.getInstance(this).addToRequestQueue(submitConcernRequest);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.internet_alert), this);
        }
    }

    /**
     * Left empty; this activity takes no action here.
     */
    @Override
    public void onMapResponse(Map map, int requestId) {

    }

    /**
     * Maps the Volley error class to a message and offers a retry. NoConnectionError is a subclass
     * of NetworkError in Volley, so it must be tested before the NetworkError branch or it would
     * get the generic network message.
     */
    @Override
    public void onErrorResponse(VolleyError error, final int requestCode) {
        if (error instanceof TimeoutError) {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.timeout_error), this, requestCode);
        } else if (error instanceof NoConnectionError) {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.no_connection), this, requestCode);
        } else if (error instanceof AuthFailureError) {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.auth_failure), this, requestCode);
        } else if (error instanceof ServerError) {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.server_eror), this, requestCode);
        } else if (error instanceof NetworkError) {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.netowork_error), this, requestCode);
        } else {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.webservice_error), this, requestCode);
        }
    }

    /**
     * Builds the retry dialog for a failed request, carrying the request code so handleRetry can
     * repeat the same call.
     */
    private void showErrorDialog(String alert, RaiseConcernActivity raiseConcernActivity, final int requestCode) {
        new AlertDialog.Builder(raiseConcernActivity, 3)
                .setMessage(alert)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, which) -> handleRetry(requestCode, dialog, which))
                .show();
    }

    /**
     * Repeats the request that failed, chosen by code; other codes, such as the course list, just
     * close the dialog.
     */
    private void handleRetry(int requestCode, DialogInterface dialogInterface, int i) {
        if (requestCode == RequestCodes.SUBMIT_FEEDBACK_REQ)
            submitConcern();
        else if (requestCode == 562)
            fetchConnects();
        else if (requestCode == 563)
            fetchAcceptedDemos();
        dialogInterface.dismiss();
    }

    @Override
    public void onResponse(Object response, final int requestCode) {
        try {
            if (requestCode == RequestCodes.SUBMIT_FEEDBACK_REQ) {
                if (response != null) {
                    StatusResponse3 deactivationResponse = (StatusResponse3) response;
                    if (!deactivationResponse.isError()) {
                        // Success needs both isError false and status TRUE: then the saved concern
                        // text is cleared and a dialog leads to ConcernActivity. A non-error reply
                        // with another status shows only the server message.
                        if (deactivationResponse.getStatus().equals(Boolean.TRUE)) {
                            session.setConcernText("");
                            AppUtils.showAlertAndOpen(getResources().getString(R.string.concern_raised),
                                    deactivationResponse.getMessage(), this, ConcernActivity.class);
                        } else
                            AppUtils.showInfoAlert("Alert!", deactivationResponse.getMessage(), this);
                    } else
                        AppUtils.showInfoAlert(getResources().getString(R.string.oops), deactivationResponse.getMessage(), this);
                }
            } else if (requestCode == 562) {
                if (response != null) {
                    ConnectsResponse2 connectsResponse = (ConnectsResponse2) response;
                    if (!connectsResponse.isError()) {
                        ArrayList<String> list = new ArrayList<>();
                        // Only the connects branch checks getData for null; an empty or null list
                        // shows the "no active connect" dialog instead of filling the spinner.
                        if (connectsResponse.getConnects() != null && !connectsResponse.getConnects().isEmpty()) {
                            list.add(getString(R.string.select));
                            for (int i = 0; i < connectsResponse.getConnects().size(); i++) {
                                // Labels are "(" + decoded id + ")" + name, for example
                                // "(42)Maths", which onItemSelected cuts back to "42".
                                list.add("(" + IdCodec.decode(connectsResponse.getConnects().get(i).getConnectId()) + ")" + connectsResponse.getConnects().get(i).getStudentName());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_layout, list);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                            connectSpinner.setAdapter(adapter);
                            selectLabel.setText(getResources().getString(R.string.select_connect));
                        } else
                            AppUtils.showInfoAlert(getString(R.string.oops),
                                    getString(R.string.active_connect_msg), this);
                    } else
                        AppUtils.showInfoAlert(getResources().getString(R.string.oops), connectsResponse.getMessage(), this);
                }
            } else if (requestCode == 563) {
                if (response != null) {
                    AcceptedDemosResponse demosResponse = (AcceptedDemosResponse) response;
                    if (!demosResponse.isError()) {
                        ArrayList<String> list = new ArrayList<>();

                        // A placeholder is always the first entry, so spinner position N maps to
                        // data index N - 1.
                        if (!demosResponse.getAcceptedDemos().isEmpty()) {
                            list.add(getString(R.string.select));
                            for (int i = 0; i < demosResponse.getAcceptedDemos().size(); i++) {
                                list.add("(" + IdCodec.decode(demosResponse.getAcceptedDemos().get(i).getDemoId()) + ")" + demosResponse.getAcceptedDemos().get(i).getStudent());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_layout, list);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                            connectSpinner.setAdapter(adapter);
                            selectLabel.setText(getResources().getString(R.string.select_demo));
                        } else
                            AppUtils.showInfoAlert(getString(R.string.oops),
                                    getString(R.string.active_demo_msg), this);
                    } else
                        AppUtils.showInfoAlert(getResources().getString(R.string.oops), demosResponse.getMessage(), this);
                }
            } else if (requestCode == 571) {
                if (response != null) {
                    onlineCoursesResponse = (OnlineCoursesResponse) response;
                    if (!onlineCoursesResponse.isError()) {
                        ArrayList<String> list = new ArrayList<>();

                        if (!onlineCoursesResponse.getData().isEmpty()) {
                            list.add(getString(R.string.select));
                            for (int i = 0; i < onlineCoursesResponse.getData().size(); i++) {
                                // Course labels hold only the name; onItemSelected resolves their
                                // id through the stored response.
                                list.add(onlineCoursesResponse.getData().get(i).getName());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_layout, list);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                            connectSpinner.setAdapter(adapter);
                            selectLabel.setText(getResources().getString(R.string.select_online_courses));
                        } else
                            AppUtils.showInfoAlert(getString(R.string.oops),
                                    getString(R.string.active_courses_msg), this);
                    } else
                        AppUtils.showInfoAlert(getResources().getString(R.string.oops), onlineCoursesResponse.getMessage(), this);
                }
            }
            // Runs after every branch, including null replies and unknown codes, so the progress
            // indicator closes whatever arrived.
            UiHelper.dismissProgress();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit_feedback) {
            validateAndSubmit();
        }
    }

    private void validateAndSubmit() {
        if (validateSelection()) {
            // Counts the characters in the EditText; any non-empty text, even spaces, is accepted.
            if (feedbackEdit.length() > 0)
                submitConcern();
            else
                AppUtils.showToast(this, "Please enter details");
        }
    }

    /**
     * Returns true at once outside the connect_or_demo route. Inside it a type must be chosen, and
     * any type except General also needs a picked id; otherwise a toast names what is missing and
     * false is returned.
     */
    private boolean validateSelection() {
        String alertMessage = "";
        if (routeFrom.equalsIgnoreCase(getString(R.string.connect_or_demo))) {
            if (selectedType == null || selectedType.equals("")) {
                alertMessage = "Select type";
            } else if (selectedType.equalsIgnoreCase("General")) {
                return true;
            } else if (connectId == null || connectId.equals("")) {
                alertMessage = "Select id";
            } else {
                return true;
            }
            AppUtils.showToast(this, alertMessage);
            return false;
        }
        return true;
    }

    /**
     * Prefixes the note string in bold and renders it as HTML in the disclaimer view.
     */
    private void showDisclaimer() {
        disclaimerView.setVisibility(View.VISIBLE);
        String disclaimer = "<b>" + getResources().getString(R.string.note) + "</b> " +
                getResources().getString(R.string.desclaimer);
        disclaimerView.setText(Html.fromHtml(disclaimer));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the user's online courses under request code 571 with the Concern module name; the
     * reply fills the second spinner and is kept in onlineCoursesResponse.
     */
    private void fetchOnlineCourses() {
        try {
            // Post params to be sent to the server
            HashMap<String, String> params = new HashMap<>();

            params.put(ApiConstants.TYPE, "GetOnlineCourses");
            params.put("user_id", session.getUserId());
            params.put("session_id", session.getSessionId());
            params.put(ApiConstants.MODULE, "Concern");

            Log.e("setupParams", paramsForLog(params));
            if (NetworkUtils.isConnected(this)) {
                GsonRequest<OnlineCoursesResponse> getCoursesRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.URL, this, this, 571, OnlineCoursesResponse.class);
                getCoursesRequest.setShouldCache(false);
                getCoursesRequest.setParams(params);
                getCoursesRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showProgress(this);
                VolleySingleton.getInstance(this).addToRequestQueue(getCoursesRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    /**
     * Loads the user's connects under request code 562; it sends the TutorPayment module name,
     * unlike the course list.
     */
    public void fetchConnects() {
        try {
            // Post params to be sent to the server
            HashMap<String, String> params = new HashMap<>();
            params.put(ApiConstants.TYPE, "GetConnects");
            params.put("user_id", session.getUserId());
            params.put("session_id", session.getSessionId());
            params.put(ApiConstants.MODULE, "TutorPayment");

            Log.e("setupParams", paramsForLog(params));
            if (NetworkUtils.isConnected(this)) {
                GsonRequest<ConnectsResponse2> getTutorClassesRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.URL, this, this, 562, ConnectsResponse2.class);
                getTutorClassesRequest.setShouldCache(false);
                getTutorClassesRequest.setParams(params);
                getTutorClassesRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showProgress(this);
                VolleySingleton.getInstance(this).addToRequestQueue(getTutorClassesRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        connectSpinner.requestFocus();
        String data = parent.getItemAtPosition(position).toString();
        if (!data.equalsIgnoreCase("--Select--")) {
            if (!"4".equals(session.getConcernType()) && data.contains(")")) {
                // For "(42)Maths" this takes characters from index 1 up to the first ")", giving
                // "42".
                connectId = data.substring(1, data.indexOf(")"));
            } else
                connectId = IdCodec.decode(onlineCoursesResponse.getData().get(position - 1).getId());
        } else {
            // Clearing the id on the placeholder makes validateSelection ask for a selection
            // again.
            connectId = "";
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
