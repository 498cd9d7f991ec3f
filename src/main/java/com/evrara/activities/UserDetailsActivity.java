package com.evrara.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.evrara.R;
import com.evrara.model.BlockStatusResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.Resettable;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.moe.pushlibrary.MoEHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the activity for getting the user information and placing the order
 */
public class UserDetailsActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener, Resettable {

    /**
     * Replaced on each showAlert call, so it only ever holds the most recent builder of this
     * instance.
     */
    private AlertDialog.Builder dialogBuilder;
    private TextView checkoutButton;
    private MoEHelper moeHelper;
    private Tracker analytics;
    private AppPreferences session;
    private EditText firstNameField, lastNameField, emailField;
    private String productName = "";
    private String firstName = "";
    private String lastName = "";
    private String productQty = "";
    private String productAmount = "";
    private String email = "";
    private String userUpdate = "false";
    private String productId = "";
    private String mobile = "";
    private int totalAmount = 0;

    /**
     * Initializes views
     */
    private void initViews() {
        firstNameField = (EditText) findViewById(R.id.first_name);
        lastNameField = (EditText) findViewById(R.id.last_name);
        emailField = (EditText) findViewById(R.id.email);
        checkoutButton = (TextView) findViewById(R.id.checkout);

        // getStringExtra returns null for a missing extra, so these overwrite the empty-string
        // defaults with null when the caller leaves a key out.
        productId = getIntent().getStringExtra("product_id");
        productName = getIntent().getStringExtra("product_name");
        firstName = getIntent().getStringExtra("first_name");
        lastName = getIntent().getStringExtra("last_name");
        productQty = getIntent().getStringExtra("product_qty");
        productAmount = getIntent().getStringExtra("product_amt");
        email = getIntent().getStringExtra("email");
        mobile = getIntent().getStringExtra("mobile");
        userUpdate = getIntent().getStringExtra("user_update");

        // Pre-fills the editable fields. checkout() later sends what the user typed, not these
        // intent values.
        firstNameField.setText(firstName);
        lastNameField.setText(lastName);
        emailField.setText(email);

        checkoutButton.setOnClickListener(this);
    }

    /**
     * Shows a dialog with the given message and an OK button
     */
    @SuppressWarnings("deprecation")
    public void showAlert(String msg, Context context) {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(msg)
                .setIcon(R.drawable.nabu)
                .setTitle("Genext Students")
                .setCancelable(true)
                .setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();

    }

