/*
 * Runs the tutor's fee-range step. On start it requests a list of fee notes and the tutor's saved
 * step data, then chains further requests to fill two spinners. Every request goes through Volley
 * with this activity as both listener and error listener, and replies are dispatched by request
 * code. The saved profile supplies the ids to preselect. The minimum-hours list then selects the
 * saved minimum and asks for the maximum list that matches it. minFee and maxFee hold the user's
 * picks and are what the save request sends.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.adapters.LeftSpinnerAdapter;
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.adapters.MinFeesAdapter;
import com.evrara.adapters.RewardManualAdapter2;
import com.evrara.model.ChoiceList;
import com.evrara.model.GroupList;
import com.evrara.model.Lesson;
import com.evrara.model.MessageResponse2;
import com.evrara.model.TutorProfile;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for the tutor's expected fee range, collecting a minimum and a maximum. The response for
 * every request is routed back to onResponse(Object, int) and told apart by its request code.
 */
public class EditStepExpectedFeesActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener,Response.Listener {

    private ImageView continueImage;
    ListView listView;
    /**
     * Rebuilt from scratch on each fee-notes reply (code 313), so a retried fetch replaces the old
     * rows instead of appending to them.
     */
    ArrayList<Lesson.LessonStep> feeInfoList;
    RewardManualAdapter2 infoAdapter;
    private Spinner maxFeesSpinner,minFeesSpinner;
    LeftSpinnerAdapter maxFeesAdapter;
    MinFeesAdapter minFeesAdapter;
    private AppPreferences session;
    private TextView checkFeeView;
    /**
     * The user's picks, taken from spinner selections. Both start empty, and validateAndContinue
     * refuses to save while either is still empty.
     */
    private String minFee = "",maxFee = "";
    /**
     * Ids saved on the tutor's profile, filled by the code 297 reply and used only to preselect
     * spinner entries. They stay empty until that reply arrives.
     */
    String minHoursValue="",maxFeeValue="";
    /**
     * Retry handler for the error dialog. It maps the failed request code back to the call that
     * made it and reissues that call. A code not listed here only closes the dialog. Retrying code
     * 300 resends whatever minFee and maxFee hold at that moment, without running
     * validateAndContinue again.
     */
    private void onDialogButton(int requestCode, DialogInterface dialog, int which) {
        if (requestCode == RequestCodes.requestCode300) {
            saveFees();
        } else if(requestCode == RequestCodes.requestCode293)
        {
            // Code 293 is the max-fee list. It is fetched again from the minimum-hours id, the
            // user's pick if there is one, else the saved minimum.
            fetchMaxHours(minFee.length() > 0 ? minFee : minHoursValue);
        }
        else if(requestCode == RequestCodes.requestCode294)
        {
            fetchMinHours();
        }
        else if(requestCode == RequestCodes.requestCode297)
        {
            fetchStep7Data();
        }
        else if(requestCode == RequestCodes.requestCode313)
        {
            fetchFeeData();
        }
        dialog.dismiss();
    }

