/*
 * Lets the user set a new password typed twice. The create button checks that both fields are
 * non-empty and equal, then POSTs the stored mobile number with both entries to the
 * change-password endpoint under code 134. On a "true" status the screen either finishes or opens
 * MainActivity, chosen by the session's back-page value, and any other status shows a toast.
 * Network failures show a dialog whose Retry resends the request with the fields' current text.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.model.StatusResponse4;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

public class EnterPasswordActivity extends Activity implements View.OnClickListener, Response.ErrorListener,Response.Listener{

    private EditText passwordField;
    private EditText confirmPasswordField;
    AppPreferences session;

    private ImageView createPassButton;
    private ImageView seePasswordButton;
    private ImageView seeConfirmButton;
    /**
     * Only code 134 is resent. The resend reads the fields again and skips the empty and match
     * checks in submitPassword.
     */
    private void onDialogButton(int requestCode, DialogInterface dialog, int which) {
        if (requestCode == RequestCodes.requestCode134) {
            createPassword();
        }
        dialog.dismiss();
    }

    /**
     * Same retry-dialog pattern as elsewhere. It is cancelable, and cancelling it does not resend
     * the request.
     */
    private void showAlert(String errorMsg, final EnterPasswordActivity context, final int requestCode) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,
                AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(errorMsg)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                onDialogButton(requestCode, dialog, whichButton);

                            }
                        }
                );
        dialogBuilder.show();
    }
    /**
     * Must run after initViews, because it uses the image views that initViews assigns.
     */
    private void bindClicks() {
        seePasswordButton.setOnClickListener(this);
        seeConfirmButton.setOnClickListener(this);
        createPassButton.setOnClickListener(this);
    }

    /**
     * Attaches the touch-based show/hide behaviour from AppUtils to both eye icons. Those icons
     * also receive clicks through bindClicks.
     */
    private void initViews() {

        passwordField = (EditText)findViewById(R.id.edtPassword);
        confirmPasswordField = (EditText)findViewById(R.id.edtPassConfirm);
        createPassButton = (ImageView)findViewById(R.id.create_pass);
        seePasswordButton =  (ImageView)findViewById(R.id.see_password);
        seeConfirmButton =  (ImageView)findViewById(R.id.see_confirm_password);
        AppUtils.setPasswordToggleOnTouch(passwordField,seePasswordButton);
        AppUtils.setPasswordToggleOnTouch(confirmPasswordField,seeConfirmButton);
    }
    /**
     * The empty check comes before the match check, so two blank fields give "Please enter
     * password". For example, "abc" against "abd" gives the mismatch toast and sends no request.
     */
    public void submitPassword()
    {
        try {
            String pwd = passwordField.getText().toString();
            String confPwd = confirmPasswordField.getText().toString();
            if (pwd.length() > 0 && confPwd.length() > 0) {
                if (pwd.equals(confPwd)) {
                    createPassword();
                } else {
                    Toast.makeText(EnterPasswordActivity.this, "The passwords do not match. Please try again",Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(EnterPasswordActivity.this, "Please enter password",Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * NoConnectionError is tested before NetworkError because it is a Volley subclass of
     * NetworkError. After the activity starts finishing, only the loading indicator is cleared.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        int errorString = 0;
        if (!isFinishing()) {
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                errorString = R.string.timeout_error;
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                errorString = R.string.no_connection;

            } else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                errorString = R.string.auth_failure;
            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                errorString = R.string.server_eror;
            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                errorString = R.string.netowork_error;
            } else {
                UiHelper.dismissLoading();
                errorString = R.string.webservice_error;
            }

            showAlert(getResources().getString(errorString), this, requestCode);
        } else {
            UiHelper.dismissLoading();
        }
    }

    /**
     * Any exception while handling the reply, such as a null status or a null back-page value,
     * clears the loading indicator and offers the same retry dialog.
     */
    @Override
    public void onResponse(Object response, int requestCode) {
        try {

            if (requestCode == RequestCodes.requestCode134) {
                if (response != null) {
                    StatusResponse4 codeResponse = (StatusResponse4) response;
                    if(codeResponse.getStatus().equalsIgnoreCase("true")) {
                        // The exact, case-sensitive value "activity" means the screen was opened
                        // from inside the app, so it just finishes. Any other value opens
                        // MainActivity and leaves this screen on the back stack.
                        if(session.getBackpage().equals("activity"))
                        {
                            Toast.makeText(EnterPasswordActivity.this,"Password has been changed Successfully",Toast.LENGTH_LONG).show();
                            finish();
                        }
                        else {
                            Intent passIntent = new Intent(EnterPasswordActivity.this, MainActivity.class);
                            EnterPasswordActivity.this.startActivity(passIntent);
                        }
                    }
                    else
                    {
                        Toast.makeText(EnterPasswordActivity.this,"Passwords do not match.Please try again.",Toast.LENGTH_LONG).show();
                    }

                }
                // Runs for null replies too, so the loading indicator is cleared whenever code 134
                // comes back.
                UiHelper.dismissLoading();
            }

        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.webservice_error), this, requestCode);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }

    }

    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    /**
     * Reads both fields at send time rather than using values checked earlier, which is why a
     * retry picks up any edits made since.
     */
    public void createPassword() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.ChangePassword.usernameKey, session.getMobile());
            params.put(ApiConstants.Endpoints.ChangePassword.passwordKey, passwordField.getText().toString());
            params.put(ApiConstants.Endpoints.ChangePassword.confirmPasswordKey, confirmPasswordField.getText().toString());
            // Only the key set is logged, so the password values are not written to the log.
            Log.e("createpwdparams", params.keySet().toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest loginRequest = new GsonRequest<StatusResponse4>(
                        Request.Method.POST,
                        ApiConstants.Endpoints.ChangePassword.url, this,
                        this, RequestCodes.requestCode134,
                        StatusResponse4.class);
                loginRequest.setShouldCache(false);
                loginRequest.setParams(params);
                loginRequest
                        .setRetryPolicy(new DefaultRetryPolicy(
                                30000,
                                3,
                                1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this)
                        .addToRequestQueue(loginRequest);

            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available),this);
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.create_pass:
                submitPassword();
                break;
            case R.id.see_password:
                // A click applies masking to the field, independent of the touch toggle set up in
                // initViews.
                passwordField.setTransformationMethod(new PasswordTransformationMethod());
                break;
            case R.id.see_confirm_password:
                confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                break;
        }
    }

    /**
     * initViews must come before bindClicks, and session must be set before a request reads the
     * mobile number. Any exception or out-of-memory error here is only logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_create_password);
            session = new AppPreferences(this);
            initViews();
            bindClicks();
        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(),e);
        }
    }


}