    /**
     * This method validates the user submitted information and checks whether the user has sufficient balance for completing the order
     */
    private void validateAndCheckout() {
        Toast toast = null;
        try {
            // Trimmed input is compared, so a field of only spaces counts as empty.
            if (!firstNameField.getText().toString().trim().equalsIgnoreCase("")) {
                if (!lastNameField.getText().toString().trim().equalsIgnoreCase("")) {
                    if (!emailField.getText().toString().trim().equalsIgnoreCase("")) {
                        if (UiHelper.isValidEmail(emailField.getText().toString().trim())) {
                            // The total is unit amount times quantity, e.g. "250" and "2" give
                            // 500. Both extras must parse as plain integers.
                            totalAmount = Integer.parseInt(productAmount.trim()) * Integer.parseInt(productQty.trim());
                            // The comparison is strictly greater, so a balance exactly equal to
                            // the total (500 against 500) still proceeds. The balance may have
                            // decimals.
                            if (totalAmount > Double.parseDouble(session.getWalletBalanceAlt().toString().trim())) {
                                showAlert("Sorry your request cannot be proceeded further due to Insufficient balance" + " " + "in your Wallet!", this);
                            } else {
                                checkout();
                            }
                        }
                        else {
                            toast = Toast.makeText(this, "Please enter enter a valid email address", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                    else {
                        toast = Toast.makeText(this, "Please enter your email", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    toast = Toast.makeText(this, "Please enter your last name", Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                toast = Toast.makeText(this, "Please enter your first name", Toast.LENGTH_SHORT);
                toast.show();

            }
        }catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method sends the user details to server for completing the order
     */
    public void checkout() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put(ApiConstants.Endpoints.RedeemOrder.serviceKey, "checkout");
            params.put(ApiConstants.Endpoints.RedeemOrder.userIdKey, session.getUserId());
            params.put(ApiConstants.Endpoints.RedeemOrder.productIdKey, productId);
            params.put(ApiConstants.Endpoints.RedeemOrder.productNameKey, productName);
            params.put(ApiConstants.Endpoints.RedeemOrder.productAmountKey, productAmount);
            params.put(ApiConstants.Endpoints.RedeemOrder.productQtyKey, productQty);
            params.put(ApiConstants.Endpoints.RedeemOrder.mobileKey, mobile);
            params.put(ApiConstants.Endpoints.RedeemOrder.emailKey, emailField.getText().toString().trim());
            params.put(ApiConstants.Endpoints.RedeemOrder.firstNameKey, firstNameField.getText().toString().trim());
            params.put(ApiConstants.Endpoints.RedeemOrder.lastNameKey, lastNameField.getText().toString().trim());
            params.put(ApiConstants.Endpoints.RedeemOrder.userUpdateKey, userUpdate);
            params.put(ApiConstants.Endpoints.RedeemOrder.builderKey, session.getBuilder());

            Log.e("ProductParams", params.toString());
            // With no connection, nothing is queued and no loader is shown, so only the alert
            // appears.
            if (NetworkUtils.isConnected(this)) {
                GsonRequest<BlockStatusResponse> gsonRequest = new GsonRequest<BlockStatusResponse>
                        (Request.Method.POST,
                                ApiConstants.Endpoints.RedeemOrder.url,
                                this,
                                this,
                                ApiConstants.Endpoints.RequestCodes.checkoutRequest,
                                BlockStatusResponse.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(params);
                // The retry policy uses a 30000 ms timeout, no retry and a backoff multiplier of
                // 1.0, so the checkout is sent only once.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
                // The loader is shown just before queueing. Both response callbacks dismiss it.
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
            } else {
                String externet_error = getResources().getString(R.string.no_internet_available);
                UiHelper.showAlert(externet_error, this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * Called when the request fails; hides the loader and shows a web service error
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        String timeout_error = getResources().getString(R.string.webservice_error);
        UiHelper.dismissLoading();
        UiHelper.showAlert(timeout_error, this);
    }

    /**
     * Called with the server's response to the checkout request
     */
    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            // The loader is dismissed first, so it is hidden whatever the outcome below.
            UiHelper.dismissLoading();
            if (requestCode == ApiConstants.Endpoints.RequestCodes.checkoutRequest) {
                try {
                    BlockStatusResponse resp = (BlockStatusResponse) response;
                    // Only "block" and "unblock" are handled, in any letter case. Any other status
                    // leaves the user on this screen with no feedback.
                    if (resp.getBlockStatus().equalsIgnoreCase("block")) {
                        Intent intent = new Intent(this, BlockRedeemActivity.class);
                        // The block text is stored in the session before the block screen starts,
                        // so that screen can read it.
                        session.setEventText(resp.getBlockText().toString());
                        startActivity(intent);
                    } else if (resp.getBlockStatus().equalsIgnoreCase("unblock")) {
                        // On failure, the server's own message is shown.
                        if (resp.getSuccess().equals(true)) {
                            AppUtils.openActivity(this, OrderSuccessActivity.class);
                        } else {
                            String msg = resp.getMessage();
                            showAlert(msg, this);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (OutOfMemoryError e) {
                    ErrorLogger.logError(toString(), e);
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Map responses are not used by this activity
     */
    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    /**
     * Clears the session and returns to the login screen
     */
    @Override
    public void onReset() {
        // The session is cleared before the login screen is launched. NEW_TASK with CLEAR_TOP,
        // plus finish(), removes this screen from the back stack.
        session.clear();
        Intent reset_intent = new Intent(this, LoginActivity.class);
        reset_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reset_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(reset_intent);
        finish();
    }

    /**
     * This method is invoked on clicking a view
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.checkout:
                validateAndCheckout();
                break;
            default:
                break;
        }
    }

    /**
     * This method is called when the activity is created. Normally all initialization is done on this
     * method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_user_details);
            String caption = "User Details";
            AppUtils.showAlert(caption, this);
            session = new AppPreferences(this);
            moeHelper = new MoEHelper(this);
            // Turns off IMEI collection for this SDK instance.
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            analytics = AnalyticsA.getTracker();
            analytics.setScreenName("UserDetailsActivity");
            analytics.send(new HitBuilders.ScreenViewBuilder().build());
            // Views are set up last, after session is assigned, because validation and checkout
            // read session.
            initViews();
        } catch (final Exception e) {
            // A failure anywhere above is only logged, so the screen may stay partly initialized.
            ErrorLogger.logError(toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * This method gets invoked when a new intent is launched
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        moeHelper.onNewIntent(this, intent);
    }

    /**
     * This method is invoked when an option menu item gets selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * This method is invoked when the activity is paused from being active
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * This method is called only when activity's instance is recreated from the saved bundle(when
     * activity's process is killed by android).
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        moeHelper.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * This method is invoked when activity gets active
     */
    @Override
    protected void onResume() {
        super.onResume();
        moeHelper.onResume(this);
    }

    /**
     * This method is called for saving the values used in the activity
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        moeHelper.onSaveInstanceState(outState);
    }

    /**
     * This method gets invoked when the activity starts
     */
    @Override
    protected void onStart() {
        super.onStart();
        moeHelper.onStart(this);
    }

    /**
     * This method is invoked when the activity stops
     */
    @Override
    protected void onStop() {
        super.onStop();
        moeHelper.onStop(this);
    }

}
