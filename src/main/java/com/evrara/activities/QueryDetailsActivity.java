/*
 * Shows one tutor query, fetched by the query id kept in AppPreferences, and lets the tutor claim
 * it. onCreate builds the preferences object, then initViews binds the views and at once posts the
 * details request. The reply fills the views, stores the source and destination coordinates, and
 * chooses between the apply button and the status panel. Tapping apply posts a claim, and tapping
 * the directions area hands the stored coordinates to AppUtils.openDirections. A failure of either
 * request opens a retry dialog that re-sends the same request, chosen by its request code.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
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
import com.evrara.R;
import com.evrara.model.WalletResponse2;
import com.evrara.model.TuitionDetails;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for one tutor query. It loads the query's details from the server, shows them, and lets
 * the tutor claim the query while its status is "New". Both network calls report back to the
 * onResponse and onErrorResponse below, and the request code tells them apart.
 */
public class QueryDetailsActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {

    /**
     * Bound once in initViews, before the details request is sent, so they exist by the time
     * onResponse writes into them.
     */
    private TextView boardText,applyButton,subjectText,areaText,landmarkText,timingsText,budgetText,distanceText,statusText,infoText,txtStatusText ;
    LinearLayout searchGoogleButton,queryStatusInfo;
    /**
     * Copy of the detail entries from the last successful details reply; only index 0 is ever
     * read.
     */
    private ArrayList<TuitionDetails.TuitionDetail> queryList;
    private AppPreferences userSession;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Taken from the first detail entry; they stay null until a details reply succeeds, and the
     * directions button passes whatever they hold at that moment.
     */
    private String latitude,longitude,destinationLatitude,destinationLongitude;

    private void initViews() {
        this.boardText = (TextView) findViewById(R.id.board);
        this.subjectText = (TextView) findViewById(R.id.subject);
        this.areaText = (TextView) findViewById(R.id.area);
        this.landmarkText = (TextView) findViewById(R.id.landmark);
        this.timingsText = (TextView) findViewById(R.id.preferred_timings);
        this.budgetText = (TextView) findViewById(R.id.prorspective_budget);
        this.distanceText = (TextView) findViewById(R.id.distance);
        this.statusText = (TextView) findViewById(R.id.status);
        this.infoText = (TextView) findViewById(R.id.info);
        this.queryStatusInfo = (LinearLayout)findViewById(R.id.query_status_info);
        this.txtStatusText = (TextView) findViewById(R.id.txtstatus);
        this.applyButton = (TextView) findViewById(R.id.apply_query);
        this.applyButton.setOnClickListener(this);
        this.searchGoogleButton = (LinearLayout) findViewById(R.id.search_google);
        this.searchGoogleButton.setOnClickListener(this);
        // The details request starts here, so every view above has to be bound first; userSession
        // must already exist, which onCreate arranges.
        fetchQueryDetails(userSession.getQueryId());
    }

