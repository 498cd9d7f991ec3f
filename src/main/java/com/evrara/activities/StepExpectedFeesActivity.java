/*
 * Lets the tutor choose an expected fee range as one profile-setup step, and opens the
 * qualification step once the server accepts it. onCreate requests the fee information rows, and
 * through initViews it requests the minimum options. Picking a minimum clears selectedMaxHours and
 * requests a matching maximum list, so the two selection fields follow the latest picks and
 * replies. Each request shows the shared loading indicator, and either reply handler dismisses it.
 * On an error, a retry dialog reissues the request that matches the failed request code. The
 * continue button runs validateAndSubmit, which posts the pair only when both ids are non-empty.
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
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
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

/**
 * Profile-setup step that fetches the minimum fee options, then the maximum options for the chosen
 * minimum, and posts both. All network replies come back through onResponse and onErrorResponse and are
 * told apart by request code.
 */
public class StepExpectedFeesActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {
    private Spinner maxFeesSpinner, minFeesSpinner;
    private AppPreferences session;
    private MoEHelper moEHelper;
    private ImageView continueImage;
    /**
     * Group id of the chosen minimum. It is empty until the minimum spinner reports a selection,
     * and it is sent both to fetchMaxHours and in the submit request.
     */
    private String selectedMinHours = "";
    /**
     * Empty until a maximum is picked. A new minimum clears it, and a new maximum list sets it
     * to the item the spinner shows.
     */
    private String selectedMaxHours = "";
    /**
     * Copy of the groups from the latest minimum reply, handed to minHoursAdapter. It is replaced
     * as a whole on each reply.
     */
    private ArrayList<GroupList.Group> minHours;
    private MinFeesAdapter minHoursAdapter;
    private LeftSpinnerAdapter maxHoursAdapter;
    /**
     * Rebuilt as a new list on every maximum reply, so choices that belonged to an earlier minimum
     * do not remain in the spinner.
     */
    private ArrayList<ChoiceList.Choice> maxHours;
    private TextView checkFeeView;
    private ListView infoList;
    private RewardManualAdapter2 feeAdapter;
    /**
     * Fee information rows from the code-313 reply, shown in infoList through feeAdapter.
     */
    private ArrayList<Lesson.LessonStep> feeItems;

