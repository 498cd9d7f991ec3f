/*
 * Lets a user raise a concern: it loads reasons from the server into the category spinner, fills a
 * second spinner with demos or connects taken from preferences, checks the choices and the text,
 * and posts the concern. The concern type stored in preferences steers the screen: types "1" and
 * "2" need a demo or connect chosen, while type "3" hides that spinner, shows a disclaimer and
 * sends the user's own id. Spinner listeners keep the chosen ids in fields that raiseConcern reads
 * later. Both requests report to one onResponse and onErrorResponse, told apart by request code.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evrara.R;
import com.evrara.adapters.TextSpinnerAdapter;
import com.evrara.model.StatusResponse3;
import com.evrara.model.ReasonList;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RaiseFeedbackActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, Response.ErrorListener, Response.Listener {

    /**
     * categorySpinner holds the server's reasons; connectSpinner holds entries from preferences,
     * each read as starting with an id in parentheses.
     */
    private Spinner categorySpinner,connectSpinner;

    private TextSpinnerAdapter reasonAdapter;

    private EditText feedbackEdit;

    private Button submitButton;

    private LinearLayout selectConnectLayout;

    /**
     * Reasons from the last reasons reply; the category listener indexes it by spinner position,
     * so it must keep the adapter's order.
     */
    private ArrayList<ReasonList.Reason> reasonList;

    /**
     * Raw list of spinner labels; on the centralised route its first entry is the "--Select--"
     * placeholder.
     */
    private ArrayList connectOptions;

    private Context context;

    private String selectedCategoryName;

    private AppPreferences userSession;

    MoEHelper moEHelper;

    /**
     * Concern type read from preferences in setupViews; "1", "2" and "3" are the values given
     * their own cases.
     */
    private String connectType;

    private TextView selectLabel, disclaimerText;

    /**
     * Id parsed from the chosen connect entry; null until the connect spinner reports a selection,
     * and "" while the placeholder is chosen.
     */
    public String selectedConnectId;

    /**
     * Starts empty so that submitting before a reason is picked fails the category check.
     */
    private String selectedCategoryId = "";

    /**
     * Binds the views, then configures the connect spinner by route and concern type. On the
     * "centralised" route the options are a "--Select--" placeholder followed by the saved demo
     * set (type "1") or connect set (type "2"). On "normal" the only option is the string from
     * getTutorList, with no placeholder, so selecting that one entry yields an id directly. Type
     * "3" and unknown types hide the connect section; a route other than these two leaves the
     * spinner without an adapter.
     */
    private void setupViews() {
        context = this;

        categorySpinner = (Spinner) findViewById(R.id.spinner_category);
        feedbackEdit = (EditText) findViewById(R.id.feed_edit);
        submitButton = (Button) findViewById(R.id.submit_feedback);
        disclaimerText = (TextView)findViewById(R.id.desclaimer);
        connectSpinner = (Spinner) findViewById(R.id.spinner_connect);
        selectConnectLayout = (LinearLayout) findViewById(R.id.select_connect);
        selectLabel = (TextView) findViewById(R.id.select);

        if (userSession.getRoute().equals("centralised")) {
            connectType = userSession.getConcernType();
            connectOptions = new ArrayList();
            ArrayAdapter<String> connectOptionsAdapter;
            switch (connectType) {
                case "1":
                    Set<String> set1 = userSession.getDemoSet();
                    connectOptions.add("--Select--");
                    for (String item : set1) {
                        connectOptions.add(item);
                    }
                    connectOptionsAdapter = new ArrayAdapter<String>(this,
                            R.layout.spinner_layout, connectOptions);
                    connectOptionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    connectSpinner.setAdapter(connectOptionsAdapter);
                    selectLabel.setText(getResources().getString(R.string.select_demo));
                    break;
                case "2":
                    Set<String> set2 = userSession.getConnectSet();
                    connectOptions.add("--Select--");
                    for (String item : set2) {
                        connectOptions.add(item);
                    }
                    connectOptionsAdapter = new ArrayAdapter<String>(this,
                            R.layout.spinner_layout, connectOptions);
                    connectOptionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    connectSpinner.setAdapter(connectOptionsAdapter);
                    selectLabel.setText(getResources().getString(R.string.select_connect));
                    break;
                case "3":
                    selectConnectLayout.setVisibility(View.GONE);
                    break;
                default:
                    selectConnectLayout.setVisibility(View.GONE);
                    break;
            }
        }
        else if (userSession.getRoute().equals("normal")) {
            connectType = userSession.getConcernType();
            connectOptions = new ArrayList();
            ArrayAdapter<String> connectOptionsAdapter;
        switch (connectType) {
            case "1":
                connectOptions.add(userSession.getTutorList());
                connectOptionsAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, connectOptions);
                connectOptionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                connectSpinner.setAdapter(connectOptionsAdapter);
                selectLabel.setText(getResources().getString(R.string.select_demo));
                break;

            case "2":
                connectOptions.add(userSession.getTutorList());
                connectOptionsAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, connectOptions);
                connectOptionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                connectSpinner.setAdapter(connectOptionsAdapter);
                selectLabel.setText(getResources().getString(R.string.select_connect));
                break;

            case "3":
                selectConnectLayout.setVisibility(View.GONE);
                break;
            default:
                selectConnectLayout.setVisibility(View.GONE);
                break;
        }
    }

        // Only type "3" shows the disclaimer: a bold note label followed by the disclaimer text,
        // rendered through Html.fromHtml.
        if (userSession.getConcernType().equals("3") )
            {
                String desclaimerNote = "<b>"+ getResources().getString(R.string.note)+"</b> "+ getResources().getString(R.string.desclaimer);
                disclaimerText.setText(Html.fromHtml(desclaimerNote));
                disclaimerText.setVisibility(View.VISIBLE);
            }
        else
             {
                disclaimerText.setVisibility(View.GONE);
             }

        setListeners();
    }

    /**
     * Retry dialog: raiseConcernCode resends the concern with the current form values,
     * concernReasonsCode reloads the reasons, and other codes just close it.
     */
    private void showRetryDialog(String desc, RaiseFeedbackActivity activity, final int requestCode) {
        new AlertDialog.Builder(activity, 3)
                .setMessage(desc)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (requestCode == ApiConstants.Endpoints.RequestCodes.raiseConcernCode) {
                                    raiseConcern();
                                } else if (requestCode == ApiConstants.Endpoints.RequestCodes.concernReasonsCode) {
                                    fetchConcernReasons();
                                }
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Only the submit button and the connect spinner are wired here; the category spinner gets its
     * listener in onResponse once the reasons have arrived.
     */
    private void setListeners() {
        submitButton.setOnClickListener(this);
        connectSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Last check before sending: an unset category shows a note; otherwise raiseConcern runs only
     * when AppUtils.validateNotEmpty returns true for the feedback text.
     */
    private void validateAndSubmit() {
        if (selectedCategoryId == null || selectedCategoryId.isEmpty() || selectedCategoryId.equals(""))
        {
            AppUtils.showInfoAlert("Note", "Select the Category", this);
        }
        else if (AppUtils.validateNotEmpty(feedbackEdit, this, getResources().getString(R.string.raise_feedback_valid))) {

            raiseConcern();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything here sits in one try, so an exception after setContentView is printed and the
        // screen stays up with whatever had been set up before it.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_raise_feedback);
            // Must exist before setupViews and fetchConcernReasons, which both read the route,
            // concern type and ids from it.
            userSession = new AppPreferences(this);
            AppUtils.showAlert(userSession.getHeader(), this);
            moEHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(RaiseFeedbackActivity.this, true);
            setupViews();
            fetchConcernReasons();

            // Logs an event with the user id and the hour formatted as "hh a"; a time of 15:20
            // gives "03 PM".
            Answers.getInstance().logCustom(new CustomEvent("Raise Concern").putCustomAttribute("UserID", userSession.getUserId()).putCustomAttribute("Time", String.valueOf(new SimpleDateFormat("hh a").format(Calendar.getInstance().getTime()))));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts GetReasons for the current concern type, parsed as ReasonList and answered with
     * concernReasonsCode. With no network it shows the no-internet alert and sends nothing; the
     * return after enqueueing skips that alert.
     */
    private void fetchConcernReasons() {
        try {

            Map<String, String> params = new HashMap();

            params.put(ApiConstants.Endpoints.CommonKeys.typeKey, userSession.getConcernType());
            params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Concern");
            params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "GetReasons");
            Log.e("callcategotyconcernWs", params.toString());

            GsonRequest signInRequest;
            if (NetworkUtils.isNetworkAvailable(this)) {
                signInRequest =
                        new GsonRequest<>(Request.Method.POST,
                                ApiConstants.Endpoints.CommonKeys.url,
                                this,
                                this,
                                ApiConstants.Endpoints.RequestCodes.concernReasonsCode,
                                ReasonList.class);
                signInRequest.setShouldCache(false);
                signInRequest.setParams(params);
                signInRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(signInRequest);
                return;
            }
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e2) {
            // Out-of-memory errors go to ErrorLogger here, tagged with this activity's toString.
            ErrorLogger.logError(this.toString(), e2);
        }
    }

    /**
     * Sends the concern text, the concern type and the chosen reason id. Unlike
     * fetchConcernReasons it has no try block around the request.
     */
    private void raiseConcern() {
        Map<String, String> params = new HashMap();

        params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "RaiseConcern");

        params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Concern");

        params.put(ApiConstants.Endpoints.CommonKeys.concernKey, feedbackEdit.getText().toString());

        params.put(ApiConstants.Endpoints.CommonKeys.typeKey, userSession.getConcernType());

        // The type id is the user's own id for type "3" and the parsed connect id otherwise; with
        // type "2" and "(12) Maths" selected it sends "12".
        params.put(ApiConstants.Endpoints.CommonKeys.typeIdKey, (userSession.getConcernType().equals("3") ? userSession.getUserId():selectedConnectId));

        params.put(ApiConstants.Endpoints.CommonKeys.reasonKey, selectedCategoryId);

        Log.e("callRaiseConcernWS", params.toString());

        GsonRequest signInRequest;
        if (NetworkUtils.isNetworkAvailable(this)) {
            signInRequest =
                    new GsonRequest<>(Request.Method.POST,
                            ApiConstants.Endpoints.CommonKeys.url,
                            this,
                            this,
                            ApiConstants.Endpoints.RequestCodes.raiseConcernCode,
                            StatusResponse3.class);
            signInRequest.setShouldCache(false);
            signInRequest.setParams(params);
            // Zero retries means one 30 s attempt, so a timed-out concern is not resent by Volley;
            // the user can still resend it from the retry dialog.
            signInRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
            UiHelper.showLoading(this);
            VolleySingleton.getInstance(this).addToRequestQueue(signInRequest);
            return;
        }
        UiHelper.showAlert(getResources().getString(R.string.internet_alert), this);
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        String msg;
        if (error instanceof TimeoutError) {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.timeout_error);
        } else if (error instanceof NoConnectionError) {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.no_connection);
        } else if (error instanceof AuthFailureError) {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.auth_failure);
        } else if (error instanceof ServerError) {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.server_eror);
        } else if (error instanceof NetworkError) {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.netowork_error);
        } else {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.webservice_error);
        }
        showRetryDialog(msg, this, requestId);
    }

    @Override
    public void onResponse(Object response, int requestId) {
        try {
            // Each branch dismisses the loading indicator, even when the reply is null.
            if (requestId == ApiConstants.Endpoints.RequestCodes.raiseConcernCode) {
                if (response != null) {
                    final StatusResponse3 loginResponse = (StatusResponse3) response;
                    // Success requires getStatus() to equal Boolean.TRUE; the thank-you alert is
                    // then given ConcernActivity as the screen to open. Any other status shows the
                    // server's message in an info alert.
                    if (loginResponse.getStatus().equals(true)) {
                        AppUtils.showAlertAndOpen(getResources().getString(R.string.thank_you),loginResponse.getMessage(),this, ConcernActivity.class);
                    } else {
                        AppUtils.showInfoAlert("Alert!",loginResponse.getMessage(),this);
                    }
                }
                UiHelper.dismissLoading();
            }
           if (requestId == ApiConstants.Endpoints.RequestCodes.concernReasonsCode) {
                if (response != null) {
                    final ReasonList reasonLists = (ReasonList) response;
                        // The reasons are copied in reply order, so a spinner position maps to the
                        // same index in reasonList.
                        reasonList = new ArrayList<ReasonList.Reason>();
                        for (int i = 0; i < reasonLists.getReasons().size(); i++) {
                            ReasonList.Reason reasons = reasonLists.getReasons().get(i);
                            reasonList.add(reasons);
                        }
                        reasonAdapter = new TextSpinnerAdapter(this, reasonList);
                        categorySpinner.setAdapter(reasonAdapter);
                        // Each pick stores the name and id of the reason at the same position; the
                        // listener reads the reasonList field, so it always sees the latest list.
                        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                                selectedCategoryName = reasonList.get(position).getName();
                                selectedCategoryId = reasonList.get(position).getReasonId();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapter) {
                            }
                        });
                    }

                    UiHelper.dismissLoading();

            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapResponse(Map also, int requestId) {
    }

    /**
     * This and the lifecycle overrides below, down to onStop, only call the superclass.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // For types other than "3" the connect choice is checked first, with a note naming Demo or
        // Connect according to the header, and then the category. Type "3" goes straight to
        // validateAndSubmit, which makes the category check before the text check.
        if (v.getId() == R.id.submit_feedback) {
            if (!userSession.getConcernType().equals("3"))
            {
                if (selectedConnectId == null || selectedConnectId.equals("")) {
                    String msg = "Select the respective"+ (this.userSession.getHeader().equalsIgnoreCase("Demo") ? " Demo" : " Connect");
                    AppUtils.showInfoAlert("Note", msg, this);
                    return;
            }
                else if (selectedCategoryId.isEmpty() || selectedCategoryId.equals(""))
            {
                String msg = "Select the respective category";
                AppUtils.showInfoAlert("Note", msg, this);
                return;
            }

            }
            validateAndSubmit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
        connectSpinner.requestFocus();
        String selected = adapter.getItemAtPosition(position).toString();
        // The placeholder maps to ""; any other entry yields the text between its first character
        // and the first ")". For "(12) Maths", indexOf(")") is 3 and substring(1, 3) gives "12".
        // An entry without ")" makes indexOf return -1, and substring then throws.
        selectedConnectId = (!selected.equalsIgnoreCase("--Select--") ? selected.substring(1, selected.indexOf(")")) :"");
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