    /**
     * Builds a cancelable dialog with a single Retry button. The requestCode is captured so the
     * button knows which request to repeat. Cancelling the dialog closes it without retrying
     * anything.
     */
    private void showAlert(String errorMsg, final Activity context, final int requestCode) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,
                AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(errorMsg)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                onDialogButton(requestCode, dialog, whichButton);

                            }
                        }
                );
        dialogBuilder.show();
    }

    /**
     * Finds the views, wires the clicks and fires the two starting requests. It must run after
     * setContentView and after session is set, because fetchStep7Data reads session.getUserId().
     * The two replies feed separate views, the fee-notes list and the spinner chain, so their
     * arrival order does not matter.
     */
    private void initViews() {
        try {
            continueImage = (ImageView)findViewById(R.id.imgcontinue);
            checkFeeView = (TextView)findViewById(R.id.check_fee);
            maxFeesSpinner = (Spinner)findViewById(R.id.max_fees);
            minFeesSpinner = (Spinner)findViewById(R.id.min_fees);
            listView = (ListView)findViewById(R.id.info_list);
            AppUtils.setSaveButtonBackground(continueImage,this);
            setListeners();
            fetchFeeData();
            // Starts the chain that fills the spinners: profile (297), then minimum list (294),
            // then maximum list (293).
            fetchStep7Data();
        }
        catch(Exception e)
        {
            ErrorLogger.logError(this.toString(), e);
        }
        catch (OutOfMemoryError e)
        {
            ErrorLogger.logError(toString(),e);
        }
    }

    private void setListeners() {
        continueImage.setOnClickListener(this);
        checkFeeView.setOnClickListener(this);
    }

    /**
     * The minimum is checked first, so with both empty only the minimum message appears. Any
     * non-empty pair goes straight to saveFees.
     */
    private void validateAndContinue() {

        String errorMsg = "";
        if(minFee.length() <= 0)
        {
            errorMsg = "Please select the minimum tutoring fees";
            Toast.makeText(this,errorMsg, Toast.LENGTH_LONG).show();
            return;
        }
        else if(maxFee.length() <= 0)
        {
            errorMsg = "Please select the maximum tutoring fees";
            Toast.makeText(this,errorMsg, Toast.LENGTH_LONG).show();
            return;
        }
        saveFees();
    }

    /**
     * POSTs type "Fee_data" to the info endpoint and parses the reply as a Lesson under code 313.
     * With no network it shows an alert and sends nothing, and the retry dialog is not offered in
     * that case.
     */
    private void fetchFeeData() {
        try {
            Map<String, String> fees_params = new HashMap<>();
            fees_params.put(ApiConstants.Endpoints.InfoDetails.typeKey, "Fee_data");
            Log.e("callOperator", fees_params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                // The request allows 3 retries with a
                // 30 s timeout and a 1.0 backoff multiplier, so each retry waits the same 30 s.
                GsonRequest operatorRequest = new GsonRequest<Lesson>(
                        Request.Method.POST,
                        ApiConstants.Endpoints.InfoDetails.url, this,
                        this, RequestCodes.requestCode313,
                        Lesson.class);
                operatorRequest.setShouldCache(false);
                operatorRequest.setParams(fees_params);
                operatorRequest
                        .setRetryPolicy(new DefaultRetryPolicy(
                                30000,
                                3,
                                1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this)
                        .addToRequestQueue(operatorRequest);

            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available),this);
            }


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }

    }
    /**
     * POSTs type "Step7" with the tutor's id to the tutor-board endpoint and parses the reply as a
     * TutorProfile under code 297. That reply seeds the saved min and max ids.
     */
    public void fetchStep7Data()
    {
        try {
            Map<String, String> tuteeinfo_params = new HashMap<>();
            tuteeinfo_params.put(ApiConstants.Endpoints.TutorBoard.typeKey, "Step7");
            tuteeinfo_params.put(ApiConstants.Endpoints.TutorBoard.tutorIdKey, session.getUserId());
            Log.e("getstep7params", tuteeinfo_params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest operatorRequest = new GsonRequest<TutorProfile>(
                        Request.Method.POST,
                        ApiConstants.Endpoints.TutorBoard.url, this,
                        this, RequestCodes.requestCode297,
                        TutorProfile.class);
                operatorRequest.setShouldCache(false);
                operatorRequest.setParams(tuteeinfo_params);
                operatorRequest
                        .setRetryPolicy(new DefaultRetryPolicy(
                                30000,
                                3,
                                1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this)
                        .addToRequestQueue(operatorRequest);

            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available),this);
            }


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }

    }
    /**
     * Turns a Volley failure into a message and a retry dialog for the same request code.
     * NoConnectionError is tested before NetworkError because in Volley it is a subclass of
     * NetworkError, so reordering the checks would show the generic network message instead. While
     * the activity is finishing, only the loading indicator is cleared and no dialog is built.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Every branch below assigns a string id, so the 0 is never passed to getString.
        int errorString = 0;
        if (!isFinishing()) {
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                errorString = R.string.timeout_error;
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                errorString = R.string.no_connection;

            } else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                errorString = R.string.auth_failure;
            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                errorString = R.string.server_eror;
            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                errorString = R.string.netowork_error;
            } else {
                UiHelper.dismissLoading();
                errorString = R.string.webservice_error;
            }

            showAlert(getResources().getString(errorString), this, requestCode);
        } else {
            UiHelper.dismissLoading();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    // Keeps the parent view from taking over touches so the list can scroll.
    private static boolean preventParentIntercept(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * Single entry point for all successful replies. The loading indicator is cleared first, then
     * the code picks the branch and casts the response to the type its request asked for.
     * Exceptions thrown inside any branch are only printed, so a bad reply leaves the screen as it
     * was.
     */
    @Override
    public void onResponse(Object response, int requestCode) {
        UiHelper.dismissLoading();
        try {
             if(requestCode == RequestCodes.requestCode300)
            {
                if(response != null)
                {
                    MessageResponse2 mesResponse = (MessageResponse2)response;
                    // The status is compared to "true" ignoring case. Any other status does
                    // nothing, so the screen stays open with no message.
                    if(mesResponse.getStatus().equalsIgnoreCase("true"))
                    {
                        AppUtils.showToast(this,getResources().getString(R.string.data_saved));
                        finish();
                    }
                }
            }
            else if(requestCode == RequestCodes.requestCode293)
            {
                // Code 293 rebuilds the maximum spinner from a fresh list each time, replacing the
                // previous adapter. The loop selects the entry whose id exactly equals the saved
                // maximum id. For example, if the saved id sits at index 2, setSelection(2) is
                // called.
                final ChoiceList choiceList = (ChoiceList) response;
                ArrayList<ChoiceList.Choice> maxFeesList = new ArrayList<>(choiceList.getChoices());
                maxFeesAdapter = new LeftSpinnerAdapter(this,
                        maxFeesList);
                maxFeesSpinner.setAdapter(maxFeesAdapter);
                for (int j = 0; j < maxFeesList.size(); j++) {
                    if (maxFeesList.get(j).getChoiceId().equals(maxFeeValue)) {
                        maxFeesSpinner.setSelection(j);
                        maxFeeValue = choiceList.getChoices().get(j).getChoiceId();
                    }
                }
                // A new listener replaces the old one on each reply, so a pick always reads from
                // the list that is currently shown.
                maxFeesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        maxFeesSpinner.setSelection(position);
                        // The pick is stored by choice id, not by position, so the save request
                        // sends the id of the chosen entry.
                        maxFee = choiceList.getChoices().get(position).getChoiceId();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {

                    }

                });

            }
            else if(requestCode == RequestCodes.requestCode294)
            {
                // Code 294 builds the minimum spinner and preselects the saved minimum. When an
                // entry matches, it also requests the maximum list for that minimum, so the two
                // spinners start out consistent.
                final GroupList minHoursList = (GroupList)response;
                ArrayList<GroupList.Group> minFeesList = new ArrayList<>(minHoursList.getGroups());
                minFeesAdapter = new MinFeesAdapter(this,
                        minFeesList);
                minFeesSpinner.setAdapter(minFeesAdapter);
                for (int j = 0; j < minFeesList.size(); j++) {
                    // This match ignores case, while the match in the maximum list is exact.
                    if (minFeesList.get(j).getGroupId().equalsIgnoreCase(this.minHoursValue)) {
                        minFeesSpinner.setSelection(j);
                        minHoursValue = minHoursList.getGroups().get(j).getGroupId();
                        fetchMaxHours(minHoursValue);
                    }
                }
                // Each pick stores the group id in minFee and refetches the maximum list for it.
                // This keeps the maximum choices tied to the chosen minimum.
                minFeesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        minFeesSpinner.setSelection(position);
                        minFee = minHoursList.getGroups().get(position).getGroupId();
                        fetchMaxHours(minFee);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {

                    }

                });
            }
            else if(requestCode == RequestCodes.requestCode297) {
                // The saved ids must be stored before fetchMinHours runs, because both spinner
                // replies compare against them. A null reply stops the chain, and the spinners are
                // then left empty.
                if (response != null) {
                    TutorProfile tutorProfile = (TutorProfile)response;
                    maxFeeValue = tutorProfile.getHourMax();
                    minHoursValue = tutorProfile.getHourMin();
                    fetchMinHours();
                }
            }
            else if(requestCode == RequestCodes.requestCode313)
            {
                // A null reply leaves the list as it was.
                if (response == null)
                    return;
                try {
                    Lesson lesson = (Lesson) response;
                    feeInfoList = new ArrayList<>();
                    for(int i = 0; i < lesson.getContent().size(); i++)
                    {
                        Lesson.LessonStep value = lesson.getContent().get(i);
                        feeInfoList.add(value);
                    }
                    infoAdapter = new RewardManualAdapter2(this, feeInfoList);
                    listView.setAdapter(infoAdapter);
                    // Called after setAdapter so the helper works with the new rows.
                    ListViewHeightUtils.setListViewHeight(this.listView);
                    infoAdapter.notifyDataSetChanged();
                    // The touch listener returns false, so the list still handles the scroll
                    // itself after the parent is told not to intercept.
                    listView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(final View view, final android.view.MotionEvent event) {
                            return preventParentIntercept(view, event);
                        }
                    });
                    UiHelper.dismissLoading();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }

    }

    /**
     * Map-style replies are ignored on this screen.
     */
    @Override
    public void onMapResponse(Map map, int requestCode) {

    }
    /**
     * The argument is a minimum-hours id. It is sent under the hour-min key, and the code 293
     * reply fills the maximum spinner. The retry path passes minFee, or minHoursValue when nothing
     * has been picked yet.
     */
    public void fetchMaxHours(String MaxHours)
    {
        try {
            Map<String, String> fees_params = new HashMap<>();
            fees_params.put(ApiConstants.Endpoints.InfoDetails.typeKey, "MaxHours");
            fees_params.put(ApiConstants.Endpoints.InfoDetails.hourminKey,MaxHours);
            Log.e("getMaxhoursParams", fees_params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest operatorRequest = new GsonRequest<ChoiceList>(
                        Request.Method.POST,
                        ApiConstants.Endpoints.InfoDetails.url, this,
                        this, RequestCodes.requestCode293,
                        ChoiceList.class);
                operatorRequest.setShouldCache(false);
                operatorRequest.setParams(fees_params);
                operatorRequest
                        .setRetryPolicy(new DefaultRetryPolicy(
                                30000,
                                3,
                                1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this)
                        .addToRequestQueue(operatorRequest);

            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available),this);
            }


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }

    }
    /**
     * The request carries only the type, so the minimum list does not depend on any selection. Its
     * code 294 reply is what triggers the first maximum-list fetch.
     */
    public void fetchMinHours()
    {
        try {
            Map<String, String> fees_params = new HashMap<>();
            fees_params.put(ApiConstants.Endpoints.InfoDetails.typeKey, "MinHours");
            Log.e("getMinHoursParams", fees_params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest operatorRequest = new GsonRequest<GroupList>(
                        Request.Method.POST,
                        ApiConstants.Endpoints.InfoDetails.url, this,
                        this, RequestCodes.requestCode294,
                        GroupList.class);
                operatorRequest.setShouldCache(false);
                operatorRequest.setParams(fees_params);
                operatorRequest
                        .setRetryPolicy(new DefaultRetryPolicy(
                                30000,
                                3,
                                1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this)
                        .addToRequestQueue(operatorRequest);

            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available),this);
            }


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }

    }


    /**
     * Sends the current picks with type "Step7" and the tutor id to the hours-update endpoint
     * under code 300. A "true" status then shows a toast and closes the screen. It is reached from
     * validateAndContinue or from a retry, and the retry path skips validation.
     */
    public void saveFees() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.HoursUpdate.typeKey, "Step7");
            params.put(ApiConstants.Endpoints.HoursUpdate.hourMaxKey, maxFee);
            params.put(ApiConstants.Endpoints.HoursUpdate.hourMinKey, minFee);
            params.put(ApiConstants.Endpoints.HoursUpdate.tutorIdKey, session.getUserId());
            Log.e("setupParams", params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest personalinfoRequest = new GsonRequest<MessageResponse2>(
                        Request.Method.POST,
                        ApiConstants.Endpoints.HoursUpdate.url, this,
                        this, RequestCodes.requestCode300,
                        MessageResponse2.class);
                personalinfoRequest.setShouldCache(false);
                personalinfoRequest.setParams(params);
                personalinfoRequest
                        .setRetryPolicy(new DefaultRetryPolicy(
                                30000,
                                3,
                                1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this)
                        .addToRequestQueue(personalinfoRequest);

            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available),this);
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }

    }


    /**
     * Continue validates and saves. The fee link opens the fee-structure screen on top of this one
     * without finishing it.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.imgcontinue:
                validateAndContinue();
                break;
            case R.id.check_fee:
                AppUtils.openActivity(this, FeeStructureActivity.class);
                break;
        }
    }


    /**
     * The order matters: the layout must exist before initViews looks up views, and session must
     * exist before the first request reads the user id. Any exception in these steps is logged,
     * and the screen may be left partly set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_step_expected_fees);
            session = new AppPreferences(this);
            // The profile-setup notice is shown on every creation, including re-creation after a
            // configuration change.
            AppUtils.showAlert(getResources().getString(R.string.profile_setup),this);
            initViews();
        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        }

    }

    /**
     * The toolbar home button acts like the back button. Other items fall through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