    /**
     * The request code chooses what Retry sends again: code 300 resubmits, 293 refetches maxima,
     * 294 refetches minima and 313 refetches fee information. Any other code only closes the
     * dialog.
     */
    private void showAlert(String msg, final StepExpectedFeesActivity activity, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(msg)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode300) {
                            submitFeeSetup();
                        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode293) {
                            // Reads the selectedMinHours field when Retry is tapped, so the
                            // minimum that is current at that moment is the one requested again.
                            fetchMaxHours(selectedMinHours);
                        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode294) {
                            fetchMinHours();
                        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode313) {
                            fetchFeeData();
                        }
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * method to initialize views
     */
    private void initViews() {
        try {
            continueImage = (ImageView) findViewById(R.id.imgcontinue);
            infoList = (ListView) findViewById(R.id.info_list);
            checkFeeView = (TextView) findViewById(R.id.check_fee);
            maxFeesSpinner = (Spinner) findViewById(R.id.max_fees);
            minFeesSpinner = (Spinner) findViewById(R.id.min_fees);
            setClickListeners();
            // Called after the views and listeners are set up. Because of the surrounding catch,
            // any failure in this setup is only printed, and the spinners stay empty.
            fetchMinHours();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * method to set click listeners
     */
    private void setClickListeners() {
        continueImage.setOnClickListener(this);
        checkFeeView.setOnClickListener(this);
    }

    /**
     * Checks that both fee limits are selected before submitting them
     */

    private void validateAndSubmit() {
        try {
            // The minimum is checked first, so with nothing chosen the user sees the minimum
            // message. With a minimum chosen but an empty maximum, the maximum message appears and
            // nothing is sent.
            if (selectedMinHours.length() > 0) {
                if (selectedMaxHours.length() > 0) {
                    submitFeeSetup();
                } else {
                    Toast.makeText(this, "Please select the maximum tutoring fees", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Please select the minimum tutoring fees", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the rows listed in infoList. The reply is parsed as Lesson and handled under request
     * code 313.
     */
    private void fetchFeeData() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put(ApiConstants.Endpoints.InfoDetails.typeKey, "Fee_data");
            Log.e("callOperator", params.toString());
            // When offline, nothing is queued and the loading indicator is never shown; only
            // UiHelper's alert appears, so no reply is awaited.
            if (NetworkUtils.isOnline(this)) {
                // POST request with code 313. Replies and errors are delivered to this
                // activity's onResponse and onErrorResponse.
                GsonRequest getcityRequest = new GsonRequest<Lesson>(Request.Method.POST, ApiConstants.Endpoints.InfoDetails.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode313, Lesson.class);
                // Bypasses Volley's response cache, so every call reaches the server and picks up
                // changed options.
                getcityRequest.setShouldCache(false);
                getcityRequest.setParams(params);
                // With a backoff multiplier of 1, Volley's DefaultRetryPolicy doubles the timeout
                // on each retry. The four attempts wait 30000, 60000, 120000 and 240000 ms before
                // onErrorResponse receives a TimeoutError.
                getcityRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, (float) 1));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(getcityRequest);
            } else {
                String info = this.getResources().getString(R.string.no_internet_available);
                UiHelper.showAlert(info, this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    /**
     * Fetches the minimum fee options
     */
    public void fetchMinHours() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put(ApiConstants.Endpoints.InfoDetails.typeKey, "MinHours");
            Log.e("getcityParams", params.toString());
            if (NetworkUtils.isOnline(this)) {
                // The reply is parsed as GroupList and routed under request code 294 to fill the
                // minimum spinner.
                GsonRequest getcityRequest = new GsonRequest<GroupList>(Request.Method.POST, ApiConstants.Endpoints.InfoDetails.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode294, GroupList.class);
                getcityRequest.setShouldCache(false);
                getcityRequest.setParams(params);
                getcityRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, (float) 1));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(getcityRequest);
            } else {
                String info = this.getResources().getString(R.string.no_internet_available);
                UiHelper.showAlert(info, this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        String info;
        // The order of these tests matters: Volley's NoConnectionError is a subclass of
        // NetworkError, so it must be tested first to get its own message. Any error not matched
        // here gets the generic web-service text.
        if (error instanceof TimeoutError) {
            UiHelper.dismissLoading();
            info = this.getResources().getString(R.string.timeout_error);
        } else if (error instanceof NoConnectionError) {
            UiHelper.dismissLoading();
            info = this.getResources().getString(R.string.no_connection);
        } else if (error instanceof AuthFailureError) {
            UiHelper.dismissLoading();
            info = this.getResources().getString(R.string.auth_failure);
        } else if (error instanceof ServerError) {
            UiHelper.dismissLoading();
            info = this.getResources().getString(R.string.server_eror);
        } else if (error instanceof NetworkError) {
            UiHelper.dismissLoading();
            info = this.getResources().getString(R.string.netowork_error);
        } else {
            UiHelper.dismissLoading();
            info = this.getResources().getString(R.string.webservice_error);
        }
        // Passes the failed request's code so the dialog's Retry button can resend the same kind
        // of request.
        showAlert(info, this, requestCode);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Dismissed before any branching, so the indicator closes even when the reply is null or a
        // cast below fails.
        UiHelper.dismissLoading();
        try {
            // Each branch casts the reply to the model class its request was built with. A
            // mismatch throws ClassCastException, which the outer catch prints.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode300) {
                if (response != null) {
                    MessageResponse2 messageResponse = (MessageResponse2) response;
                    // Only the status "true", in any letter case, moves on: the qualification-edit
                    // flag is cleared and the next step opens. Any other status leaves the screen
                    // unchanged with no message, and a null status throws and is caught below.
                    if (messageResponse.getStatus().equalsIgnoreCase("true")) {
                        AppUtils.showToast(this, this.getResources().getString(R.string.data_saved));
                        session.setEditQualification(false);
                        AppUtils.openActivity(this, StepQualificationActivity.class);
                    }
                }
            } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode293) {
                final ChoiceList choiceList = (ChoiceList) response;
                maxHours = new ArrayList<ChoiceList.Choice>();
                for (int i = 0; i < choiceList.getChoices().size(); i++) {
                    ChoiceList.Choice timing = choiceList.getChoices().get(i);
                    maxHours.add(timing);
                }
                // A new adapter per reply replaces whatever list the maximum spinner showed
                // before.
                maxHoursAdapter = new LeftSpinnerAdapter(this, maxHours);
                maxFeesSpinner.setAdapter(maxHoursAdapter);
                int maxPosition = maxFeesSpinner.getSelectedItemPosition();
                // For an empty list, getSelectedItemPosition returns AdapterView.INVALID_POSITION
                // (-1), so the range check leaves the maximum empty. With three choices and
                // position 0, it takes the first choice's id.
                selectedMaxHours = maxPosition >= 0 && maxPosition < choiceList.getChoices().size() ? choiceList.getChoices().get(maxPosition).getChoiceId() : "";
                maxFeesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        maxFeesSpinner.setSelection(position);
                        // The id is read from choiceList, which holds the same choices in the same
                        // order as the adapter, so the spinner position indexes it directly.
                        selectedMaxHours = choiceList.getChoices().get(position).getChoiceId();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode294) {
                final GroupList groupList = (GroupList) response;
                minHours = new ArrayList<GroupList.Group>();
                for (int i = 0; i < groupList.getGroups().size(); i++) {
                    GroupList.Group timing = groupList.getGroups().get(i);
                    minHours.add(timing);
                }
                // Built from the copied groups in reply order, which keeps adapter positions in
                // line with groupList positions used in the listener.
                minHoursAdapter = new MinFeesAdapter(this, minHours);
                minFeesSpinner.setAdapter(minHoursAdapter);
                minFeesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        minFeesSpinner.setSelection(position);
                        selectedMinHours = groupList.getGroups().get(position).getGroupId();
                        // Clearing the maximum before fetching means a continue tap while the new
                        // list loads is rejected by validateAndSubmit, rather than sending a
                        // maximum that came with the previous minimum.
                        selectedMaxHours = "";
                        // Each selection event starts a new maximum request, whose reply rebuilds
                        // the maximum spinner under code 293.
                        fetchMaxHours(selectedMinHours);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode313) {
                if (response != null) {
                    // Has its own catch, so a failure while building the fee list is printed
                    // without reaching the outer handlers.
                    try {
                        Lesson lessonsList = (Lesson) response;
                        feeItems = new ArrayList<>();
                        for (int i=0;i<lessonsList.getContent().size();i++) {
                            Lesson.LessonStep lesson = lessonsList.getContent().get(i);
                            feeItems.add(lesson);
                        }
                        feeAdapter = new RewardManualAdapter2(this, feeItems);
                        infoList.setAdapter(feeAdapter);
                        // Called after setAdapter, so the height helper works from the newly
                        // attached rows.
                        ListViewHeightUtils.setListViewHeight(infoList);
                        feeAdapter.notifyDataSetChanged();
                        infoList.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Stops parent views from intercepting this gesture, so an
                                // enclosing scroll container does not take over scrolling inside
                                // the list. Returning false lets the list still handle the touch
                                // itself.
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                return false;
                            }
                        });
                        UiHelper.dismissLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // Out-of-memory errors are logged through ErrorLogger, not printed, unlike the
            // exceptions above.
            ErrorLogger.logError(this.toString(), e);
        }
    }

    /**
     * Fetches the maximum fee options for the selected minimum fee
     */
    public void fetchMaxHours(String selectedMinHours) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put(ApiConstants.Endpoints.InfoDetails.typeKey, "MaxHours");
            // The parameter shadows the field of the same name. The chosen group id is sent under
            // hourminKey together with the type "MaxHours".
            params.put(ApiConstants.Endpoints.InfoDetails.hourminKey, selectedMinHours);
            Log.e("getcityParams", params.toString());
            if (NetworkUtils.isOnline(this)) {
                GsonRequest getcityRequest = new GsonRequest<ChoiceList>(Request.Method.POST, ApiConstants.Endpoints.InfoDetails.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode293, ChoiceList.class);
                getcityRequest.setShouldCache(false);
                getcityRequest.setParams(params);
                getcityRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, (float) 1));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(getcityRequest);
            } else {
                String info = this.getResources().getString(R.string.no_internet_available);
                UiHelper.showAlert(info, this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    /**
     * Required by the listener interface this activity implements; left empty here.
     */
    @Override
    public void onMapResponse(Map params, int requestCode) {
    }

    /**
     * Submits the selected fee range
     */
    public void submitFeeSetup() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            // The body marks the request as "Step7" and carries the current maximum, the minimum
            // and the user id from AppPreferences. Retry calls this method directly, so it resends
            // whatever the fields hold at that time, without validateAndSubmit's checks.
            params.put(ApiConstants.Endpoints.HoursUpdate.typeKey, "Step7");
            params.put(ApiConstants.Endpoints.HoursUpdate.hourMaxKey, selectedMaxHours);
            params.put(ApiConstants.Endpoints.HoursUpdate.hourMinKey, selectedMinHours);
            params.put(ApiConstants.Endpoints.HoursUpdate.tutorIdKey, session.getUserId());
            Log.e("setupParams", params.toString());
            if (NetworkUtils.isOnline(this)) {
                // Posted to the HoursUpdate endpoint; the MessageResponse2 reply comes back under
                // request code 300.
                GsonRequest getcityRequest = new GsonRequest<MessageResponse2>(Request.Method.POST, ApiConstants.Endpoints.HoursUpdate.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode300, MessageResponse2.class);
                getcityRequest.setShouldCache(false);
                getcityRequest.setParams(params);
                getcityRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, (float) 1));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(getcityRequest);
            } else {
                String info = this.getResources().getString(R.string.no_internet_available);
                UiHelper.showAlert(info, this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    public void onClick(View v) {
        // The fee link opens FeeStructureActivity, while continue goes through validation rather
        // than straight to submitFeeSetup.
        switch (v.getId()) {
            case R.id.check_fee:
                AppUtils.openActivity(this, FeeStructureActivity.class);
                break;
            case R.id.imgcontinue:
                validateAndSubmit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_step_expected_fees);
            // Must be created before any submit, because submitFeeSetup reads the user id from it.
            session = new AppPreferences(this);
            moEHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            AppUtils.showAlert(getResources().getString(R.string.profile_setup), this);
            // Issued before initViews, so two requests, this one and the minimum fetch, start
            // during creation, each with its own reply code.
            fetchFeeData();
            initViews();
        } catch (Exception e) {
            // Exceptions thrown during setup are logged through ErrorLogger instead of ending the
            // activity, which can leave the screen partly built.
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        try {
            // Like the lifecycle overrides below, this forwards to the MoEHelper created in
            // onCreate, and any failure inside the helper is only printed.
            moEHelper.onNewIntent(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The action-bar home arrow behaves exactly like the back button.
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
    protected void onRestoreInstanceState(final Bundle inState) {
        super.onRestoreInstanceState(inState);
        try {
            moEHelper.onRestoreInstanceState(inState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            moEHelper.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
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
        try {
            moEHelper.onStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            moEHelper.onStop(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
