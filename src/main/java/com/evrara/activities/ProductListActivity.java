/*
 * Shows a list of products fetched from the server and opens a product's detail screen when a row
 * is tapped. onCreate binds the list view, calls loadProducts, and registers a receiver that
 * closes the screen on an "auth_failed_finish" broadcast. The POST request comes back through
 * onResponse or onErrorResponse tagged with requestCode305. A successful response fills the list
 * and wires row taps to openProductDetails, while a false success flag shows the server message in
 * an offers dialog. Every failure path shows an alert whose retry button calls loadProducts again.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.chabbal.slidingdotsplash.SlidingSplashView;
import com.evrara.R;
import com.evrara.adapters.ProductListAdapter;
import com.evrara.model.ProductsResponse;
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
 * Serves as both the success and the error listener, so a request built with "this, this" reports
 * back to this activity's onResponse or onErrorResponse.
 */
public class ProductListActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener {
    AppPreferences sessionManager;
    private ListView productList;
    SlidingSplashView brandPager;
    /**
     * Created in onCreate; the lifecycle callbacks below forward onStart, onResume, onStop,
     * onNewIntent and saved state to it.
     */
    private MoEHelper moEHelper;
    /**
     * Non-null only while the receiver is registered; onDestroy nulls it after unregistering so a
     * second call skips unregisterReceiver.
     */
    private BroadcastReceiver br;

