/*
 * Runs the "about" step of a tutor's profile setup. It collects an occupation, a transport option,
 * a tutoring-experience flag with a years range, and a free-text description, and sends them to
 * the server. Three Volley POST requests share this activity as listener, and their request codes
 * route each reply in onResponse and onErrorResponse. A new setup loads only the occupation and
 * transport lists. Edit mode first loads the saved profile, keeps its occupation and transport
 * ids, and then loads the lists so those ids can be preselected. A successful save either finishes
 * the activity in edit mode or opens the residence-details step.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import com.evrara.adapters.AreaSpinnerAdapter;
import com.evrara.adapters.SpinnerItemAdapter;
import com.evrara.model.MessageResponse2;
import com.evrara.model.TransportResponse;
import com.evrara.model.TutorProfile;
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
import java.util.Map;

public class StepAboutActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, Response.ErrorListener, Response.Listener {
    /**
     * Display labels for the years spinner. The index order matters, because the server-value
     * mapping in onResponse selects positions 0 to 4 directly, and years is derived by removing
     * "Years" from these labels.
     */
    String[] yearOptions = new String[]{"1 - 2 Years", "3 - 5 Years", "6 - 10 Years", "11 - 19 Years", "20+ Years"};
    private String aboutString;
    AreaSpinnerAdapter occpationAdapter;
    private EditText aboutUs;
    private ImageView continueImage;
    MoEHelper moeHelper;

    /**
     * Occupation id to send. It stays empty until the occupation spinner's listener, attached only
     * after the occupation list loads, reports a selection.
     */
    private String occupationId = "";
    /**
     * Occupation id from the saved profile, used only to preselect the matching occupation. It
     * keeps "0" when no profile was fetched.
     */
    private String occupationIdFromServer = "0";
    LinearLayout availabilityLayout;
    AppPreferences sessionManager;
    /**
     * Transport id from the saved profile, used the same way as occupationIdFromServer to
     * preselect a transport option.
     */
    private String transportationIdFromServer = "0";

    /**
     * Transport id to send. It stays empty until the transport spinner listener fires after the
     * lists load.
     */
    private String transporationId = "";
    SpinnerItemAdapter transportationAdapter;
    private Spinner transportSpinner;
    /**
     * "1" means the tutor has experience and "2" means none. It is also sent as the isTutor value
     * and decides whether the experience sent is "0" or years.
     */
    private String tutorType = "";
    ToggleButton tutoringToggle;
    LinearLayout expLayout;
    /**
     * Experience range without the "Years" suffix, for example "3 - 5". It is set from the years
     * spinner and sent only when tutorType is not "2".
     */
    private String years = "";
    private ArrayAdapter<String> yearsadapter;
    private Spinner yearsspinner;
    private Spinner occupationSpinner;

    /**
     * Runs the retry chosen in the error dialog. Only the save and occupation-list requests are
     * re-sent, and the save reuses the current field values. For any other code, such as the
     * profile fetch, the dialog simply closes.
     */
    private void dialogControl(final int request, final DialogInterface dialog, int id) {
        if (request == ApiConstants.Endpoints.RequestCodes.requestCode277) {
            saveStepData();
        } else if (request == ApiConstants.Endpoints.RequestCodes.requestCode290) {
            fetchOccupations();
        }
        dialog.dismiss();
    }

    private void AlertDialog(String message, StepAboutActivity context, final int request) {
        // Cancelable dialog with a single retry button. Dismissing it with back or an outside
        // touch skips the retry entirely.
        new AlertDialog.Builder(context, 3).setMessage(message).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry, (dialog, id) -> dialogControl(request, dialog, id)).show();
    }

    private void hideSoftKeyBoard() {
        UiHelper.clearErrorOnChange(this.aboutUs);
    }

    private void init() {
        this.continueImage = (ImageView) findViewById(R.id.imgcontinue);
        this.availabilityLayout = (LinearLayout) findViewById(R.id.availability_layout);
        this.yearsspinner = (Spinner) findViewById(R.id.years);
        this.transportSpinner = (Spinner) findViewById(R.id.transporation);
        this.tutoringToggle = (ToggleButton) findViewById(R.id.tutoring_toggle_switch);
        this.expLayout = (LinearLayout) findViewById(R.id.exp_layout);
        this.occupationSpinner = (Spinner) findViewById(R.id.current_occupation);
        this.aboutUs = (EditText) findViewById(R.id.about_us);
        // The years spinner uses the fixed labels directly and reports to this activity's
        // onItemSelected. The occupation and transport spinners get their own listeners later,
        // once their data arrives.
        this.yearsadapter = new ArrayAdapter<>(this, R.layout.spinner_text, this.yearOptions);
        this.yearsadapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        this.yearsspinner.setAdapter(this.yearsadapter);
        this.yearsspinner.setOnItemSelectedListener(this);
        this.tutoringToggle.setOnCheckedChangeListener(this);
        this.continueImage.setOnClickListener(this);
        // Defaults to "has experience", which matches the unchecked toggle state.
        this.tutorType = "1";
    }

    /**
     * Checks the inputs in order and stops at the first failure. Position 0 of the occupation
     * spinner counts as no choice. The description only has to be non-empty. saveStepData is
     * called only when all checks pass.
     */
    private void validate() {
        this.aboutString = this.aboutUs.getText().toString();
        if (this.occupationSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please select your occupation", Toast.LENGTH_LONG).show();
        } else if (this.tutorType.length() <= 0) {
            Toast.makeText(this, "Please select your tutoring experience", Toast.LENGTH_LONG).show();
        } else if (this.aboutString.length() > 0) {
            saveStepData();
        } else {
            this.aboutUs.setError("Please enter  detailed description about yourself");
        }
    }

    /**
     * Asks the server for the saved step data of the current user. The reply arrives in onResponse
     * under requestCode295, which fills the form and then loads the occupation and transport
     * lists.
     */
    public void fetchProfile() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.TutorBoard.typeKey, "Step2");
            params.put(ApiConstants.Endpoints.TutorBoard.tutorIdKey, this.sessionManager.getUserId());
            Log.e("getcityParams", params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest<TutorProfile> mGsonRequestVolley = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.TutorBoard.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode295, TutorProfile.class);
                mGsonRequestVolley.setShouldCache(false);
                mGsonRequestVolley.setParams(params);
                // Each request uses a 30 second timeout, up to 3 retries and a backoff multiplier
                // of 1.0, so the timeout stays at 30 seconds on every attempt.
                mGsonRequestVolley.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                // The loading indicator shown here is dismissed in onResponse or onErrorResponse.
                // Without network, no request is queued and no loader is shown.
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(mGsonRequestVolley);
                return;
            }
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError outOfMemoryError) {
            ErrorLogger.logError(toString(), outOfMemoryError);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        Resources res;
        int textId;
        if (error instanceof TimeoutError) {
            UiHelper.dismissLoading();
            res = getResources();
            textId = R.string.timeout_error;
        } else if (error instanceof NoConnectionError) {
            UiHelper.dismissLoading();
            res = getResources();
            textId = R.string.no_connection;
        } else if (error instanceof AuthFailureError) {
            UiHelper.dismissLoading();
            res = getResources();
            textId = R.string.auth_failure;
        } else if (error instanceof ServerError) {
            UiHelper.dismissLoading();
            res = getResources();
            textId = R.string.server_eror;
        } else if (error instanceof NetworkError) {
            UiHelper.dismissLoading();
            res = getResources();
            textId = R.string.netowork_error;
        } else {
            UiHelper.dismissLoading();
            res = getResources();
            textId = R.string.webservice_error;
        }
        AlertDialog(res.getString(textId), this, requestCode);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        if (response != null) {
            try {
                if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode277) {
                    // Only a status of exactly "true" counts as saved. For any other status
                    // nothing is stored or opened, and the screen simply stays in place.
                    if (((MessageResponse2) response).getStatus().equals("true")) {
                        // Caches the experience locally using the same rule as the request: "0"
                        // for no experience, otherwise the years range.
                        this.sessionManager.setExperience(this.tutorType.equals("2") ? "0" : this.years);

                        if (this.sessionManager.isEditAbout()) {
                            AppUtils.showToast(this, getResources().getString(R.string.data_saved));
                            finish();
                        } else {
                            AppUtils.showToast(this, getResources().getString(R.string.data_saved));
                            // In first-time setup, the next step is opened with its address edit
                            // flag cleared.
                            this.sessionManager.setEditAddress(false);
                            AppUtils.openActivity(this, StepResidenceDetailsActivity.class);
                        }
                    }
                } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode290) {
                    final TransportResponse occupationResponse = (TransportResponse) response;
                    // Builds the display names in server order, so a spinner position maps
                    // straight back to getRoutes().get(position).
                    ArrayList<String> routeList = new ArrayList<>();
                    for (int i = 0; i < occupationResponse.getRoutes().size(); i++) {
                        routeList.add(occupationResponse.getRoutes().get(i).name);
                    }
                    this.occpationAdapter = new AreaSpinnerAdapter(this, routeList);
                    this.occupationSpinner.setAdapter(this.occpationAdapter);
                    // Preselects the route whose id matches the saved occupation. If several ids
                    // match, the last one wins, and if none match, the default selection is left
                    // in place.
                    for (int ii = 0; ii < occupationResponse.getRoutes().size(); ii++) {
                        if (occupationResponse.getRoutes().get(ii).getRouteId().equalsIgnoreCase(this.occupationIdFromServer)) {
                            this.occupationSpinner.setSelection(ii);
                        }
                    }
                    this.occupationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            // The occupation id is read from the same response list the adapter
                            // was built from, so the positions line up.
                            StepAboutActivity.this.occupationId = occupationResponse.getRoutes().get(position).getRouteId();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                    // The transport adapter holds the option objects themselves. The preselect
                    // loop casts them back to TransportOption to compare ids.
                    final ArrayList transportList = new ArrayList<>(occupationResponse.getTransportOptions());
                    this.transportationAdapter = new SpinnerItemAdapter(this, transportList);
                    this.transportationAdapter.setDropDownViewResource(R.layout.spinner_center_layout);
                    this.transportSpinner.setAdapter(this.transportationAdapter);
                    for (int ii2 = 0; ii2 < occupationResponse.getTransportOptions().size(); ii2++) {
                        if (((TransportResponse.TransportOption) transportList.get(ii2)).getOptionId().equalsIgnoreCase(this.transportationIdFromServer)) {
                            this.transportSpinner.setSelection(ii2);
                        }
                    }
                    this.transportSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long arg3) {
                            StepAboutActivity.this.transporationId = occupationResponse.getTransportOptions().get(position).getOptionId();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode295) {
                    TutorProfile tutorProfileResponse = (TutorProfile) response;
                    // Profile reply. The saved ids must be stored before fetchOccupations is
                    // called, because the list reply reads them to preselect entries.
                    this.aboutUs.setText(tutorProfileResponse.getAbout());
                    this.occupationIdFromServer = tutorProfileResponse.getOccupation();
                    this.transportationIdFromServer = tutorProfileResponse.getTransportation();
                    this.tutorType = tutorProfileResponse.getIsTutor();
                    fetchOccupations();

                    // Restores the toggle. setChecked also runs onCheckedChanged when the state
                    // actually changes, and that callback sets tutorType and years again.
                    if (tutorProfileResponse.getIsTutor().equalsIgnoreCase("2")) {
                        this.expLayout.setVisibility(View.GONE);
                        this.yearsspinner.setVisibility(View.GONE);
                        this.tutoringToggle.setChecked(true);
                    } else if (tutorProfileResponse.getIsTutor().equalsIgnoreCase("1")) {
                        this.yearsspinner.setVisibility(View.VISIBLE);
                        this.expLayout.setVisibility(View.VISIBLE);
                        // The saved value is then matched against short forms such as "3 - 5". Any
                        // unrecognized value falls through to position 3, which is "11 - 19
                        // Years".
                        this.yearsspinner.setSelection(this.yearsadapter.getPosition(tutorProfileResponse.getExpYear()));
                        if (tutorProfileResponse.getExpYear().equalsIgnoreCase("1 - 2")) {
                            this.yearsspinner.setSelection(0);
                        } else if (tutorProfileResponse.getExpYear().equalsIgnoreCase("3 - 5")) {
                            this.yearsspinner.setSelection(1);
                        } else if (tutorProfileResponse.getExpYear().equalsIgnoreCase("6 - 10")) {
                            this.yearsspinner.setSelection(2);
                        } else if (tutorProfileResponse.getExpYear().equalsIgnoreCase("20+")) {
                            this.yearsspinner.setSelection(4);
                        } else {
                            this.yearsspinner.setSelection(3);
                        }
                        this.tutoringToggle.setChecked(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError outOfMemoryError) {
                ErrorLogger.logError(toString(), outOfMemoryError);
            }
        }
        // Runs even for a null response, so the loader shown before the request always closes.
        UiHelper.dismissLoading();
    }

    @Override
    public void onMapResponse(Map response, int requestCode) {
    }

    /**
     * Loads the occupation list, which also carries the transport options, under requestCode290.
     * onResponse fills both spinners and preselects the ids taken from the profile, if any.
     */
    public void fetchOccupations() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.CityInfo.typeKey, "Occupation");
            Log.e("getOccupationParams", params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest<TransportResponse> mGsonRequestVolley = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.CityInfo.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode290, TransportResponse.class);
                mGsonRequestVolley.setShouldCache(false);
                mGsonRequestVolley.setParams(params);
                mGsonRequestVolley.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(mGsonRequestVolley);
                return;
            }
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError outOfMemoryError) {
            ErrorLogger.logError(toString(), outOfMemoryError);
        }
    }

    /**
     * Sends every field of this step in one POST under requestCode277. occupationId and
     * transporationId are still empty if their spinners never reported a selection.
     */
    public void saveStepData() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.AboutUpdate.typeKey, "Step2");
            params.put(ApiConstants.Endpoints.AboutUpdate.aboutKey, this.aboutString);
            // Without tutoring experience, "0" replaces the years range. For example, tutorType
            // "2" with years "3 - 5" sends "0".
            params.put(ApiConstants.Endpoints.AboutUpdate.expYearKey, this.tutorType.equals("2") ? "0" : this.years);
            params.put(ApiConstants.Endpoints.AboutUpdate.isTutorKey, this.tutorType);
            params.put(ApiConstants.Endpoints.AboutUpdate.occupationKey, this.occupationId);
            params.put(ApiConstants.Endpoints.AboutUpdate.transportationKey, this.transporationId);
            params.put(ApiConstants.Endpoints.AboutUpdate.tutorIdKey, this.sessionManager.getUserId());
            Log.e("setupParams", params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest<MessageResponse2> mGsonRequestVolley = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.AboutUpdate.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode277, MessageResponse2.class);
                mGsonRequestVolley.setShouldCache(false);
                mGsonRequestVolley.setParams(params);
                mGsonRequestVolley.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(mGsonRequestVolley);
                return;
            }
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError outOfMemoryError) {
            ErrorLogger.logError(toString(), outOfMemoryError);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        int id = compoundButton.getId();
        if (id == R.id.tutoring_toggle_switch) {
            // Checked means no tutoring experience ("2"): the years selection is hidden
            if (checked) {
                this.expLayout.setVisibility(View.GONE);
                this.yearsspinner.setVisibility(View.GONE);
                this.tutoringToggle.setChecked(true);
                this.tutorType = "2";
            } else {
                // Turning experience back on takes years from the years spinner's current
                // selection.
                this.years = this.yearOptions[this.yearsspinner.getSelectedItemPosition()].replace("Years", "").trim();
                this.tutorType = "1";
                this.tutoringToggle.setChecked(false);
                this.yearsspinner.setVisibility(View.VISIBLE);
                this.expLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the continue image is registered with this listener.
        if (v.getId() == R.id.imgcontinue) {
            validate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_step2);
            // Preferences must exist before init and the fetches, since isEditAbout and getUserId
            // are read from them.
            this.sessionManager = new AppPreferences(this);
            this.moeHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            AppUtils.setupToolbarWithBack(getResources().getString(R.string.profile_setup), this);
            init();
            hideSoftKeyBoard();
            // Edit mode loads the saved profile first, and the lists follow from its reply. A new
            // setup goes straight to the lists, so their saved-id defaults stay "0".
            if (this.sessionManager.isEditAbout()) {
                AppUtils.setSaveButtonBackground(this.continueImage, this);
                fetchProfile();
            } else {
                fetchOccupations();
            }
        } catch (Resources.NotFoundException e) {
            // Failures during setup are logged, and the activity stays open with whatever was
            // built so far.
            ErrorLogger.logError(toString(), e);
        } catch (OutOfMemoryError outOfMemoryError) {
            ErrorLogger.logError(toString(), outOfMemoryError);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        this.years = this.yearOptions[position];
        this.years = this.years.replace("Years", "").trim();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Forwards the new intent to the push helper. Any exception it throws is printed and
            // ignored.
            this.moeHelper.onNewIntent(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the system back button.
        if (item.getItemId() == android.R.id.home) {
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
            // Forwards the restored state to the push helper, and any failure there is printed and
            // ignored.
            this.moeHelper.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Notifies the push helper on every resume, and any failure there is printed and
            // ignored.
            this.moeHelper.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Lets the push helper save its own state after the platform state is saved, and any
            // failure there is printed and ignored.
            this.moeHelper.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
