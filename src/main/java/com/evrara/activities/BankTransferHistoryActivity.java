/*
 * Fetches the signed-in user's transfer history from the server once, when the screen is created,
 * and shows it as a divided vertical list. onCreate must create the binding and the preferences
 * before loadTransferHistory runs, because the request reads the session from the preferences and
 * the reply writes into the binding's views. The reply arrives in onResponse(Object, int) and a
 * failure arrives in onErrorResponse(VolleyError, int); both are keyed by request id 576. A
 * failure opens a dialog whose Retry button sends that id through retryAfterDialog back to
 * loadTransferHistory. A progress indicator covers each request from sending until a callback.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import android.support.v7.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;

import com.evrara.R;
import com.evrara.adapters.HistoryAdapter;
import com.evrara.databinding.ActivityBankTransferHistoryBinding;
import com.evrara.models.TransferHistoryResponse;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.AppUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.AppPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen that asks the server for the user's transfer history once, on create, and lists it or
 * shows an empty-state text; Response.Listener and Response.ErrorListener are the callbacks the request uses to report success
 * and failure.
 */
public class BankTransferHistoryActivity extends AppCompatActivity implements Response.Listener, Response.ErrorListener {

    /**
     * Set once in onCreate from the layout; onResponse(Object, int) switches between its
     * recyclerView and txtNoData through it.
     */
    private ActivityBankTransferHistoryBinding binding;
    /**
     * Holds the builder, session id and user id that loadTransferHistory sends; created in
     * onCreate before the first request.
     */
    private AppPreferences sessionManager;

