/*
 * Lets the tutor choose where they prefer to teach as one profile-setup step, then opens the
 * availability step. Checking a radio button in locationGroup switches all three button
 * backgrounds to mark the choice, changes the explanation text and stores a code in
 * selectedLocation. The continue button saves that code to AppPreferences and posts it with the
 * user id. The reply reaches onResponse, and failures reach onErrorResponse; both are keyed by
 * request code, and an error opens a dialog whose Retry button resends the post.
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
import com.evrara.model.MessageResponse2;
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
 * Acts as its own click, radio-check and Volley reply listener, so every callback from these views
 * and requests arrives in the methods below.
 */
public class StepPreferredLocationActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, Response.ErrorListener, Response.Listener {
    private RadioGroup locationGroup;
    private RadioButton ownHouseButton, studentHouseButton, bothButton;
    private ImageView continueImage;

    private MoEHelper moEHelper;
    private AppPreferences session;
    private TextView addressView;

    /**
     * Location code sent to the server: "1", "2" or "3", set by onCheckedChanged. It stays empty
     * until a button is checked, and onContinueClicked refuses to submit while it is empty.
     */
    private String selectedLocation = "";
    /**
     * Filled from the tutor_address intent extra in onCreate. It is null when that extra is
     * absent, since getStringExtra returns null then.
     */
    private String tutorAddress = "";

    private void initViews() {
        locationGroup = (RadioGroup) findViewById(R.id.optional_area_group);
        ownHouseButton = (RadioButton) findViewById(R.id.own_house);
        studentHouseButton = (RadioButton) findViewById(R.id.student_house);
        bothButton = (RadioButton) findViewById(R.id.both);
        continueImage = (ImageView) findViewById(R.id.imgcontinue);
        addressView = ((TextView) findViewById(R.id.address));
        // Shows the no_text string, rendered as HTML, until a button is checked and
        // onCheckedChanged replaces it.
        addressView.setText(Html.fromHtml(getResources().getString(R.string.no_text)));
        // Attached after every view is found, because onCheckedChanged updates all three buttons
        // and addressView.
        setListeners();
    }

    /**
     * Only request code 292 has a retry action; for any other code, the button just closes the
     * dialog.
     */
    private void showAlert(String msg, final StepPreferredLocationActivity activity, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(msg)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode292) {
                            // Resends the post with the current selectedLocation and the user id
                            // from the session.
                            submitLocation();
                        }
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    private void setListeners() {
        continueImage.setOnClickListener(this);
        locationGroup.setOnCheckedChangeListener(this);
    }

    private void onContinueClicked() {
        if (!selectedLocation.equalsIgnoreCase("")) {
            // Saved to AppPreferences before the post, so the stored preference keeps the choice
            // even when the request fails or the device is offline.
            session.setTeachIn(selectedLocation);
            submitLocation();
        } else {
            AppUtils.showToast(this, "Please Select Tutoring Location Preferences");
        }
    }

    private void submitLocation() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            // The body carries the type "Step5", the location code and the user id. It is posted
            // to TeachingAreaUpdate, and the reply comes back under request code 292.
            params.put(ApiConstants.Endpoints.TeachingAreaUpdate.typeKey, "Step5");
            params.put(ApiConstants.Endpoints.TeachingAreaUpdate.teachInKey, selectedLocation);
            params.put(ApiConstants.Endpoints.TeachingAreaUpdate.tutorIdKey, session.getUserId());
            Log.e("getcityParams", params.toString());
            if (NetworkUtils.isOnline(this)) {
                GsonRequest getcityRequest = new GsonRequest<MessageResponse2>(Request.Method.POST, ApiConstants.Endpoints.TeachingAreaUpdate.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode292, MessageResponse2.class);
                getcityRequest.setShouldCache(false);
                getcityRequest.setParams(params);
                // The first timeout is 30000 ms, and a backoff multiplier of 1 doubles it on each
                // of three retries, up to 240000 ms on the last attempt.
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
        // NoConnectionError subclasses Volley's NetworkError, so it must be tested first to get
        // its own message. Unmatched errors get the generic web-service text.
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
        // Hands the failed request code to the dialog so its Retry button can decide whether to
        // resend.
        showAlert(info, this, requestCode);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Dismissed first, so the indicator closes even if the reply is null or the cast fails.
        UiHelper.dismissLoading();
        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode292) {
                if (response != null) {
                    MessageResponse2 messageResponse = (MessageResponse2) response;
                    // Only the status "true", in any letter case, advances: the availability-edit
                    // flag is cleared and StepAvailabilityActivity opens. Any other status shows
                    // nothing and keeps the screen, and a null status throws and is caught below.
                    if (messageResponse.getStatus().equalsIgnoreCase("true")) {
                        AppUtils.showToast(this, this.getResources().getString(R.string.data_saved));
                        session.setEditAvailability(false);
                        AppUtils.openActivity(this, StepAvailabilityActivity.class);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    /**
     * Required by the listener interface; left empty here.
     */
    @Override
    public void onMapResponse(Map params, int requestCode) {
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Checking the student-house button, for example, sets code "2", shows the
        // students_house_selected background and puts the non-selected backgrounds on the other
        // two buttons.
        switch (id) {
            case R.id.both:
                ownHouseButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.own_house_non_selected));
                studentHouseButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.students_house_non_selected));
                bothButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.both_selected));
                addressView.setText(getResources().getString(R.string.both));
                selectedLocation = "3";
                break;
            case R.id.student_house:
                ownHouseButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.own_house_non_selected));
                studentHouseButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.students_house_selected));
                bothButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.both_non_selected));
                addressView.setText(Html.fromHtml(getResources().getString(R.string.student_house)));
                selectedLocation = "2";
                break;
            case R.id.own_house:
                ownHouseButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.own_house_selected));
                studentHouseButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.students_house_non_selected));
                bothButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.both_non_selected));
                addressView.setText(Html.fromHtml(getResources().getString(R.string.own_text)));
                selectedLocation = "1";

                break;
            default:
                // Runs for any id outside the three cases, such as -1 when the group is cleared.
                // It resets all backgrounds and blanks the text, but does not change
                // selectedLocation.
                ownHouseButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.own_house_non_selected));
                studentHouseButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.students_house_non_selected));
                bothButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.both_non_selected));
                addressView.setText("");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the continue button is handled; radio changes arrive through onCheckedChanged
        // instead.
        switch (v.getId()) {
            case R.id.imgcontinue:
                onContinueClicked();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_step_preferred_location);
            moEHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            // Created before initViews, because a continue tap writes to it and submitLocation
            // reads the user id from it.
            session = new AppPreferences(this);
            AppUtils.showAlert(getResources().getString(R.string.profile_setup), this);
            Intent intent = getIntent();
            tutorAddress = intent.getStringExtra("tutor_address");
            initViews();
        } catch (Resources.NotFoundException e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        try {
            // Like the lifecycle overrides below, this forwards to the MoEHelper created in
            // onCreate, and a failure inside the helper is only printed.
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