    /**
     * Posts a GetQueryDetails request for the given query id and the current user, parsed as
     * TuitionDetails and answered with queryDetailsCode. Without a network connection it only
     * shows the no-internet alert and sends nothing.
     */
    private void fetchQueryDetails(String queryId) {
        try {
            Map<String, String> params = new HashMap();
            params.put(ApiConstants.Endpoints.TutorQueryParams.typeKey, "GetQueryDetails");
            params.put(ApiConstants.Endpoints.TutorQueryParams.userIdKey,userSession.getUserId());
            params.put(ApiConstants.Endpoints.TutorQueryParams.queryIdKey, queryId);
            Log.e("QueryDetailWS", params.toString());
            GsonRequest signInRequest;
            if (NetworkUtils.isNetworkAvailable(this)) {
                signInRequest =
                        new GsonRequest<>(Request.Method.POST,
                                ApiConstants.Endpoints.TutorQueryParams.url,
                                this,
                                this,
                                ApiConstants.Endpoints.RequestCodes.queryDetailsCode,
                                TuitionDetails.class);
                signInRequest.setShouldCache(false);
                signInRequest.setParams(params);
                // 30 s first timeout and up to 3 retries; with backoff multiplier 1.0 Volley adds
                // the current timeout again on each retry, so the attempts wait 30 s, 60 s, 120 s
                // and 240 s.
                signInRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(signInRequest);
                // Returning here skips the no-internet alert below, which is reached only when the
                // network check fails.
                return;
            }
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Alert with a single Retry button. The request code picks what to resend: the claim code
     * re-runs claimQuery, the details code re-runs fetchQueryDetails, each with the query id read
     * again from preferences; any other code only closes the dialog.
     */
    private void showRetryDialog(String desc, QueryDetailsActivity activity, final int requestCode) {
        new AlertDialog.Builder(activity, 3)
                .setMessage(desc)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (requestCode == ApiConstants.Endpoints.RequestCodes.claimQueryCode) {
                                    claimQuery(userSession.getQueryId());
                                }
                                else if (requestCode == ApiConstants.Endpoints.RequestCodes.queryDetailsCode) {
                                    fetchQueryDetails(userSession.getQueryId());
                                }

                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Posts a ClaimQuery request for the given id with the wallet flag set to "0", to the same url
     * as the details request; the claimQueryCode request code is what makes onResponse read the
     * reply as WalletResponse2 instead of TuitionDetails.
     */
    private void claimQuery(String id) {
        try {
            Map<String, String> params = new HashMap();
            params.put(ApiConstants.Endpoints.TutorQueryParams.typeKey, "ClaimQuery");
            params.put(ApiConstants.Endpoints.TutorQueryParams.userIdKey,userSession.getUserId());
            params.put(ApiConstants.Endpoints.TutorQueryParams.idKey,id);
            params.put(ApiConstants.Endpoints.TutorQueryParams.useWalletKey, "0");
            Log.e("TutorProfileWSParams", params.toString());
            GsonRequest signInRequest;
            if (NetworkUtils.isNetworkAvailable(this)) {
                signInRequest =
                        new GsonRequest<>(Request.Method.POST,
                                ApiConstants.Endpoints.TutorQueryParams.url,
                                this,
                                this,
                                ApiConstants.Endpoints.RequestCodes.claimQueryCode,
                                WalletResponse2.class);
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
            e2.printStackTrace();
        }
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

            // A claim succeeds only when the status string equals "true", ignoring case. On any
            // other status the loading indicator is dismissed and the server message is shown.
            if (requestId == ApiConstants.Endpoints.RequestCodes.claimQueryCode && response != null) {
                    final WalletResponse2 loginResponse = (WalletResponse2) response;
                    if (loginResponse.getStatus().equalsIgnoreCase("true")) {
                        UiHelper.dismissLoading();
                        dialogBuilder = new AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT);
                        dialogBuilder.setMessage(loginResponse.getMsg()).setTitle("Congratulations").setIcon(R.drawable.nabu)
                                .setCancelable(true)
                                .setNeutralButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                // Closing the success dialog also finishes this
                                                // screen.
                                                finish();
                                            }
                                        }).show();
                    } else {
                        UiHelper.dismissLoading();
                        UiHelper.showAlert(loginResponse.getMsg(), this);
                    }
                }

                if (requestId == ApiConstants.Endpoints.RequestCodes.queryDetailsCode && response != null) {
                final TuitionDetails tuitionDetails = (TuitionDetails) response;
                // Here success is the status "1", not "true" as for the claim reply. Only the
                // first detail entry is displayed. An empty list throws inside the try, gets
                // caught, and the loading indicator is dismissed there.
                if (tuitionDetails.getStatus().equalsIgnoreCase("1")) {
                    queryList = new ArrayList<TuitionDetails.TuitionDetail>();
                    for (int i = 0; i < tuitionDetails.getDetails().size(); i++) {
                        TuitionDetails.TuitionDetail tuitionDetail = tuitionDetails.getDetails().get(i);
                        queryList.add(tuitionDetail);
                    }

                        boardText.setText(queryList.get(0).getBoard()+" - "+queryList.get(0).getClassName());
                        subjectText.setText(queryList.get(0).getSubject());
                        areaText.setText(queryList.get(0).getArea());
                        landmarkText.setText(queryList.get(0).getLandmark());
                        timingsText.setText(queryList.get(0).getTimings());
                        // An empty budget string shows as "-": "" displays "-" while "1500"
                        // displays unchanged. Distance on the next line follows the same rule.
                        budgetText.setText((queryList.get(0).getBudget().equals("")?"-":queryList.get(0).getBudget()));
                        distanceText.setText((queryList.get(0).getDistance().equals("")?"-":queryList.get(0).getDistance()));
                        statusText.setText(queryList.get(0).getQueryStatus());
                        infoText.setText("info: "+ queryList.get(0).getInfo());
                         // Kept for the directions button in onClick.
                         latitude = queryList.get(0).getLatSource();
                         longitude = queryList.get(0).getLongSource();
                         destinationLatitude = queryList.get(0).getLatDest();
                         destinationLongitude = queryList.get(0).getLongDest();

                    // "New" in any letter case shows only the apply button; any other status hides
                    // it and shows the status text, info line and status panel instead.
                    if (queryList.get(0).getQueryStatus().equalsIgnoreCase("New"))
                    {
                     applyButton.setVisibility(View.VISIBLE);
                     txtStatusText.setVisibility(View.GONE);
                     infoText.setVisibility(View.GONE);
                     queryStatusInfo.setVisibility(View.GONE);
                    }
                    else
                    {
                        applyButton.setVisibility(View.GONE);
                        txtStatusText.setVisibility(View.VISIBLE);
                        infoText.setVisibility(View.VISIBLE);
                        queryStatusInfo.setVisibility(View.VISIBLE);
                    }

                    UiHelper.dismissLoading();

                } else {
                    UiHelper.dismissLoading();
                    // A status other than "1" is treated as a failed call and offers a retry of
                    // the details request.
                    showRetryDialog(getResources().getString(R.string.webservice_error), this, requestId);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            UiHelper.dismissLoading();
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
        }


        }

    @Override
    public void onMapResponse(Map also, int requestId) {
    }


    @Override
    public void onClick(View v) {

        // Both clickable views are wired to this method in initViews; other ids do nothing.
        switch (v.getId()) {
            case R.id.apply_query:
                // The claim uses the id from preferences, the same one the details were loaded
                // with.
                claimQuery(userSession.getQueryId());
                break;
            case R.id.search_google:
               AppUtils.openDirections(latitude,longitude,destinationLatitude,destinationLongitude,this);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_details);


        // Must be created before initViews, which reads the user and query ids from it when it
        // sends the details request.
        userSession = new AppPreferences(this);
        AppUtils.showAlert("Query Detail: " + userSession.getQueryId(),this);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home (up) button behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