    /********************
     * HERE : WE HAVE THE RETRY ONLINE DIALOG DECLARATION FOR SHOW DIALOG
     ***********************/
    private void showErrorDialog(String errorMsg, Activity activity, int requestCode) {
        // Cancelable alert with a single Retry button; closing it with the back key dismisses it
        // without resending anything.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(errorMsg)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, id) -> {
                    // The request code captured here is what retryAfterDialog matches, so a code
                    // it does not know only closes the dialog.
                    retryAfterDialog(requestCode, dialog, id);
                });
        builder.show();
    }


    /**
     * Sends a POST with the session fields; request id 576 is what onResponse(Object, int) and the retry
     * dialog use to recognise this call.
     */
    private void loadTransferHistory() {
        try {
            // A new map is built on each call, so a retry sends the values currently stored in the
            // preferences.
            Map<String, String> params = new HashMap<>();
            params.put("type", "OrderHistory");
            params.put("builder", sessionManager.getBuilder());
            params.put("session_id", sessionManager.getSessionId());
            params.put("user_id", sessionManager.getUserId());
            // Only the keys are logged so the session id stays out of the log
            Log.e("TransferWS", params.keySet().toString());
            if (NetworkUtils.isNetworkAvailable(BankTransferHistoryActivity.this)) {
                GsonRequest<TransferHistoryResponse> loginRequest = new GsonRequest<>(Request.Method.POST,
                        "https://www.learnportal.example/TWS_2021/Transfer.php", BankTransferHistoryActivity.this, this,
                        576, TransferHistoryResponse.class);
                // With caching off, every load and retry goes to the server rather than replaying
                // a stored reply.
                loginRequest.setShouldCache(false);
                loginRequest.setParams(params);
                // Volley adds timeout times multiplier after each failed try, so with 1.0 the
                // timeout doubles: up to four attempts at 30, 60, 120 and 240 seconds before
                // onErrorResponse(VolleyError, int) runs.
                loginRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3,
                        1.0f));
                // The progress shown here is hidden by onResponse(Object, int) or onErrorResponse(VolleyError, int); the offline branch never shows
                // it, so nothing is left spinning.
                UiHelper.showProgress(BankTransferHistoryActivity.this);
                // The request goes onto the app-wide Volley queue; its callbacks come back on the
                // main thread after this method has returned.
                VolleySingleton.getInstance(BankTransferHistoryActivity.this).addToRequestQueue(loginRequest);
            } else {
                // When offline, no request is made and nothing retries by itself; the only paths
                // that call this method again are onCreate and the retry dialog.
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to reach
            // the logger.
            ErrorLogger.logError(toString(), e);
        }
    }

    private void retryAfterDialog(int requestCode, DialogInterface dialogInterface, int i) {
        // 576 is the only code this screen sends, so any other code only dismisses the dialog.
        if (requestCode == 576) {
            loadTransferHistory();
        }
        dialogInterface.dismiss();
    }

    @Override
    public void onResponse(Object response, int requestId) {
        // Replies with any other id skip straight to the final hideProgress.
        if (requestId == 576) {
            try {
                // The cast holds because id 576 is created with TransferHistoryResponse.class; a
                // mismatch throws ClassCastException, which the catch below prints.
                TransferHistoryResponse transactionHistoryResponse = (TransferHistoryResponse) response;
                // When the server reports an error, its message is shown and the list views are
                // left as they were.
                if (transactionHistoryResponse.isError()) {
                    AppUtils.showInfoAlert(getResources().getString(R.string.oops), transactionHistoryResponse.getMessage(),
                            BankTransferHistoryActivity.this);
                } else {
                    // A null history list throws here and is caught, so neither the list nor the
                    // empty text changes.
                    if (!transactionHistoryResponse.getHistory().isEmpty()) {
                        // The items are copied into a new ArrayList, so the adapter holds its own
                        // list rather than the response's.
                        ArrayList<TransferHistoryResponse.HistoryItem> list = new ArrayList<>();
                        list.addAll(transactionHistoryResponse.getHistory());
                        binding.txtNoData.setVisibility(View.GONE);
                        binding.recyclerView.setVisibility(View.VISIBLE);
                        HistoryAdapter historyAdapter = new HistoryAdapter(BankTransferHistoryActivity.this, list);
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                        binding.recyclerView.setLayoutManager(mLayoutManager);
                        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
                        binding.recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
                        binding.recyclerView.setAdapter(historyAdapter);
                        UiHelper.hideProgress();
                        historyAdapter.notifyDataSetChanged();
                    } else {
                        // An empty history hides the list and shows the no-data text in its place.
                        binding.recyclerView.setVisibility(View.GONE);
                        binding.txtNoData.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // This runs for every id and every outcome, including caught exceptions, so the progress
        // from loadTransferHistory is always closed.
        UiHelper.hideProgress();
    }


    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        // A finishing activity cannot host a dialog, so failures that arrive after leaving only
        // close the loader.
        UiHelper.hideProgress();
        if (!isFinishing()) {
            // Offer a retry for the failed request, with a message matching the error type
            if (error instanceof TimeoutError) {

                showErrorDialog(getResources().getString(R.string.timeout_error), BankTransferHistoryActivity.this, requestId);
            } else if (error instanceof NoConnectionError) {
                // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested
                // before the NetworkError branch or offline failures would get the general network
                // message.
                showErrorDialog(getResources().getString(R.string.no_connection), BankTransferHistoryActivity.this, requestId);
            } else if (error instanceof com.android.volley.AuthFailureError) {
                showErrorDialog(getResources().getString(R.string.auth_failure), BankTransferHistoryActivity.this, requestId);
            } else if (error instanceof ServerError) {
                showErrorDialog(getResources().getString(R.string.server_eror), BankTransferHistoryActivity.this, requestId);
            } else if (error instanceof NetworkError) {
                showErrorDialog(getResources().getString(R.string.netowork_error), BankTransferHistoryActivity.this, requestId);
            } else {
                // Any other VolleyError subtype, such as a parse failure, gets the general
                // web-service message.
                showErrorDialog(getResources().getString(R.string.webservice_error), BankTransferHistoryActivity.this, requestId);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before loadTransferHistory runs, because the reply writes into
        // its views.
        binding = (ActivityBankTransferHistoryBinding) DataBindingUtil.setContentView(this, R.layout.activity_bank_transfer_history);
        AppUtils.setupToolbarWithBack(getResources().getString(R.string.bank_transfer_history), this);

        // The preferences must be created before loadTransferHistory, which reads the session
        // fields from them.
        sessionManager = new AppPreferences(this);
        loadTransferHistory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves the same as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
