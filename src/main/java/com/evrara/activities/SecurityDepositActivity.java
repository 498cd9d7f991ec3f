/*
 * Shows a tutor's pending advance payments, adds them up, runs a Paytm payment for that total and
 * then reports the result to the server. Three POST requests share one Volley listener pair and
 * are told apart by request code: 351 loads the pending list, 352 loads order parameters and
 * starts the transaction, and 353 reports success. The total, billing ids, order id and product id
 * pass between these steps through AppPreferences, so the pay step reads whatever the list step
 * last stored. A Volley error opens a retry dialog that reissues the request for the code that
 * failed.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evrara.R;
import com.evrara.adapters.ActivePaymentAdapter;
import com.evrara.model.PaymentParams;
import com.evrara.model.PendingAdvance;
import com.evrara.model.StatusResponse2;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.CompletionListener;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own click, Volley and CompletionListener callback, so every response and
 * error for the three requests comes back to the methods below.
 */
public class SecurityDepositActivity extends AppCompatActivity
        implements View.OnClickListener,
        Response.ErrorListener,Response.Listener, CompletionListener {

    private RecyclerView recyclerView;
    private ActivePaymentAdapter adapter;
    private ArrayList<PendingAdvance.AdvancePayment> orderItems;
    private LinearLayout unavailableLayout;
    private TextView payButton;
    /**
     * Set to the activity in onCreate and used by the success dialog and the Paytm callback
     * toasts, which run inside anonymous classes.
     */
    private Context context;
    /**
     * Running sum of the pending amounts, reset to zero and rebuilt on each non-empty 351
     * response.
     */
    private double amount;
    /**
     * Comma-joined product ids of the pending items, for example "7,9", stored as the billing id.
     */
    private String itemIds;
    AppPreferences prefs;
    /**
     * A new production service is taken on every 352 response, so each tap on pay starts a fresh
     * transaction.
     */
    private com.paytm.pgsdk.PaytmPGService paytmService = null;
    private String emptyText = "";
    /**
     * Text form of the Bundle from a successful transaction, sent as the payload in the 353
     * request. It stays empty until a transaction succeeds.
     */
    private String paytmResponse = "";
    private SwipeRefreshLayout refreshLayout;

    /**
     * Builds a cancelable alert whose single button reissues the request matching requestCode. A
     * code other than 351, 352 or 353 only dismisses the dialog.
     */
    private void showRetryDialog(String message, final Activity activity, final int requestCode){
        new AlertDialog.Builder(activity , 3 )
                .setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,new android.content.DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){

                        if(requestCode == 351){
                            fetchPendingPayments();
                        }
                        else if(requestCode == 352){
                            fetchOrderInfo();
                        }
                        else if(requestCode == 353){
                            completeAdvancePayments();
                        }

                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Second step of a payment, started by the pay button: asks the server for the order and
     * merchant parameters the Paytm SDK needs. The reply arrives in onResponse under code 352.
     */
    private void fetchOrderInfo() {
        Map<String,String> getHashWSParams = new HashMap<>();
        getHashWSParams.put(Endpoints.PaymentStatus.optionKey,"TutorPayment");
        getHashWSParams.put(Endpoints.PaymentStatus.taskKey,"GetOrderInfo");
        getHashWSParams.put("product_id",prefs.getProductId());
        getHashWSParams.put("tutor_id",prefs.getUserId());
        // Logs the full parameter map, including the user id, at error level.
        Log.e("getHashWSParams",getHashWSParams.toString());
        if(NetworkUtils.isNetworkAvailable(this)){
            GsonRequest<PaymentParams> gsonRequest = new GsonRequest<>(Request.Method.POST,
                    Endpoints.PaymentStatus.url,
                    this,
                    this,
                    352,
                    PaymentParams.class);
            gsonRequest.setShouldCache(false);
            gsonRequest.setParams(getHashWSParams);
            // 30 s first timeout and up to 3 retries. With a 1.0 multiplier Volley doubles the
            // timeout on each retry: 30, 60, 120, then 240 s.
            gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,3,1.0f));
            // The progress shown here is hidden by onResponse or onErrorResponse. It is not shown
            // on the offline path, so nothing needs hiding there.
            UiHelper.showProgress(this);
            VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
        } else {
            UiHelper.showAlert(getString(R.string.internet_alert),this);
        }
    }

    /**
     * Loads the pending advances for the stored user id. It runs from onCreate, from
     * pull-to-refresh and from the retry dialog, and the reply arrives under code 351.
     */
    public void fetchPendingPayments(){

        Map<String,String> getPendingAdvanceParams = new HashMap<>();
        getPendingAdvanceParams.put("task","getPendingAdvancePayments");
        getPendingAdvanceParams.put("tutor_id",prefs.getUserId());
        getPendingAdvanceParams.put("option","TutorPayment");
        Log.e("Params",getPendingAdvanceParams.toString());
        if(NetworkUtils.isNetworkAvailable(this)){

            GsonRequest<PendingAdvance> getPendingAdvanceRequest = new GsonRequest<>(Request.Method.POST,
                    "https://www.learning-portal.example/TWS03052019/index.php",
                    this,
                    this,
                    351,
                    PendingAdvance.class);
            getPendingAdvanceRequest.setParams(getPendingAdvanceParams);
            getPendingAdvanceRequest.setShouldCache(false);
            getPendingAdvanceRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,3,1.0f));
            UiHelper.showProgress(this);
            VolleySingleton.getInstance(this).addToRequestQueue(getPendingAdvanceRequest);
        } else {
            // Offline, no callback will arrive to stop a pull-to-refresh spinner, so it is stopped
            // here.
            if (refreshLayout!=null) {
                refreshLayout.setRefreshing(false);
            }
            UiHelper.showAlert(this.getResources().getString(R.string.internet_alert),this);
        }
    }

    /**
     * Stops any refresh spinner and progress, then maps the Volley error to a message. The retry
     * dialog is skipped when the activity is finishing, because a dialog cannot attach to a
     * closing window.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        if (refreshLayout!=null) {
            refreshLayout.setRefreshing(false);
        }
        UiHelper.hideProgress();
        if (!isFinishing()){
            String errorString;
            if(volleyError instanceof TimeoutError){
                errorString = this.getResources().getString(R.string.timeout_error);
            }else if(volleyError instanceof NoConnectionError){
                errorString = this.getResources().getString(R.string.no_connection);
            }else if(volleyError instanceof AuthFailureError){
                errorString = this.getResources().getString(R.string.auth_failure);
            }else if(volleyError instanceof ServerError){
                errorString = this.getResources().getString(R.string.server_eror);
            }else if(volleyError instanceof NetworkError){
                errorString = this.getResources().getString(R.string.netowork_error);
            }else{
                errorString = this.getResources().getString(R.string.webservice_error);
            }
            showRetryDialog(errorString,this,requestCode);
        }
    }

    @Override
    public void onResponse(Object response, int requestCode){

        try{

            if(requestCode == 351){
                if (response!=null){
                    if (refreshLayout!=null) {
                        refreshLayout.setRefreshing(false);
                    }
                    PendingAdvance pendingAdvance = (PendingAdvance) response;
                    // A null list changes nothing on screen. The refresh spinner is already
                    // stopped, but the layouts keep their current visibility.
                    if (pendingAdvance.getPendingAdvances()!=null){
                        orderItems = new ArrayList<>();
                        List<String> productsList = new ArrayList<String>();
                        if (pendingAdvance.getPendingAdvances().size()>0) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            unavailableLayout.setVisibility(View.GONE);
                            // Reset so that a second refresh does not add the same items on top of
                            // the previous total.
                            amount = 0.00;
                            for (int i = 0; i < pendingAdvance.getPendingAdvances().size(); i++) {
                                PendingAdvance.AdvancePayment pendingAdvanceSub = pendingAdvance.getPendingAdvances().get(i);
                                orderItems.add(pendingAdvanceSub);
                                adapter = new ActivePaymentAdapter(orderItems, this);
                                LinearLayoutManager llm = new LinearLayoutManager(this);
                                recyclerView.setLayoutManager(llm);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(adapter);
                                // Throws NumberFormatException for a non-numeric amount, which the
                                // outer catch turns into the generic error alert.
                                amount += Double.parseDouble(orderItems.get(i).amount);
                                productsList.add(orderItems.get(i).productId);
                                itemIds = TextUtils.join(",", productsList);
                            }
                            // Rounds to two decimals. For example, 100.5 + 49.499 = 149.999, which
                            // gives Math.round(14999.9) = 15000, then 150.0, stored as "150.0".
                            prefs.setAmount(String.valueOf(Math.round(amount * 100) / 100.0));
                            prefs.setBillingId(itemIds);
                            // The button label is the resource text followed directly by the
                            // stored amount string.
                            String payNowText = this.getResources().getString(R.string.paynow_button) + prefs.getAmount();
                            payButton.setText(payNowText);
                        }else {
                            // An empty list swaps the list for the unavailable message.
                            unavailableLayout.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                    }
                }
                // Runs even when the response is null, so the progress from fetchPendingPayments
                // is always cleared on this path.
                UiHelper.hideProgress();
            }
            if(requestCode == 352){

                if (response!=null){

                    PaymentParams paymentParams = (PaymentParams) response;
                    // The order id from this reply is sent to Paytm and later to
                    // completeAdvancePayments.
                    prefs.setOrderId(paymentParams.getOrderId());
                    // Overwrites the stored product id with the customer id from this reply.
                    // completeAdvancePayments later sends that value as product_id.
                    prefs.setProductId(paymentParams.getCustomerId());
                }
                // Cast again outside the null check. The fields read below therefore come from the
                // same reply.
                PaymentParams paymentParams = (PaymentParams) response;
                paytmService = com.paytm.pgsdk.PaytmPGService.getProductionService();
                // The two server endpoints the SDK calls to generate and to verify the transaction
                // checksum.
                PaytmMerchant serviceProvider = new PaytmMerchant("https://www.learning-portal.example/WS/iospahp/generateChecksum.php","https://www.learning-portal.example/WS/iospahp/verifyChecksum.php");
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put( "REQUEST_TYPE","DEFAULT"); //paytm
                // ORDER_ID, CUST_ID and TXN_AMOUNT come from preferences. CUST_ID is the
                // comma-joined billing id and TXN_AMOUNT is the rounded total, both saved by the
                // last 351 response.
                paramMap.put( "ORDER_ID", prefs.getOrderId());
                paramMap.put( "MID" , paymentParams.getMerchantId() );
                paramMap.put( "CUST_ID" , prefs.getBillingId());
                paramMap.put( "CHANNEL_ID" , paymentParams.getChannelId());
                paramMap.put( "INDUSTRY_TYPE_ID" , paymentParams.industryTypeId);
                paramMap.put( "WEBSITE" , paymentParams.getWebsite());
                paramMap.put( "TXN_AMOUNT" , prefs.getAmount()) ;
                paramMap.put( "THEME" , "merchant");
                paramMap.put( "MOBILE_NO" , paymentParams.getMobileNo());
                paramMap.put( "EMAIL" , paymentParams.getEmail());

                com.paytm.pgsdk.PaytmOrder order = new com.paytm.pgsdk.PaytmOrder(paramMap);

                // The order must be initialized on the service before startPaymentTransaction is
                // called.
                paytmService.initialize(order, serviceProvider, null);
                // Only onTransactionSuccess moves the payment forward. Failures and SDK errors
                // show their message as a toast, while network loss and a back-press cancel only
                // log.
                paytmService.startPaymentTransaction(SecurityDepositActivity.this, false, false,new PaytmPaymentTransactionCallback() {
                    @Override
                    public void networkNotAvailable() {
                        Log.e("PAYTM networkNot", "NO network");
                    }

                    @Override
                    public void onErrorLoadingWebPage(int errorCode, String s, String s1) {
                        Log.e("PAYTM onErrorLoad", s);
                        AppUtils.showToast(SecurityDepositActivity.this.context,s);
                    }

                    @Override
                    public void onTransactionSuccess(Bundle bundle) {
                        Log.e("PAYTM success", bundle.toString());
                        // Kept so that a retry of code 353 can resend the same payload.
                        paytmResponse = bundle.toString();
                        completeAdvancePayments();
                    }

                    @Override
                    public void clientAuthenticationFailed(String s) {
                        Log.e("PAYTM clientAuthent", s);
                        AppUtils.showToast(SecurityDepositActivity.this.context,s);
                    }

                    @Override
                    public void onTransactionFailure(String s, Bundle bundle) {
                        Log.e("PAYTM onTransaction", s);
                        AppUtils.showToast(SecurityDepositActivity.this.context,s);
                    }

                    @Override
                    public void onBackPressedCancelTransaction() {
                        Log.e("PAYTM backpress", "");
                    }

                    @Override
                    public void someUIErrorOccurred(String s) {
                        Log.e("PAYTM fail", s);
                        AppUtils.showToast(SecurityDepositActivity.this.context,s);
                    }
                });
                // Hidden right after the SDK screen is launched; the transaction outcome comes
                // later through the callback.
                UiHelper.hideProgress();
            }
            if(requestCode == 353){
                    if (response!=null) {
                        StatusResponse2 statusResponse = (StatusResponse2) response;
                        // The status comparison ignores case. On success the OK button closes the
                        // activity; any other status shows the server's message and keeps the
                        // screen open.
                        if (statusResponse.getStatus().equalsIgnoreCase("success")) {
                            UiHelper.hideProgress();
                            new AlertDialog.Builder(context , 3 )
                                    .setMessage(statusResponse.getMessage())
                                    .setTitle(context.getResources().getString(R.string.thank_you))
                                    .setIcon(R.drawable.nabu)
                                    .setCancelable(true)
                                    .setNeutralButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            finish();
                                        }
                                    })
                                    .show();
                        }else {
                            UiHelper.hideProgress();
                            UiHelper.showAlert(statusResponse.getMessage(),context);
                        }
                    }
                }
        } catch (Exception e){
            e.printStackTrace();
            UiHelper.hideProgress();
            if (refreshLayout!=null) {
                refreshLayout.setRefreshing(false);
            }
            if (!isFinishing()) {
                UiHelper.showAlert(getString(R.string.webservice_error),this);
            }
        }
    }

    /**
     * Left empty: map responses are not acted on here.
     */
    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    /**
     * Final step, called from onTransactionSuccess and from the retry dialog for code 353. It
     * sends a fixed success status with the stored order id and the transaction payload.
     */
    public void completeAdvancePayments(){
        Map<String,String> afterPurchaseWSParams = new HashMap<>();
        afterPurchaseWSParams.put(Endpoints.PaymentStatus.optionKey,"TutorPayment");
        afterPurchaseWSParams.put(Endpoints.PaymentStatus.taskKey,"completeAdvancePayments");
        afterPurchaseWSParams.put(Endpoints.PaymentStatus.statusKey,"success");
        afterPurchaseWSParams.put(Endpoints.PaymentStatus.orderIdKey,prefs.getOrderId());
        afterPurchaseWSParams.put(Endpoints.PaymentStatus.payloadKey,paytmResponse);
        afterPurchaseWSParams.put("product_id",prefs.getProductId());
        afterPurchaseWSParams.put("tutor_id",prefs.getUserId());
        Log.e("afterPurchaseWSParams",afterPurchaseWSParams.toString());
        if(NetworkUtils.isNetworkAvailable(this)){

            GsonRequest<StatusResponse2> gsonRequest = new GsonRequest<>(Request.Method.POST,
                    Endpoints.PaymentStatus.url,
                    this,
                    this,
                    353,
                    StatusResponse2.class);
            gsonRequest.setShouldCache(false);
            gsonRequest.setParams(afterPurchaseWSParams);
            gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,3,1.0f));
            UiHelper.showProgress(this);
            VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
        }else {
            // Uses the context field, so this needs onCreate to have run.
            UiHelper.showAlert(this.context.getResources().getString(R.string.internet_alert),this);
        }
    }

    /**
     * CompletionListener callback that relabels the pay button from the stored amount, for example
     * "PAY NOW: ₹150.0".
     */
    @Override
    public void onFinished() {
        payButton.setText("PAY NOW"+": "+"\u20b9"+prefs.getAmount());
    }



    @Override public void onBackPressed() {
        finish();
    }

    /**
     * Only the pay button registers this listener, so any click starts fetchOrderInfo.
     */
    @Override
    public void onClick(View view) {
        fetchOrderInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_payments);
        AppUtils.setupToolbarWithBack(this.getResources().getString(R.string.security_deposite),this);
        prefs = new AppPreferences(this);
        recyclerView = (RecyclerView) findViewById(R.id.activepayment_list);
        this.context = this;
        unavailableLayout = (LinearLayout)findViewById(R.id.payment_unavailable);
        payButton = (TextView)findViewById(R.id.payButton);
        payButton.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPendingPayments();
            }
        });
        fetchPendingPayments();
        // The hour of opening goes into the analytics event, for example 2:30 PM is recorded as
        // "02 PM".
        SimpleDateFormat formatter = new SimpleDateFormat("hh a", Locale.US);
        String time = String.valueOf(formatter.format(Calendar.getInstance().getTime()));

        CustomEvent customEvents = new CustomEvent("Security Deposit")
                .putCustomAttribute("UserID", prefs.getUserId())
                .putCustomAttribute("Time", time);
        // Logs a custom Answers event with the user id and that hour each time the screen is
        // created.
        Answers.getInstance().logCustom(customEvents);

    }

    /**
     * The toolbar's up arrow closes the screen through onBackPressed, which calls finish.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
