/*
 * Shows a tutor's profile score breakdown as a list fetched from the server. onCreate sets the
 * layout and preferences, then initViews binds the views and calls loadProfileMeter.
 * loadProfileMeter posts the user id in a Volley request, and this activity serves as both its
 * success and error listener. onResponse turns the reply into a ProfileMeterAdapter for the list,
 * while onErrorResponse shows a dialog whose Retry button calls loadProfileMeter again. Tapping
 * the info area opens ProfileMeterNoteActivity, and each lifecycle step is passed on to the
 * MoEngage helper.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evrara.R;
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.adapters.ProfileMeterAdapter;
import com.evrara.model.CityInfoResponse;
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

public class ProfileTrackerActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {
    /**
     * Preferences store that supplies the user id for each request and receives the city id from a
     * non-empty reply; it is created in onCreate before initViews, so it is ready when
     * loadProfileMeter first runs.
     */
    AppPreferences session;
    TextView titleView;
    ListView progressList;
    ProfileMeterAdapter adapter;
    /**
     * Rebuilt from scratch on every readable reply, so the list never keeps rows from an earlier
     * load.
     */
    ArrayList<CityInfoResponse.CityInfo> items;
    LinearLayout infoLayout;
    /**
     * moEngage Integration
     **/
    private MoEHelper moeHelper;

    /**
     * Initialise views and load the profile meter
     */
    private void initViews() {
        // Views are bound before loadProfileMeter runs at the end of this method, because
        // onResponse writes into progressList.
        progressList = (ListView) findViewById(R.id.profile_progress);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("Profile Score Tracker");
        AppUtils.showAlert("Information", this);
        infoLayout = (LinearLayout) findViewById(R.id.info);
        infoLayout.setOnClickListener(this);
        loadProfileMeter();
    }

    /**
     * AlertDialog
     *
     * @param message
     * @param cxt
     * @param requestCode
     */
    private void showAlert(String message, final ProfileTrackerActivity cxt, final int requestCode) {

        // Builds the error dialog used by onErrorResponse and by a reply that cannot be read. It
        // is cancelable, so back or an outside tap closes it without reloading. The Retry button
        // reloads only when requestCode is the profile meter code, and it closes the dialog in
        // every case.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cxt, AlertDialog.THEME_HOLO_LIGHT);
        // Setting Dialog Message
        alertDialog.setMessage(message).setTitle("Alert !")
                .setIcon(R.drawable.nabu).setCancelable(true)
                .setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (requestCode == ApiConstants.Endpoints.RequestCodes.profileMeter) {
                                    loadProfileMeter();
                                }
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Load profile Meter
     */
    private void loadProfileMeter() {
        try {
            // Two form fields go to the info endpoint: the fixed type name and the user id from
            // preferences.
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.InfoDetails.typeKey, "ProfileMeterInfo");
            params.put(ApiConstants.Endpoints.InfoDetails.tutorIdKey, session.getUserId());
            Log.e("callProfileMeterParam", params.toString());
            // With no connection, no request is queued and no loading indicator opens; only the
            // no-internet alert appears.
            if (NetworkUtils.isConnected(this)) {
                GsonRequest<CityInfoResponse> profileMeterRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.InfoDetails.url, this, this, ApiConstants.Endpoints.RequestCodes.profileMeter, CityInfoResponse.class);
                profileMeterRequest.setShouldCache(false);
                profileMeterRequest.setParams(params);
                // Volley's DefaultRetryPolicy starts with a 30 s timeout and allows up to 3
                // retries. A multiplier of 1 adds the current timeout to itself on each retry, so
                // attempts wait about 30, 60, 120 and 240 s before onErrorResponse gets a
                // TimeoutError.
                profileMeterRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
                // Opened just before queuing; it is closed by every branch of onErrorResponse and
                // by the normal and caught-exception paths of onResponse.
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(profileMeterRequest);

            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }


    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode1) {
        // The order of the checks matters: in Volley, NoConnectionError is a subclass of
        // NetworkError, so it must be tested first or it would get the generic network message.
        // Each branch closes the loading indicator before showing a retry dialog carrying the same
        // request code.
        if (error instanceof TimeoutError) {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.timeout_error), this, requestCode1);
        } else if (error instanceof com.android.volley.NoConnectionError) {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.no_connection), this, requestCode1);
        } else if (error instanceof com.android.volley.AuthFailureError) {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.auth_failure), this, requestCode1);
        } else if (error instanceof ServerError) {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.server_eror), this, requestCode1);
        } else if (error instanceof NetworkError) {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.netowork_error), this, requestCode1);
        } else {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.webservice_error), this, requestCode1);
        }

    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Replies with another request code, and null replies, are ignored.
        if (requestCode == ApiConstants.Endpoints.RequestCodes.profileMeter && response != null) {
            try {
                CityInfoResponse data = (CityInfoResponse) response;
                items = new ArrayList<>();
                for (int i = 0; i < data.getInfo().size(); i++) {
                    CityInfoResponse.CityInfo item = data.getInfo().get(i);
                    // Runs once per info entry with the same value, so the stored city id is
                    // written only when the reply holds at least one entry.
                    session.setAreasSelected(data.getCityId());
                    items.add(item);
                }
                // A new adapter is built and set on each reply rather than updating the old one.
                // The height helper is called after setAdapter so it works on the new rows.
                adapter = new ProfileMeterAdapter(this, items);
                progressList.setAdapter(adapter);
                ListViewHeightUtils.setListViewHeight(progressList);
                UiHelper.dismissLoading();
            } catch (Exception e) {
                e.printStackTrace();
                UiHelper.dismissLoading();
                showAlert(getResources().getString(R.string.webservice_error), this, requestCode);
            } catch (OutOfMemoryError error) {
                ErrorLogger.logError(this.toString(), error);
            }
        }

    }

    /**
     * Left empty, so any map-shaped result is dropped; this screen reads its data in onResponse.
     */
    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.info) {
            // Passes the fixed value ProfileMeterNote under the extra name type.
            Intent intent = new Intent(this, ProfileMeterNoteActivity.class);
            intent.putExtra("type", "ProfileMeterNote");
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_profile_tracker);
            // Created before initViews because loadProfileMeter reads the user id from it.
            session = new AppPreferences(this);
             /*---------------moEngage Start---------------*/
            moeHelper = new MoEHelper(this);
            // Tells the MoEngage SDK to opt this app out of IMEI collection.
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            /*---------------moEngage End---------------*/
            initViews();
        } catch (Exception e) {
            ErrorLogger.logError(this.toString(),e);
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(),error);
        }

    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Each MoEngage call mirrors the matching activity callback; the try keeps an SDK
            // exception from ending the activity.
            moeHelper.onNewIntent(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        try {
            moeHelper.onRestoreInstanceState(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super so the SDK sees the screen as resumed.
        moeHelper.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        try {
            moeHelper.onSaveInstanceState(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart and onStop are paired so the SDK can track when this screen is visible.
        moeHelper.onStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();

        moeHelper.onStop(this);

    }

}
