/*
 * Shows the signed-in tutor's certificate name and date. onCreate reads the session, finds the
 * views, wires the back button to return to MainActivity and calls requestCertificate once. The
 * server reply is parsed into a DatedName, and onResponse fills the name and a formatted date. The
 * success, error-response and exception paths each dismiss the loading indicator that
 * requestCertificate shows.
 */
package com.evrara.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrara.R;
import com.evrara.model.DatedName;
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

public class TutorCertificateActivity extends AppCompatActivity implements
        Response.ErrorListener, Response.Listener {
    private TextView nameView, dateView, backButton;

    private MoEHelper moeHelper;
    /**
     * Must exist before requestCertificate reads the user id from it; onCreate creates it first.
     */
    AppPreferences session;

    /**
     * Called only from onCreate, not on resume, so the shown data comes from the first load of
     * this instance.
     */
    private void requestCertificate() {
        try {
            Map<String, String> params = new HashMap<String, String>();

            params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Orientation");
            params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "GetCertificate");
            // The user id comes from stored preferences; this value selects whose certificate is
            // requested.
            params.put(ApiConstants.Endpoints.CommonKeys.userIdKey, session.getUserId());


            Log.e("orientation_params", params.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {

                GsonRequest loginRequest = new GsonRequest(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url,
                        this, this, ApiConstants.Endpoints.RequestCodes.requestCode313, DatedName.class);
                loginRequest.setShouldCache(false);
                loginRequest.setParams(params);
                // A 30 s first timeout with a single retry, whose timeout grows to 60 s under the
                // 1.0 multiplier. This is fewer attempts than the three-retry requests in the
                // other activities.
                loginRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(loginRequest);
            } else {
                // Without a network nothing is sent and loading is never shown.
                UiHelper.showAlert(getResources().getString(R.string.internet_alert), this);
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ome) {
            ErrorLogger.logError(this.toString(), ome);
        }
    }



    /**
     * Every error response shows the internet alert, including server-side failures. The web
     * service error string is used only for exceptions in onResponse.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        UiHelper.dismissLoading();
        UiHelper.showAlert(getResources().getString(R.string.internet_alert), this);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try {

            // Only request code 313 is handled; for any other code the loading indicator stays up.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode313) {
                if (response != null) {

                    DatedName result = (DatedName) response;
                    nameView.setText(result.getName());
                    // The raw date goes through AppUtils.formatDateDmy before display; the input
                    // format it accepts is set there.
                    dateView.setText(AppUtils.formatDateDmy(result.getDate()));
                }
                UiHelper.dismissLoading();
            }


        } catch (Exception e) {
            // A wrong response type or a failure while formatting ends here, with loading
            // dismissed and the web service error shown.
            e.printStackTrace();
            UiHelper.dismissLoading();
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * Map replies are ignored and do not dismiss loading.
     */
    @Override
    public void onMapResponse(Map map, int requestCode) {

    }


    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_tutor_certificate);
        session = new AppPreferences(this);
        this.moeHelper = new MoEHelper(this);
        MoEHelper.getInstance(this.getApplicationContext()).optOutOfIMEICollection(this, true);

        AppUtils.showAlert(getResources().getString(R.string.tutorpreneur), this);

        nameView =(TextView)findViewById(R.id.tutorName);
        dateView = (TextView)findViewById(R.id.tutorDate);
        backButton = (TextView)findViewById(R.id.backDashboard);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MainActivity through openActivityClearTop and then finishes this activity,
                // so it does not stay in the back stack.
                AppUtils.openActivityClearTop(TutorCertificateActivity.this, MainActivity.class);
                finish();
            }
        });

        requestCertificate();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            this.moeHelper.onNewIntent(this, intent);
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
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
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        try {
            this.moeHelper.onRestoreInstanceState(state);
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.moeHelper.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            this.moeHelper.onSaveInstanceState(outState);
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
