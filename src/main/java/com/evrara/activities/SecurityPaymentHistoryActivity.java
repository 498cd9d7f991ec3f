/*
 * Lists a user's security-deposit payment records and, from a menu action, shows refund terms in a
 * bottom dialog whose button can open a deactivation fragment. onCreate posts the listing request.
 * Its response fills the ListView and sets isRefundMode from the server's refund eligibility. The
 * menu action posts the terms request, whose response picks one of two item lists according to
 * isRefundMode and opens the dialog. Both requests share one Volley listener pair, told apart by
 * codes from Endpoints.RequestCodes, and errors offer a retry that reissues the failed request.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.evrara.adapters.ChapterAdapter;
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.adapters.PaymentHistoryAdapter;
import com.evrara.fragments.DeactivateAccountFragment;
import com.evrara.model.InfoTerms;
import com.evrara.model.RefundResponse;
import com.evrara.model.StatusResponse3;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SecurityPaymentHistoryActivity extends AppCompatActivity
        implements Response.ErrorListener,Response.Listener, DeactivateAccountFragment.TitleChangeListener {

    ArrayList<RefundResponse.PaymentRecord> paymentItems;
    private ListView detailsList;
    private ArrayList<InfoTerms.InfoItem> termsItems;
    /**
     * False until a listing response says otherwise. It picks the terms list, the sheet button
     * label and whether that button opens the deactivation fragment, so fetching terms before the
     * listing arrives uses the non-refund path.
     */
    private boolean isRefundMode;
    PaymentHistoryAdapter historyAdapter;
    LinearLayout availableLayout;
    AppPreferences prefs;
    /**
     * Rebuilt on every terms response and dismissed in onDestroy if it is still showing.
     */
    private Dialog bottomSheet;
    /**
     * Captured on each menu selection and passed to openStatusBottomSheet.
     */
    private View actionView;
    private DeactivateAccountFragment listFragment;

    /**
     * The retry button routes through onRetryDialogClick with the code of the failed request.
     */
    private void showRetryDialog(String message, final SecurityPaymentHistoryActivity activity, final int requestCode){
        new AlertDialog.Builder(activity, 3)
                .setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,(dialog, whichButton) -> onRetryDialogClick(requestCode, dialog, whichButton)).show();
    }

    /**
     * Only the listing and terms codes trigger a new request. Any other code just closes the
     * dialog.
     */
    private void onRetryDialogClick(int requestCode, DialogInterface dialog, int whichButton) {
        if(requestCode == Endpoints.RequestCodes.requestCode323){
            fetchPaymentList();
        } else if (requestCode == Endpoints.RequestCodes.requestCode313){
            fetchRefundTerms();
        }
        dialog.dismiss();
    }

    /**
     * Posts the refund terms request under code 313. The reply is handled in onResponse, which
     * opens the bottom sheet.
     */
    private void fetchRefundTerms() {
        try {
            Map<String,String> callWalletITNCWS = new HashMap<>();
            callWalletITNCWS.put("option","SecurityDeposit");
            callWalletITNCWS.put("task","RefundTermsConditions");
            Log.e("callWalletITNCWS",callWalletITNCWS.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {

                GsonRequest<InfoTerms> getTermsRequest = new GsonRequest<>(Request.Method.POST,
                        "https://www.learning-portal.example/TWS03052019/index.php",
                        this,
                        this,
                        Endpoints.RequestCodes.requestCode313,
                        InfoTerms.class);
                getTermsRequest.setShouldCache(false);
                getTermsRequest.setParams(callWalletITNCWS);
                getTermsRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1.0f));
                UiHelper.showProgress(this);
                VolleySingleton.getInstance(this).addToRequestQueue(getTermsRequest);
            } else {
                UiHelper.showAlert(this.getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e){
            ErrorLogger.logError(SecurityPaymentHistoryActivity.this.toString(),e);
        }
    }

    /**
     * Always closes the sheet first. Only in refund mode does it put a new
     * DeactivateAccountFragment into R.id.frame, storing this activity's fragment manager in the
     * static MainActivity.fragmentManager before using it.
     */
    private void openListFragment(View view1) {
        bottomSheet.dismiss();
        if (isRefundMode){
            MainActivity.fragmentManager = getSupportFragmentManager();
            listFragment = new DeactivateAccountFragment();
            FragmentTransaction fragmentTransaction = MainActivity.fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame, listFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Posts the payment listing for the stored user id under code 323. It is called from onCreate
     * and from the retry dialog.
     */
    public void fetchPaymentList() {

        try {
            Map<String, String> setupParams = new HashMap<>();
            setupParams.put("task", "Listing");
            setupParams.put("user_id", prefs.getUserId());
            setupParams.put("option", "SecurityDeposit");

            Log.e("setupParams", setupParams.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {

                GsonRequest<RefundResponse> gsonRequest = new GsonRequest<>(Request.Method.POST,
                        "https://www.learning-portal.example/TWS03052019/index.php",
                        this,
                        this,
                        Endpoints.RequestCodes.requestCode323,
                        RefundResponse.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(setupParams);
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1.0f));
                UiHelper.showProgress(this);
                VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(SecurityPaymentHistoryActivity.this.toString(),e);
        }
    }

    /**
     * Progress is hidden on every path, including when the activity is finishing, but the retry
     * dialog appears only while it is not finishing.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        if (!isFinishing()){
            String errorString;
            if(volleyError instanceof TimeoutError){
                UiHelper.hideProgress();
                errorString = this.getResources().getString(R.string.timeout_error);
            }else if(volleyError instanceof NoConnectionError){
                UiHelper.hideProgress();
                errorString = this.getResources().getString(R.string.no_connection);
            }else if(volleyError instanceof AuthFailureError){
                UiHelper.hideProgress();
                errorString = this.getResources().getString(R.string.auth_failure);
            }else if(volleyError instanceof ServerError){
                UiHelper.hideProgress();
                errorString = this.getResources().getString(R.string.server_eror);
            }else if(volleyError instanceof NetworkError){
                UiHelper.hideProgress();
                errorString = this.getResources().getString(R.string.netowork_error);
            }else{
                UiHelper.hideProgress();
                errorString = this.getResources().getString(R.string.webservice_error);
            }
            showRetryDialog(errorString,this,requestCode);
        }else{
            UiHelper.hideProgress();
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {

        // Hidden up front, so every code path below, including the catch, leaves no spinner
        // behind.
        UiHelper.hideProgress();
        try {
            if (requestCode == Endpoints.RequestCodes.requestCode323) {
                if (response != null) {
                    RefundResponse refundResponse = (RefundResponse) response;

                    paymentItems = new ArrayList<>();
                    // A false status leaves the screen as it was, without the empty-state layout
                    // and without a message.
                    if (refundResponse.getStatus()) {
                        // Non-empty results hide the empty-state layout and record the refund
                        // eligibility before the list is filled.
                        if (refundResponse.getResults().size() > 0 && refundResponse.getResults().isEmpty() == false) {
                            availableLayout.setVisibility(View.GONE);
                            // Must be set before any terms request, because the terms branch below
                            // reads it.
                            isRefundMode = refundResponse.getRefundEligible();
                            paymentItems.addAll(refundResponse.getResults());
                            historyAdapter = new PaymentHistoryAdapter(SecurityPaymentHistoryActivity.this, paymentItems);
                            detailsList.setAdapter(historyAdapter);
                            ListViewHeightUtils.setListViewHeight(detailsList);
                            historyAdapter.notifyDataSetChanged();
                        } else {
                            availableLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A null listing response shows the empty-state layout.
                    availableLayout.setVisibility(View.VISIBLE);
                }
            }

            if (requestCode == Endpoints.RequestCodes.requestCode313){
                if (response!=null){
                    InfoTerms infoTerms = (InfoTerms) response;
                    termsItems = new ArrayList<>();

                    // Refund-eligible users see the info items, and everyone else sees the terms
                    // items. Both come from the same response.
                    if (isRefundMode){
                        termsItems.addAll(infoTerms.getInfoItems());
                    }else {
                        termsItems.addAll(infoTerms.getTermsItems());
                    }

                    // The sheet is built from termsItems, so it can only open after this list is
                    // filled.
                    openStatusBottomSheet(actionView);
                }
            }

            // Handles a status reply for code 101. A true status shows a confirmation and opens
            // MainActivity, and any other status shows the server's message.
            if(requestCode == Endpoints.RequestCodes.requestCode101){
                if (response != null) {
                    StatusResponse3 statusResponse3 = (StatusResponse3) response;
                    // getStatus returns an object compared against true, so a null status throws
                    // and ends in the generic error alert.
                    if (statusResponse3.getStatus().equals(true)){
                        AppUtils.showAlertAndOpen("Concern Raised","Our team will reach you in next working 48 hours.",this, MainActivity.class);
                    }else {
                        AppUtils.showInfoAlert("Alert!",statusResponse3.getMessage(),this);
                    }
                }
                UiHelper.hideProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while handling any response shows one generic service-error alert.
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
        } catch (OutOfMemoryError e){
            ErrorLogger.logError(SecurityPaymentHistoryActivity.this.toString(),e);
        }
    }

    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any exception during setup, including in fetchPaymentList, is logged and the activity
        // stays open in whatever state it reached.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_securitypayment_history_details);
            AppUtils.setupToolbarWithBack(this.getResources().getString(R.string.security_deposite_details),this);
            detailsList = (ListView) findViewById(R.id.paymentDetailsList);
            availableLayout = (LinearLayout) findViewById(R.id.payment_available);
            // prefs must exist before fetchPaymentList, which reads the user id from it.
            prefs = new AppPreferences(this);
            fetchPaymentList();
            AppUtils.logUserAction(this.getResources().getString(R.string.security_deposite_details),this);
        } catch (Exception e){
            ErrorLogger.logError(SecurityPaymentHistoryActivity.this.toString(),e);
        } catch (OutOfMemoryError e){
            ErrorLogger.logError(SecurityPaymentHistoryActivity.this.toString(), e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refund_eligiblity_menu, menu);
        // Every inflated menu item is set to show in the action bar when there is room.
        for (int i=0;i<menu.size();i++){
            menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stored before the branches, so it holds the view of the last item tapped, even for the
        // up arrow.
        actionView = item.getActionView();
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // The refresh item opens the refund terms. Offline, only an alert is shown.
        if (item.getItemId() == R.id.refresh){
            if (NetworkUtils.isNetworkAvailable(this)){
                fetchRefundTerms();
            }else {
                UiHelper.showAlert(this.getResources().getString(R.string.no_internet_available),this);
            }
        }
        // Handled items also fall through to the superclass, which returns its own result.
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Session tracking and Google Analytics reporting are started here and ended in onStop, so
        // each visible period is reported as one pair.
        com.analytics.tracking.SessionTracker.startSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);          //Google analytics
    }

    @Override protected void onStop() {
        super.onStop();
        com.analytics.tracking.SessionTracker.endSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // The sheet is dismissed before the activity is torn down, so its window is not left
        // attached to a destroyed activity.
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Callback from DeactivateAccountFragment that sets the action bar title to the text it
     * passes.
     */
    @Override
    public void selectScreen(String screenNumber) {
        getSupportActionBar().setTitle(screenNumber);
    }

    /**
     * Builds a full-screen dialog anchored to the bottom, listing termsItems through
     * ChapterAdapter. termsItems must be filled first, which only the code 313 response does.
     */
    public void openStatusBottomSheet(View anchorView) {

        try {
            View view = getLayoutInflater().inflate(R.layout.activity_refund_steps_and_reason, null);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.info_list);
            ImageView exit = (ImageView) view.findViewById(R.id.exit);
            TextView btn = (TextView) view.findViewById(R.id.btn);
            // The button reads as the deactivate label in refund mode and as cancel otherwise.
            // Both labels lead to openListFragment.
            btn.setText(isRefundMode ? getResources().getString(R.string.deactive_cap) : getResources().getString(R.string.cancel));
            ChapterAdapter adapter = new ChapterAdapter(this, termsItems);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Orientation 1 is vertical, so a divider is drawn between rows.
            recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
            recyclerView.setAdapter(adapter);

            bottomSheet = new Dialog(this, R.style.MaterialDialogSheet);
            bottomSheet.setContentView(view);
            bottomSheet.setCancelable(true);
            // Dialog windows wrap their content by default, so the layout is set after
            // setContentView to make the sheet fill the screen.
            bottomSheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            bottomSheet.getWindow().setGravity(Gravity.BOTTOM);
            bottomSheet.show();

            btn.setOnClickListener((view1) -> openListFragment(view1));

            exit.setOnClickListener((view1) -> dismissBottomSheet(view1));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e){
            ErrorLogger.logError(SecurityPaymentHistoryActivity.this.toString(),e);
        }

    }

    /**
     * Bound to the sheet's exit icon; it closes the dialog and nothing else.
     */
    private void dismissBottomSheet(View view) {
        bottomSheet.dismiss();
    }
}
