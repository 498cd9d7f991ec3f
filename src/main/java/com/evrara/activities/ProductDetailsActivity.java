/*
 * Shows one redeemable voucher product and lets the user buy it with wallet balance. onCreate
 * reads the product id and sends a details request (code 304). Its reply fills the texts and
 * either a range spinner or a slab spinner, whose choice becomes the amount. The buy button sends
 * a user-details request (code 306); that reply checks the auth state and the wallet balance
 * before the coupon request (code 307) is sent with the amount and quantity. All three replies
 * come back to onResponse(Object, int), which branches on the request code, and they share the selection
 * fields set by the spinner listeners.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.squareup.picasso.Picasso;
import com.evrara.R;
import com.evrara.model.BlockStatusResponse;
import com.evrara.model.ProductDetails;
import com.evrara.model.UserProfile;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.Resettable;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each request built here passes this activity as both listener arguments, and the onResponse
 * and onErrorResponse overrides below branch on the same request codes used to build them.
 */
public class ProductDetailsActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener, Resettable{
    ImageView productImage;
    TextView productName,longDescription,shortDescription,buyButton,termsAndConditions;
    LinearLayout slabLayout, rangeLayout;

    /**
     * selectedSlab and selectedRange are always set together to the same spinner text.
     * selectedRange is the one parsed as the amount and sent with the coupon request.
     */
    String productId,slabValues,selectedSlab="";
    String productTitle = "", transactionId = "", transactionDate = "",transactionStatus = "",paymentFlag="false",selectedRange = "";
    String transactionMessage = "";
    /**
     * Bounds and step of the Range price list, parsed from the product details; both rangeFrom and
     * rangeTo are included in the list.
     */
    int rangeFrom,rangeTo,rangeStep;
    /**
     * Quantity text from "1" to "10"; it stays empty until the quantity spinner reports a
     * selection.
     */
    String selectedQuantity = "";
    String[] slabArray;
    List<String> slabList;
    Spinner slabSpinner,rangeSpinner,quantitySpinner;
    private MoEHelper moEHelper;
    AppPreferences userPreferences;
    private com.google.android.gms.analytics.Tracker tracker;
    /**
     * Backing lists for the range and quantity spinners. onCreate creates them before initViews,
     * because initViews fills quantityValues straight away.
     */
    ArrayList<String> rangeValues,quantityValues;
    ArrayList<Object> historyList;