    /**
     * Shows error dialog
     */
    private void showErrorDialog(String message, final Context context, final int requestCode) {

        // The dialog is cancelable, so Back closes it without retrying. The retry button hands the
        // original request code to retryLoad so it knows which request to repeat.
        final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setMessage(message)
                .setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true)
                // set retry button text string
                .setNeutralButton(R.string.retry, (dialog12, which) -> retryLoad(requestCode, dialog12, which)).show();
    }

    // Retry loading the products
    private void retryLoad(int requestCode, DialogInterface dialog, int whichButton) {

        // requestCode305 is the only code with a repeat path; for any other code the dialog just
        // closes.
        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode305) {
            loadProducts();
        }

        // Runs for every request code, so the dialog closes whether or not a request was reissued.
        dialog.dismiss();

    }

    /**
     * Method to bind Views
     */
    private void bindViews() {

        // Must run after setContentView, because findViewById searches the inflated layout;
        // onResponse relies on productList being set here.
        productList = (ListView) findViewById(R.id.product_list);
        brandPager = (SlidingSplashView) findViewById(R.id.brand_pager);
    }


    /**
     * Method to request for products response, to the server
     */
    public void loadProducts() {

        // Builds the form parameters, then sends the request only when a network is available.
        // Otherwise it shows a no-internet alert and sends nothing, so neither callback fires.
        try {
            Map<String, String> params = new HashMap<>();
            // The only parameter is the service name "getProductList", sent under the RedeemOrder
            // service key.
            params.put(ApiConstants.Endpoints.RedeemOrder.serviceKey, "getProductList");
            Log.e("categoryParams", params.toString());
            // Check net connection before making webservice call
            if (NetworkUtils.isNetworkAvailable(this)) {

                // The body is parsed into ProductsResponse, and requestCode305 is handed back to
                // the callbacks so onResponse and retryLoad can recognise this request.
                GsonRequest<ProductsResponse> objGsonRequest = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.RedeemOrder.url, this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode305, ProductsResponse.class);

                // Disable caching of volley
                objGsonRequest.setShouldCache(false);
                // Adding params
                objGsonRequest.setParams(params);
                // Volley's DefaultRetryPolicy adds timeout × multiplier on each retry. With 30000
                // ms, 3 retries and 1.0, the attempts time out at 30, 60, 120 and 240 s. That is
                // up to four tries before onErrorResponse gets a TimeoutError.
                objGsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                // Start progress dialog
                UiHelper.showLoading(this);
                // Adding volley request to request queue
                VolleySingleton.getInstance(this).addToRequestQueue(objGsonRequest);
            } else {
                // Show net connection not available
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }

        } catch (Exception e) {
            // Exceptions are only printed here; no alert is shown to the user.
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
            ErrorLogger.logError(this.toString(), error);
        }
    }

    /**
     * Chooses the alert text from the Volley error subclass. In Volley, NoConnectionError extends
     * NetworkError, so it is tested first; otherwise a lost connection would get the generic
     * network message.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {

        // dismiss progress dialog
        if (!this.isFinishing()) {

            // Each branch dismisses the loading dialog before showing its alert, so the spinner
            // never stays under the alert.
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.timeout_error), this, requestCode);
            } else if (error instanceof com.android.volley.NoConnectionError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.no_connection), this, requestCode);
            } else if (error instanceof com.android.volley.AuthFailureError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.auth_failure), this, requestCode);
            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.server_eror), this, requestCode);
            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.netowork_error), this, requestCode);
            } else {
                // Dismiss progress dialog
                UiHelper.dismissLoading();
                // Show webservice issue
                showErrorDialog(getResources().getString(R.string.webservice_error), this, requestCode);
            }

        } else {
            // When the activity is finishing, only the spinner is cleared, which avoids opening a
            // dialog on a screen that is going away.
            UiHelper.dismissLoading();
        }
    }

    /**
     * Called when a response is received.
     *
     * @param object      The parsed response
     * @param requestCode The request code of the call
     */
    @Override
    public void onResponse(Object object, int requestCode) {

        // Only requestCode305 is handled; a response with any other code changes nothing,
        // including the loading dialog.
        try {
            ProductsResponse response = null;

            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode305) {
                // If object is null, getProducts throws NullPointerException. That is caught below
                // and shows the retryable error dialog.
                response = (ProductsResponse) object;

                // A response with a null product list is dropped silently after the loading dialog
                // is dismissed.
                if (response.getProducts() != null) {


                    // getSuccess() is compared with equals, so a null success flag throws and is
                    // caught below, which dismisses the spinner and shows an error.
                    if (response.getSuccess().equals(true)) {
                        // The products go into a new ArrayList before being handed to the adapter.
                        ArrayList<ProductsResponse.Product> products = new ArrayList(response.getProducts());
                        ProductListAdapter productAdapter = new ProductListAdapter(this, products);
                        productList.setAdapter(productAdapter);
                        productList.setScrollingCacheEnabled(false);
                        UiHelper.dismissLoading();
                        // response is assigned after its declaration, so it is not effectively
                        // final. The lambda below needs this final copy to capture it.
                        final ProductsResponse productsResponse = response;
                        // position indexes productsResponse.getProducts(), the same list the
                        // adapter was built from. For example, tapping row 2 opens the product at
                        // index 2.
                        productList.setOnItemClickListener((parent, v, position, id) -> openProductDetails(productsResponse, parent, v, position, id));
                    } else if (response.getSuccess().equals(false)) {
                        UiHelper.dismissLoading();
                        showOffersDialog(response.getMessage() , this);
                    }

                } else {
                    UiHelper.dismissLoading();
                }

            }

        } catch (Exception e) {
            // The same request code is passed on, so the retry button reissues loadProducts.
            e.printStackTrace();
            UiHelper.dismissLoading();
            showErrorDialog(getResources().getString(R.string.webservice_error), this, requestCode);
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }

    /**
     * This method opens the detailed view of the Product selected
     */
    private void openProductDetails(ProductsResponse response, AdapterView<?> parent, View v, int position, long id) {
        // Only the product id is passed, under the extra key "product_id". finish() then removes
        // this list from the back stack.
        Intent intent = new Intent(this, ProductDetailsActivity.class);
        intent.putExtra("product_id", response.getProducts().get(position).getProductId());
        startActivity(intent);
        finish();
    }

    /**
     * Shows the offers message dialog
     */
    public void showOffersDialog(String message, Context mContext) {
        // The dialog uses the default theme, and its OK button only closes it; nothing is
        // reloaded.
        AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage(message)
                .setTitle("Offers").setIcon(R.drawable.nabu).setCancelable(true)
                // set ok button
                .setNeutralButton(android.R.string.ok, (dialog1, whichButton) -> dismissDialog(dialog1, whichButton)).show();
    }

    private static void dismissDialog(DialogInterface dialog1, int whichButton) {
        dialog1.dismiss();
    }

    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    /**
     * Order matters: the layout is set before bindViews, and bindViews runs before loadProducts so
     * productList exists when the response arrives. Any exception is logged, and setup stops at
     * the failing step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_product_list);
            sessionManager = new AppPreferences(this);
            AppUtils.setupToolbarWithBack("Voucher List", this);
            moEHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            com.google.android.gms.analytics.Tracker mTracker = AnalyticsA.getTracker();
            mTracker.setScreenName("ProductDetails");
            mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
            bindViews();
            loadProducts();


            br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent intent) {
                    String action = intent.getAction();
                    // Finishes this screen when the auth-failure broadcast arrives.
                    if (action.equals("auth_failed_finish")) {
                        ProductListActivity.this.finish();
                    }
                }
            };

            // The receiver is registered in onCreate and unregistered in onDestroy.
            registerReceiver(br, new IntentFilter("auth_failed_finish"));


        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }

    /**
     * Every inflated item is forced to SHOW_AS_ACTION_IF_ROOM, overriding whatever the menu
     * resource sets.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.voucher_menu, menu);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return true;


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            moEHelper.onNewIntent(this, intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Home goes back and finishes. The order history item opens VoucherHistoryActivity and then
     * falls through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        } else if (i == R.id.order_history) {
            AppUtils.openActivity(this, VoucherHistoryActivity.class);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The receiver is unregistered before super.onDestroy, matching its registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (br != null) {
            unregisterReceiver(br);
            br = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            moEHelper.onRestoreInstanceState(savedInstanceState);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        moEHelper.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            moEHelper.onSaveInstanceState(outState);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the tracking session and analytics reporting; onStop ends both, so the two calls stay
     * paired.
     */
    @Override
    protected void onStart() {
        super.onStart();
        moEHelper.onStart(this);
        com.analytics.tracking.SessionTracker.startSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        moEHelper.onStop(this);
        com.analytics.tracking.SessionTracker.endSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


}