    /**
     * Must run after setContentView and after quantityValues exists. It binds the views, creates
     * the preferences object the requests read, and fills the quantity spinner.
     */
    private void initViews() {
        productImage = (ImageView) findViewById(R.id.product_image);
        productName = (TextView) findViewById(R.id.product_name);
        buyButton = (TextView) findViewById(R.id.buy);
        userPreferences = new AppPreferences(this);
        longDescription = (TextView) findViewById(R.id.product_long_description);
        shortDescription = (TextView) findViewById(R.id.product_short_description);
        slabLayout = (LinearLayout)findViewById(R.id.slap_layout);
        rangeLayout = (LinearLayout)findViewById(R.id.range_layout);
        termsAndConditions = (TextView)findViewById(R.id.t_n_c);
        quantitySpinner = (Spinner) findViewById(R.id.quantity);
        slabSpinner = (Spinner)findViewById(R.id.slab);
        rangeSpinner = (Spinner)findViewById(R.id.range);
        // Buying starts with a new user-details request, not the coupon request, so auth state and
        // balance are checked on every tap.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestUserDetails();
            }
        });

        // Adds "1" through "10"; the loop stops before 11.
        for (int i=1; i<11;  i++){
            quantityValues.add(""+i);
        }
        Log.e("quantity_values",""+quantityValues);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ProductDetailsActivity.this, android.R.layout.simple_spinner_item,quantityValues);
        quantitySpinner.setAdapter(dataAdapter);
        // A Spinner reports its initial position once it is laid out, so selectedQuantity normally
        // becomes "1" without a tap.
        quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                String item = parent.getItemAtPosition(position).toString();
                Log.e("Selected Item of range",""+item);
                selectedQuantity = item;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Posts a userDetail query for this product, user and builder id with code 306, and the reply
     * decides whether requestCoupon runs. Without a network it shows only the no-internet alert,
     * with no loader.
     */
    public void requestUserDetails() {
        try {
            Log.e("callUserDetailsWS","service called");
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.RedeemOrder.serviceKey, "userDetail");
            params.put(ApiConstants.Endpoints.RedeemOrder.productIdKey, productId);
            params.put(ApiConstants.Endpoints.RedeemOrder.userIdKey, userPreferences.getUserId());
            params.put(ApiConstants.Endpoints.RedeemOrder.builderKey, userPreferences.getBuilder());

            Log.e("ProductParams", params.toString());

            if (NetworkUtils.isNetworkAvailable(ProductDetailsActivity.this)) {
                GsonRequest gsonRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.RedeemOrder.url, ProductDetailsActivity.this, ProductDetailsActivity.this, ApiConstants.Endpoints.RequestCodes.requestCode306, UserProfile.class);
                gsonRequest.setParams(params);
                // 30 s initial timeout, up to 3 retries, and a backoff multiplier of 1, so every
                // attempt keeps the same timeout.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
                // onResponse and onErrorResponse both dismiss the loader shown here.
                UiHelper.showLoading(ProductDetailsActivity.this);
                VolleySingleton.getInstance(ProductDetailsActivity.this).addToRequestQueue(gsonRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), ProductDetailsActivity.this);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; it is
            // passed to ErrorLogger rather than printed.
            ErrorLogger.logError(toString(),e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        UiHelper.dismissLoading();
        UiHelper.showAlert(getResources().getString(R.string.webservice_error), ProductDetailsActivity.this);
    }

    private static AlertDialog.Builder alertDialogBuilder;
    @Override
    public void onResponse(Object response, int requestCode) {
        UiHelper.dismissLoading();

        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode304) {
                ProductDetails details = (ProductDetails) response;
                // A "block" status skips filling the page and opens BlockRedeemActivity, with the
                // block text saved as event text. A status that is neither "block" nor "unblock"
                // changes nothing.
                if(details.getBlockStatus().equalsIgnoreCase("block")){
                    Intent i = new Intent(this,BlockRedeemActivity.class);
                    userPreferences.setEventText(details.getBlockText().toString());
                    startActivity(i);
                }

                else if(details.getBlockStatus().equalsIgnoreCase("unblock")) {

                    if (details.getSuccess().equals(true)) {

                        productName.setText(details.getName().toString().trim());
                        longDescription.setText(details.getDescription().toString().trim());
                        UiHelper.addReadMoreLink(longDescription,3,"View More",true);
                        shortDescription.setText(details.getShortDescription().trim());
                        termsAndConditions.setText(details.getTncMobile().toString().trim());
                        UiHelper.addReadMoreLink(termsAndConditions,3,"View More",true);
                        slabValues = details.getCustomDenominations().toString().trim();
                        // A non-numeric min, max or step throws NumberFormatException, which the
                        // outer catch takes. The image, the spinners and productTitle are then
                        // left unset.
                        rangeFrom = Integer.parseInt(details.getMinCustomPrice().trim());
                        rangeTo = Integer.parseInt(details.getMaxCustomPrice().trim());
                        rangeStep = Integer.parseInt(details.getRange().trim());

                        // For example, "100,250,500" becomes a three-item slab list in that order.
                        slabArray = slabValues.split(",");
                        slabList = Arrays.asList(slabArray);

                        // An empty image string leaves the image view as laid out.
                        if (!details.getImages().equalsIgnoreCase("")) {
                            Picasso.with(ProductDetailsActivity.this).load(details.getImages()).into(productImage);
                        }

                        // Only one of the two layouts is shown. A price type that is neither Range
                        // nor Slab shows no price spinner, so selectedRange stays empty.
                        if (details.getPriceType().equalsIgnoreCase("Range")) {
                            rangeLayout.setVisibility(View.VISIBLE);
                            slabLayout.setVisibility(View.GONE);

                            // Both ends are included: from 100 to 500 with step 100 gives "100",
                            // "200", "300", "400", "500".
                            for(int i = rangeFrom; i <=rangeTo; i=i+rangeStep){
                                rangeValues.add(""+i);
                            }
                            Log.e("range_values",""+rangeValues);

                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ProductDetailsActivity.this, android.R.layout.simple_spinner_item,rangeValues);
                            rangeSpinner.setAdapter(dataAdapter);
                            rangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // On selecting a spinner item
                                    selectedSlab = parent.getItemAtPosition(position).toString();
                                    Log.e("Selected Item of range",""+selectedSlab);
                                    selectedRange = selectedSlab;
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                }
                            });
                        }

                        else if (details.getPriceType().equalsIgnoreCase("Slab")) {
                            rangeLayout.setVisibility(View.GONE);
                            slabLayout.setVisibility(View.VISIBLE);
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ProductDetailsActivity.this, android.R.layout.simple_spinner_item, slabList);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            slabSpinner.setAdapter(dataAdapter);
                            slabSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // On selecting a spinner item
                                    selectedSlab = parent.getItemAtPosition(position).toString();
                                    Log.e("Selected Item of slab",""+selectedSlab);
                                    selectedRange = selectedSlab;
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                }
                            });
                        }
                        // productTitle is sent as the product name in the coupon request.
                        productTitle = details.getName().toString().trim();
                    } else {
                        Toast.makeText(ProductDetailsActivity.this, details.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    UiHelper.dismissLoading();
                }
            } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode306){
                // A null reply does nothing beyond the loader dismissal at the top.
                if(response!=null) {
                    UserProfile analytics = (UserProfile) response;
                    if (analytics.getAuthStatus().equals(true)) {

                        if (analytics.getSuccess().equalsIgnoreCase("true")) {

                            // Stores the server's wallet balance in preferences before the price
                            // check.
                            userPreferences.setWalletBalanceAlt(analytics.getWalletBalance().trim());
                            // The reply's profile fields are copied into the transaction fields as
                            // they stand.
                            transactionId = analytics.getFirstName().trim();
                            transactionDate = analytics.getLastName().trim();
                            transactionStatus = analytics.getEmail().trim();
                            transactionMessage = analytics.getMobile().trim();
                            paymentFlag = "false";

                            // An empty selectedRange or selectedQuantity shows an alert, and no
                            // coupon is requested.
                            if (selectedRange.isEmpty() || selectedQuantity.isEmpty()) {
                                AppUtils.showInfoAlert("Oops!!!", "Please select a price and quantity", ProductDetailsActivity.this);
                                return;
                            }
                            int amount = Integer.parseInt(selectedRange);
                            int qty = Integer.parseInt(selectedQuantity);

                            // For example, amount 500 × quantity 3 = 1500. With a wallet balance
                            // of 1000 the insufficient-balance alert shows; with 2000
                            // requestCoupon runs. A price equal to the balance passes.
                            int net_price = amount * qty;
                            Log.e("net_price",""+net_price);

                            if (net_price > Double.parseDouble(analytics.getWalletBalance().toString().trim())) {
                                AppUtils.showInfoAlert("Oops!!!", "You don't have sufficient balance in your wallet", ProductDetailsActivity.this);
                            }
                            else {
                                requestCoupon();
                            }
                        }

                        else if(analytics.getSuccess().equalsIgnoreCase("false") && analytics.getMessage().equalsIgnoreCase("Sorry your request cannot be processed due to Insufficient balance in your Wallet!")){
                            AppUtils.showInfoAlert("Oops!!!",analytics.getMessage().toString(),ProductDetailsActivity.this);
                        }

                        else {
                            // Opens StepBasicDetailsActivity with editBasic turned off and
                            // broadcasts auth_failed_finish; this activity is not finished here.
                            userPreferences.setEditBasic(false);
                            Intent i = new Intent(ProductDetailsActivity.this, StepBasicDetailsActivity.class);
                            startActivity(i);
                            sendBroadcast(new Intent("auth_failed_finish"));
                        }

                    } else if (analytics.getAuthStatus().equals(false)) {
                        // Not authenticated: opens login, finishes this screen and broadcasts
                        // auth_failed_finish.
                        startActivity(new Intent(ProductDetailsActivity.this, LoginActivity.class));
                        finish();
                        sendBroadcast(new Intent("auth_failed_finish"));
                    }
                }

            } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode307) {
                // Exceptions in this branch, such as a null block status, are printed by this
                // inner catch and never reach the outer one.
                try {
                    BlockStatusResponse blockStatusResponse = (BlockStatusResponse) response;
                    if(blockStatusResponse.getBlockStatus().equalsIgnoreCase("block")){
                        Intent i = new Intent(this,BlockRedeemActivity.class);
                        userPreferences.setEventText(blockStatusResponse.getBlockText().toString());
                        startActivity(i);
                    }

                    else if(blockStatusResponse.getBlockStatus().equalsIgnoreCase("unblock")) {
                        historyList = new ArrayList<>();

                        // On success, AppUtils shows the server message and opens
                        // VoucherHistoryActivity. On failure, the same message appears in an info
                        // alert.
                        if (blockStatusResponse.getSuccess().equals(true)) {
                            AppUtils.showAlertAndOpen("Successfull", blockStatusResponse.getMessage(), this, VoucherHistoryActivity.class);
                        } else {
                            AppUtils.showInfoAlert("Failed", blockStatusResponse.getMessage(), this);
                            }
                        }
                    }catch (Exception e){
                    e.printStackTrace();
                    }
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            ErrorLogger.logError(toString(),e);
        }
    }

    @Override
    public void onMapResponse(Map response, int requestCode) {

    }

    /**
     * Posts getProductDetail with code 304, sending the product id and the user id (the wallet's block state comes back).
     */
    public void requestProductDetails(){
        try{
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.RedeemOrder.serviceKey, "getProductDetail");
            params.put(ApiConstants.Endpoints.RedeemOrder.productIdKey, productId);
            params.put(ApiConstants.Endpoints.RedeemOrder.userIdKey, userPreferences.getUserId());

            Log.e("ProductParams", params.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest gsonRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.RedeemOrder.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode304, ProductDetails.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(params);
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch(Exception e){
            e.printStackTrace();
        }catch (OutOfMemoryError e)
        {
            ErrorLogger.logError(toString(),e);
        }
    }

    /**
     * Posts getCoupon with the user, product id, product name, amount, quantity and builder id,
     * using code 307. It is called only from the 306 branch after the balance check passes.
     */
    public void requestCoupon(){
        try{
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.RedeemOrder.serviceKey, "getCoupon");
            params.put(ApiConstants.Endpoints.RedeemOrder.userIdKey, userPreferences.getUserId());
            params.put(ApiConstants.Endpoints.RedeemOrder.productIdKey, productId);
            params.put(ApiConstants.Endpoints.RedeemOrder.productNameKey, productTitle);
            // The amount is sent as the raw spinner text.
            params.put(ApiConstants.Endpoints.RedeemOrder.productAmountKey, selectedRange);
            params.put(ApiConstants.Endpoints.RedeemOrder.productQtyKey, selectedQuantity);
            params.put(ApiConstants.Endpoints.RedeemOrder.builderKey, userPreferences.getBuilder());

            Log.e("ProductParams", params.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest gsonRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.RedeemOrder.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode307, BlockStatusResponse.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(params);
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            ErrorLogger.logError(toString(),e);
        }
    }

    @Override
    public void onReset() {
        userPreferences.clear();
        Intent i2 = new Intent(ProductDetailsActivity.this, LoginActivity.class);
        i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i2);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Order matters: the lists must exist before initViews, and initViews must bind the
            // views and preferences before requestProductDetails, whose reply fills them.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_product_details);
            AppUtils.setupToolbarWithBack("Voucher Details", this);
            moEHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);

            tracker = AnalyticsA.getTracker();
            tracker.setScreenName("ProductDetailsActivity");
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

            rangeValues = new ArrayList<>();
            quantityValues = new ArrayList<>();

            // If the intent has no product_id this is null, and null is then put into every
            // request's params.
            productId = getIntent().getStringExtra("product_id");
            initViews();
            requestProductDetails();

        } catch (Exception e) {
            // Any failure during setup is logged and the screen stays open, possibly only partly
            // set up.
            ErrorLogger.logError(toString(), e);
        }
        catch (OutOfMemoryError e)
        {
            ErrorLogger.logError(toString(),e);
        }
    }

    @Override
    protected void onNewIntent(Intent mIntent){
        super.onNewIntent(mIntent);
        try {
            // Lifecycle events are passed to MoEHelper, and its exceptions are printed so they do
            // not stop the activity.
            moEHelper.onNewIntent(this,mIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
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
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        try {
            moEHelper.onRestoreInstanceState(savedInstanceState);

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        moEHelper.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        try {
            moEHelper.onSaveInstanceState(outState);

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each call made here has a matching call with the same argument in onStop.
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
