/*
 * Lets a tutor view or enter bank account details and upload a PAN card image, talking to the
 * server through Volley requests and one multipart upload. On create it requests the saved details
 * (code 302) and fills the fields from the response. Typing a full seven-character IFSC suffix
 * triggers a branch lookup (558). The continue button runs validateAndSubmit, then validateIfsc,
 * then saveBankDetails (301). Every request reports to the single onResponse/onErrorResponse pair,
 * which branches on the request code, and the error dialog's retry resends by that same code. A
 * PAN pick runs through the permission check, gallery, onActivityResult, processSelectedFile and
 * UploadTask, after which fetchDocumentStatus (270) refreshes the PAN icon.
 */
package com.evrara.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.evrara.model.IdentityDocuments;
import com.evrara.model.MessageResponse;
import com.evrara.model.StringStatusResponse;
import com.evrara.model.TutorProfile;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.MultipartUploader;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.PermissionUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankDetailsActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {

    private EditText bankNameEdit, ifscCodeEdit, otherIfscEdit;
    private EditText accountNameEdit;
    private EditText accountNoEdit;
    private ImageView continueButton;
    private EditText bankNameText;
    private Context context;
    /**
     * Read from the "bank_data" intent extra in initViews. A value of 1 makes the screen read-only
     * and also disables the IFSC text watcher's lookups.
     */
    private int bankDataMode;
    /**
     * Used with String.matches, so the whole value must fit: four letters, a literal 0, then six
     * characters from the second class, eleven characters in all. For example "ABCD0123456"
     * matches, while "ABCD1123456" fails at the fifth character.
     */
    String ifscPattern = "[A-Z|a-z]{4}[0][\\d | A-Z]{6}$";
    /**
     * ifscCode is rebuilt before each lookup or save. bankId comes from the "bankID" extra, with
     * "0" mapped to "other", and stays "" if that extra is absent.
     */
    private String ifscCode, bankId = "";
    /**
     * Request code for the app-settings page opened after a permission denial. onActivityResult
     * acts on nothing but 102, so this result is ignored.
     */
    private int settingsRequestCode = 168;
    /**
     * onRequestPermissionsResult reacts only to results carrying this code.
     */
    final int permissionRequestCode = 123;
    private LinearLayout panCardLayout;
    private String bankName;
    private AppPreferences session;
    private String accountHolderName;
    private String accountNumber;
    /**
     * Created and shown in UploadTask.onPreExecute and dismissed on each outcome path of
     * onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * The image UploadTask sends. processSelectedFile assigns it, either the picked file itself or
     * a compressed copy, and null means it could not be prepared.
     */
    private File imageFile;
    private EditText ifscEdit;
    /**
     * Set in onActivityResult before processSelectedFile runs, because the compression path reads
     * from this Uri rather than from the File.
     */
    private Uri imageUri;
    private com.facebook.network.connectionclass.ConnectionClassManager connectionMonitor;
    private BankDetailsActivity.ConnectionQualityListener connectionListener;
    /**
     * Sampling starts in onActivityResult just before processing a pick. It is stopped in
     * processSelectedFile when no upload follows, or in UploadTask.onPostExecute when one does.
     */
    private com.facebook.network.connectionclass.DeviceBandwidthSampler uploadHelper;

    /**
     * Reused by the source dialog and the permission-denied dialog, and rebuilt each time one of
     * them is shown.
     */
    private AlertDialog.Builder alertBuilder;
    /**
     * Shows the save_doc icon when the server reports a PAN card on file and the upload icon
     * otherwise, refreshed by the 302 and 270 responses.
     */
    private ImageView panEditImage;

    /**
     * Starts as UNKNOWN, so getUploadStatusMessage reports poor connectivity until the listener
     * receives a better reading.
     */
    private com.facebook.network.connectionclass.ConnectionQuality connectionQuality = com.facebook.network.connectionclass.ConnectionQuality.UNKNOWN;

    /**
     * The dialog cannot be cancelled, so the user must press a button. The button labelled
     * "Cancel" only dismisses it, and "Gallery" starts the picker with resultTag as the activity
     * request code. onClick and onRequestPermissionsResult both pass 102, the one code
     * onActivityResult handles.
     */
    private void showSourceDialog(int resultTag) {
        alertBuilder = new AlertDialog.Builder(this);
        BankDetailsActivity activity = this;
        alertBuilder.setMessage("Select File from").setCancelable(false).setPositiveButton("Cancel", (dialog, which) -> BankDetailsActivity.dismissDialog(dialog, which)).setNegativeButton("Gallery", (dialog, which) -> activity.openGalleryPicker(resultTag, dialog, which)).show();
    }

    /**
     * Retry handler for showErrorDialog: it maps a failed request code back to the method that
     * sends that request (301 save, 302 bank details, 270 document status, 558 IFSC lookup) and
     * resends it. A retried save reuses the field values from the last validateAndSubmit without
     * re-reading or re-validating the form. Any other code just dismisses the dialog.
     */
    private void handleSourceChoice(int requestCode, DialogInterface dialog, int which) {
        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode301) {
            saveBankDetails();
        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode302) {
            fetchBankDetails();
        }

        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode270) {
            fetchDocumentStatus();
        }

        if (requestCode == 558) {
            fetchIfscDetails();
        }

        // Dismissed after resending; the resent request shows its own loading indicator.
        dialog.dismiss();

    }

    private void openAppSettings(DialogInterface dialog, int which) {
        // Opens this app's system details page so the user can grant the permission by hand after
        // denying it.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivityForResult(intent, settingsRequestCode);
    }

    /**
     * Files under AppUtils.maxImageSizeKb are uploaded as they are. Larger ones are recompressed
     * from imageUri, so imageUri must already be set for this pick (onActivityResult does that
     * first). If compression throws, imageFile is set to null.
     */
    private void processSelectedFile(File file) {
        // getSizeInKb is compared against the limit. A file at or above maxImageSizeKb is replaced
        // by the compressed result of imageUri.
        if (AppUtils.getSizeInKb(file) < AppUtils.maxImageSizeKb) {
            imageFile = file;
        } else {
            try {
                imageFile = AppUtils.compressImage(this, imageUri);
            } catch (Exception e) {
                e.printStackTrace();
                imageFile = null;
            }
        }
        // No upload will follow here, so the bandwidth sampler started in onActivityResult is
        // stopped before the alert.
        if (imageFile == null) {
            uploadHelper.stopSampling();
            AppUtils.showInfoAlert("Oops", "File is currupted. Try to upload different image", this);
        } else if (NetworkUtils.isNetworkAvailable(this)) new BankDetailsActivity.UploadTask().execute(new String[0]);
        else {
            uploadHelper.stopSampling();
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
        }
    }

    /**
     * Second stage of submission; it relies on validateAndSubmit having set accountHolderName,
     * accountNumber and bankName. Checks run in order: IFSC present, IFSC matches the pattern,
     * holder name present, account number present. Only the first failure is reported, and the
     * request is sent only when all four pass. A pattern failure is shown as a field error instead
     * of a toast, so alertMessage stays empty for that case.
     */
    private void validateIfsc(String ifscCode) {
        String alertMessage = "";
        if (ifscCode != null &&
                ifscCode.length() > 0) {
            if (ifscCode.matches(ifscPattern)) {
                if (accountHolderName.length() > 0) {
                    if (accountNumber.length() > 0) {
                        saveBankDetails();
                    } else alertMessage = "Please Enter Your Account no.";
                } else alertMessage = "Please Enter Account holder's name";
            } else
                AppUtils.showError(bankName.equalsIgnoreCase("other") ? otherIfscEdit : ifscCodeEdit, "Please check your IFSC code!");
        } else alertMessage = "Please Enter The IFSC Code";


        // An empty message means the save was sent or a field error was already shown, so no toast
        // is needed.
        if (!alertMessage.equalsIgnoreCase(""))
            Toast.makeText(this, alertMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Cancelable, so the user may close it without retrying. The Retry button passes requestCode
     * on to handleSourceChoice, which resends the matching request.
     */
    private void showErrorDialog(String message, Activity activity, int requestCode) {
        BankDetailsActivity context = this;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        alertDialogBuilder.setMessage(message).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry, (dialog, which) -> context.handleSourceChoice(requestCode, dialog, which)).show();
    }

    /**
     * Receives the IFSC lookup fields parsed in onResponse. Each displayed value goes to the view
     * whose layout id matches the parameter's name (bank to R.id.bank, state to R.id.state,
     * address to R.id.bank_address), prefixed with " : ".
     */
    private void showIfscDetailsDialog(String branch, String district, String city, String
            state, String address, String bank, String bank_code, String ifsc, String contact) {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ifsc_details);

        dialog.setCancelable(true);

        TextView branch_name = (TextView) dialog.findViewById(R.id.bank);
        TextView district_name = (TextView) dialog.findViewById(R.id.bank_code);
        TextView city_name = (TextView) dialog.findViewById(R.id.branch);
        TextView state_name = (TextView) dialog.findViewById(R.id.district);
        TextView bank_name = (TextView) dialog.findViewById(R.id.city);
        TextView bank_address = (TextView) dialog.findViewById(R.id.state);
        TextView bank_ifsc = (TextView) dialog.findViewById(R.id.bank_address);

        branch_name.setText(" : " + bank);
        district_name.setText(" : " + bank_code);
        city_name.setText(" : " + branch);
        state_name.setText(" : " + district);
        bank_name.setText(" : " + city);
        bank_address.setText(" : " + state);
        bank_ifsc.setText(" : " + address);

        dialog.show();
    }

    /**
     * ACTION_PICK over external images; the chosen item comes back in onActivityResult under
     * resultTag.
     */
    private void openGalleryPicker(int resultTag, DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        this.startActivityForResult(intent, resultTag);
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * All three views share onClick, which switches on the view id.
     */
    private void bindClickListeners() {
        panCardLayout.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        bankNameText.setOnClickListener(this);
    }

    private void initViews() {
        panCardLayout = (LinearLayout) findViewById(R.id.pan_card);
        panEditImage = (ImageView) findViewById(R.id.pan_edit);
        bankNameEdit = (EditText) findViewById(R.id.bank_name);
        ifscCodeEdit = (EditText) findViewById(R.id.ifsc_code);
        ifscEdit = (EditText) findViewById(R.id.ifsc);
        otherIfscEdit = (EditText) findViewById(R.id.other_ifsc_code);
        accountNameEdit = (EditText) findViewById(R.id.account_name);
        accountNoEdit = (EditText) findViewById(R.id.acc_no);
        continueButton = (ImageView) findViewById(R.id.imgcontinue);
        bankNameText = (EditText) findViewById(R.id.txt_bank_name);
        // The suffix field is capped at 7 characters because the disabled ifscEdit already holds
        // the bank's 4-character prefix, and 4 + 7 gives the 11 characters the pattern expects.
        // The "other" bank field takes the full 11 characters.
        ifscCodeEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(7)});
        otherIfscEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});


        bindClickListeners();

        // Mode 1 hides continue and disables every input. In both modes ifscEdit stays disabled,
        // since its prefix comes from the intent or the server, not from typing.
        bankDataMode = getIntent().getIntExtra("bank_data", 0);
        if (bankDataMode == 1) {
            continueButton.setVisibility(View.GONE);
            bankNameText.setEnabled(false);
            ifscEdit.setEnabled(false);
            ifscCodeEdit.setEnabled(false);
            bankNameEdit.setEnabled(false);
            accountNameEdit.setEnabled(false);
            accountNoEdit.setEnabled(false);
            otherIfscEdit.setEnabled(false);
        } else {
            continueButton.setVisibility(View.VISIBLE);
            bankNameText.setEnabled(true);
            ifscEdit.setEnabled(false);
            ifscCodeEdit.setEnabled(true);
            bankNameEdit.setEnabled(true);
            accountNameEdit.setEnabled(true);
            accountNoEdit.setEnabled(true);
            otherIfscEdit.setEnabled(true);
        }
        Intent intent = getIntent();
        String data = intent.getStringExtra("bankName");
        // When "bankID" is absent, getStringExtra returns null and equals throws. The exception is
        // caught here, leaving bankId at "".
        try {
            bankId = intent.getStringExtra("bankID").equals("0") ? "other" : intent.getStringExtra("bankID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The "bankName" extra picks the layout. "other" shows the free-text bank name and the
        // full IFSC field. Any other bank shows the prefix plus suffix fields, with the prefix
        // taken from the "ifsc" extra. With no extra, the visibilities stay as the layout defines
        // them.
        if (data != null) {
            bankNameText.setText(data);
            if (data.equalsIgnoreCase("other")) {
                bankNameEdit.setVisibility(View.VISIBLE);
                otherIfscEdit.setVisibility(View.VISIBLE);
                ifscEdit.setVisibility(View.GONE);
                ifscCodeEdit.setVisibility(View.GONE);
            } else {
                bankNameEdit.setVisibility(View.GONE);
                otherIfscEdit.setVisibility(View.GONE);
                ifscEdit.setVisibility(View.VISIBLE);
                ifscCodeEdit.setVisibility(View.VISIBLE);
                ifscEdit.setText(intent.getStringExtra("ifsc"));
            }
        }
        connectionMonitor = com.facebook.network.connectionclass.ConnectionClassManager.getInstance();
        uploadHelper = com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance();
        connectionListener = new BankDetailsActivity.ConnectionQualityListener();
    }

    /**
     * Sends ifscCode, which the caller must have set already (the text watcher, or the retry path
     * reusing the last value), under request code 558. A MessageResponse is expected, handled in
     * onResponse.
     */
    private void fetchIfscDetails() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("ifsc", ifscCode);

            Log.e("IFSCWS", params.toString());
            if (NetworkUtils.isNetworkAvailable(BankDetailsActivity.this)) {
                GsonRequest request = new GsonRequest<>(Request.Method.POST, "https://www.tutorportal.example/studyzone/Cron/GetIfsc.php", this, this, 558, MessageResponse.class);
                request.setShouldCache(false);
                request.setParams(params);
                // 30 s initial timeout with one retry. Volley adds timeout × multiplier on each
                // retry, so with 1.0 the retry waits 30000 + 30000 = 60000 ms.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException nfe) {
            nfe.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    /**
     * Shown by the text watcher on a pattern mismatch and by the 558 response when a "valid" reply
     * carries empty content.
     */
    private void showInvalidIfscMessage() {
        AppUtils.showInfoAlert(getResources().getString(R.string.error_title), "Please enter valid IFSC Code.", this);
    }

    /**
     * Compares the enum's name. POOR, MODERATE and UNKNOWN give the poor-connectivity text, and
     * any other quality gives the normal uploading text.
     */
    private String getUploadStatusMessage() {
        return connectionQuality.toString().equalsIgnoreCase("POOR") || connectionQuality.toString().equalsIgnoreCase("MODERATE") || connectionQuality.toString().equalsIgnoreCase("UNKNOWN") ? getResources().getString(R.string.poor_connectivity) : getResources().getString(R.string.file_uploading);
    }

    /**
     * Requests the "DocsCheck" status for the current user (code 270). The response's PAN flag
     * picks the icon on panEditImage. Called after a successful upload and from retry, and it uses
     * the context field set in onCreate.
     */
    private void fetchDocumentStatus() {

        try {
            Map<String, String> paramList = new HashMap<String, String>();
            paramList.put(ApiConstants.Endpoints.TutorInfo.typeKey, "DocsCheck");
            paramList.put(ApiConstants.Endpoints.TutorInfo.tutorIdKey, session.getUserId());

            Log.e("paramList", paramList.toString());

            if (NetworkUtils.isNetworkAvailable(context)) {

                GsonRequest request = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.TutorInfo.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode270, IdentityDocuments.class);
                request.setShouldCache(false);
                request.setParams(paramList);
                // Three retries: timeouts grow 30000, 60000, 120000, 240000 ms with multiplier
                // 1.0.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showLoading(context);
                VolleySingleton.getInstance(context).addToRequestQueue(request);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), context);
            }
        } catch (Resources.NotFoundException nfe) {
            nfe.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(context.toString(), e);
        }
    }

    /**
     * Requests the saved bank record (code 302) as a TutorProfile. onCreate calls it before the
     * IFSC text watcher is attached, but the response arrives later, after the watcher is in
     * place.
     */
    public void fetchBankDetails() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(ApiConstants.Endpoints.TutorProfileLookup.typeKey, "GetBankDetails");
            params.put(ApiConstants.Endpoints.TutorProfileLookup.tutorIdKey, session.getUserId());

            Log.e("otpparams", params.toString());
            if (NetworkUtils.isNetworkAvailable(BankDetailsActivity.this)) {
                GsonRequest request = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.TutorProfileLookup.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode302, TutorProfile.class);
                request.setShouldCache(false);
                request.setParams(params);
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException nfe) {
            nfe.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        error.printStackTrace();
        UiHelper.dismissLoading();
        if (!isFinishing()) {
            String errorMessage;
            // Order matters: Volley's NoConnectionError is a subclass of NetworkError, so it must
            // be tested before the general NetworkError branch.
            if (error instanceof TimeoutError) {
                errorMessage = getResources().getString(R.string.timeout_error);
            } else if (error instanceof NoConnectionError) {
                errorMessage = getResources().getString(R.string.no_connection);
            } else if (error instanceof AuthFailureError) {
                errorMessage = getResources().getString(R.string.auth_failure);
            } else if (error instanceof ServerError) {
                errorMessage = getResources().getString(R.string.server_eror);
            } else if (error instanceof NetworkError) {
                errorMessage = getResources().getString(R.string.netowork_error);
            } else {
                errorMessage = getResources().getString(R.string.webservice_error);
            }
            // Passing requestCode lets the retry button resend exactly the request that failed.
            showErrorDialog(errorMessage, this, requestCode);
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            // Save result: status "true" shows the message and closes the screen, "false" shows
            // the message and stays. Any other status just clears the loading indicator.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode301) {
                if (response != null) {
                    StringStatusResponse stringResponse = (StringStatusResponse) response;
                    if (stringResponse.getStatus().equalsIgnoreCase("true")) {
                        AppUtils.showToast(BankDetailsActivity.this, stringResponse.getMsg());
                        finish();
                    } else if (stringResponse.getStatus().equalsIgnoreCase("false")) {
                        AppUtils.showToast(this, stringResponse.getMsg());
                    }
                }
                UiHelper.dismissLoading();
            } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode302) {
                if (response != null) {
                    TutorProfile data = (TutorProfile) response;
                    // An empty bank name means no saved record, so the fields are left as
                    // initViews set them. A null name throws and ends in the generic catch below.
                    if (!data.getBankName().isEmpty()) {
                        bankNameText.setText(data.getBankName());
                        accountNoEdit.setText(data.getAccNo());
                        accountNameEdit.setText(data.getHolderName());
                        if (!data.getIfscCode().isEmpty()) {
                            // The stored code is split to match the two fields, so "ABCD0123456"
                            // becomes "ABCD" and "0123456". Setting a seven-character suffix fires
                            // the text watcher, so outside read-only mode a pattern-valid stored
                            // code also triggers a lookup (558). A code shorter than four
                            // characters throws and lands in the catch.
                            ifscEdit.setText(data.getIfscCode().substring(0, 4));
                            ifscCodeEdit.setText(data.getIfscCode().substring(4));
                        }
                        bankNameEdit.setText(data.getBankName());

                        if (((TutorProfile) response).getPanStatus().equalsIgnoreCase("true")) {
                            panEditImage.setImageDrawable(getResources().getDrawable(R.mipmap.save_doc));
                        } else {
                            panEditImage.setImageDrawable(getResources().getDrawable(R.mipmap.upload));
                        }
                    }
                }
                UiHelper.dismissLoading();
            }
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode270) {
                if (response != null) {
                    // The same icon choice as for 302, but driven by the document-status response
                    // after an upload.
                    if (((IdentityDocuments) response).getPanCard().equalsIgnoreCase("true")) {
                        panEditImage.setImageDrawable(getResources().getDrawable(R.mipmap.save_doc));
                    } else {
                        panEditImage.setImageDrawable(getResources().getDrawable(R.mipmap.upload));
                    }
                }
                UiHelper.dismissLoading();
            }

            if (requestCode == 558) {
                if (response != null) {
                    MessageResponse ifscDetailResponse = (MessageResponse) response;

                    // Only a "valid" message is acted on. Its content is a JSON object string
                    // whose BRANCH, DISTRICT, CITY, STATE, ADDRESS, BANK, BANKCODE, IFSC and
                    // CONTACT keys must all exist; getString throws JSONException for a missing
                    // key, which the catch turns into the webservice error alert.
                    if (ifscDetailResponse.getMessage().equalsIgnoreCase("valid")) {
                        if (!ifscDetailResponse.getContent().isEmpty()) {
                            JSONObject ifscDetails = new JSONObject(ifscDetailResponse.getContent());
                            showIfscDetailsDialog(ifscDetails.getString("BRANCH"), ifscDetails.getString("DISTRICT"), ifscDetails.getString("CITY"), ifscDetails.getString("STATE"), ifscDetails.getString("ADDRESS"), ifscDetails.getString("BANK"), ifscDetails.getString("BANKCODE"), ifscDetails.getString("IFSC"), ifscDetails.getString("CONTACT"));
                        } else {
                            showInvalidIfscMessage();
                        }
                    }
                }
                UiHelper.dismissLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    public void onMapResponse(Map params, int requestCode) {

    }

    /**
     * First stage of submission: it copies the form into the shared fields and builds ifscCode
     * from the fields that match the selected bank. For "other" the full code comes from
     * otherIfscEdit, and a typed bank name is required. For a listed bank the prefix and suffix
     * are joined, e.g. "ABCD" + "0123456". Failures here stop with a toast; otherwise validateIfsc
     * takes over.
     */
    public void validateAndSubmit() {
        String otherBank = bankNameEdit.getText().toString();
        accountHolderName = accountNameEdit.getText().toString();
        accountNumber = accountNoEdit.getText().toString();
        bankName = bankNameText.getText().toString();
        String alertMessage = "";


        if (bankName.length() > 0) {
            if (bankName.equalsIgnoreCase("other") && otherBank.length() > 0) {
                ifscCode = otherIfscEdit.getText().toString();
                validateIfsc(ifscCode);
                return;
            } else if (!bankName.equalsIgnoreCase("other")) {
                ifscCode = ifscEdit.getText().toString()
                        + ifscCodeEdit.getText().toString();
                validateIfsc(ifscCode);
                return;
            } else alertMessage = "Please Enter The Bank Name";
        } else alertMessage = "Please Select The Bank Name";

        if (!alertMessage.equalsIgnoreCase(""))
            Toast.makeText(this, alertMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the values validateAndSubmit stored (account number, bank id, the selector's bank
     * name, holder name, IFSC) under code 301. It does not read the form itself, so it must run
     * after validateAndSubmit.
     */
    public void saveBankDetails() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(ApiConstants.Endpoints.PersonalUpdate.typeKey, "SaveBankDetails");
            params.put(ApiConstants.Endpoints.PersonalUpdate.tutorIdKey, session.getUserId());
            params.put(ApiConstants.Endpoints.PersonalUpdate.accNoKey, accountNumber);
            params.put(ApiConstants.Endpoints.PersonalUpdate.bankIdKey, bankId);
            params.put(ApiConstants.Endpoints.PersonalUpdate.bankNameKey, bankName);
            params.put(ApiConstants.Endpoints.PersonalUpdate.holderNameKey, accountHolderName);
            params.put(ApiConstants.Endpoints.PersonalUpdate.ifscCodeKey, ifscCode);

            Log.e("callBankDetailsWS", params.toString());
            if (NetworkUtils.isNetworkAvailable(BankDetailsActivity.this)) {
                GsonRequest request = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.PersonalUpdate.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode301, StringStatusResponse.class);
                request.setShouldCache(false);
                request.setParams(params);
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }

        } catch (Resources.NotFoundException nfe) {
            nfe.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the gallery pick (tag 102) is handled.
        if (requestCode == 102) {
            // A cancelled pick or missing data shows a toast and uploads nothing.
            if (data != null && resultCode == Activity.RESULT_OK) {
                try {
                    imageUri = data.getData();
                    // The type check comes first, so the Uri is resolved to a file path only for
                    // images.
                    if (AppUtils.isImageFile(imageUri, this)) {
                        File selectedFile = new File(AppUtils.getRealPathFromUri(imageUri, this));
                        double sizeInMb = AppUtils.getSizeInMb(selectedFile);

                        // Hard cap of 5 MB. Sampling is started only for files that pass, and a
                        // passing file may still be compressed in processSelectedFile if it
                        // exceeds maxImageSizeKb.
                        if (sizeInMb < 5.0) {
                            uploadHelper.startSampling();
                            processSelectedFile(selectedFile);
                        } else
                            AppUtils.showInfoAlert("Oops!!!", getResources().getString(R.string.image_size_error), this);
                    } else {
                        UiHelper.showAlert(getResources().getString(R.string.proper_file_type), this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    // Uses the context field set in onCreate.
                    ErrorLogger.logError(context.toString(), e);
                }
            } else {
                Toast.makeText(context, "Sorry! Unable to upload the file. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pan_card:
                // When the check returns false nothing opens here; onRequestPermissionsResult
                // shows the same source dialog after a grant under code 123.
                if (PermissionUtils.checkPermission(this)) {
                    //Show Dialog with options to choose image from Source
                    showSourceDialog(102);
                }
                break;
            case R.id.imgcontinue:
                validateAndSubmit();
                break;
            case R.id.txt_bank_name:
                // This screen finishes after opening the bank list, so anything typed is
                // discarded. The bank name, ID and IFSC prefix are read from the launching intent
                // when this screen is next created.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    startActivity(new Intent(this, BankNameListActivity.class));
                    finish();
                } else {
                    UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_bank_details);


            session = new AppPreferences(this);
            // Set before initViews and every request, since fetchDocumentStatus and
            // onActivityResult use this field rather than this.
            context = this;
            AppUtils.showAlert(getResources().getString(
                    R.string.bank_details_title), this);
            session = new AppPreferences(this);
            initViews();
            com.analytics.tracking.SessionTracker.onPageView();
            com.analytics.tracking.SessionTracker.logEvent("Bank Details View");
            // Fired before the watcher is attached. The watcher still sees the suffix this
            // response sets, because the response arrives asynchronously.
            fetchBankDetails();

            ifscCodeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Read-only mode never triggers lookups.
                    if (bankDataMode != 1) {
                        // Runs only when the suffix is exactly seven characters, after trimming
                        // and as typed. "ABCD" + "0123456" matches and is looked up, while "ABCD"
                        // + "X123456" fails the literal 0 and shows the invalid message. Every
                        // edit that lands on seven characters repeats the lookup.
                        if (ifscCodeEdit.getText().toString().trim().length() == 7 && s.length() == 7) {
                            ifscCode = ifscEdit.getText().toString()
                                    + ifscCodeEdit.getText().toString();
                            if (ifscCode.matches(ifscPattern)) {
                                fetchIfscDetails();
                            } else
                                showInvalidIfscMessage();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.info_menu, menu);

        // Each item is shown in the action bar when there is room, otherwise in the overflow.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow behaves like back and also finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        }
        if (item.getItemId() == R.id.info) {
            try {
                AppUtils.showImageInfoDialog(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            // An empty grantResults (an interrupted request) does nothing. A denial sends the user
            // to the settings page, and there is no way to dismiss that dialog. A grant opens the
            // source picker.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                alertBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                BankDetailsActivity activity = this;
                alertBuilder.setMessage(getResources().getString(R.string.grant_Permission)).setTitle(R.string.enable_Required_Permission).setCancelable(false).setNeutralButton("GO TO SETTINGS", (dialog, which) -> activity.openAppSettings(dialog, which)).show();
            } else
                showSourceDialog(102);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Session tracking is opened here and closed in onStop, so the two stay paired with the
        // visible lifetime.
        com.analytics.tracking.SessionTracker.startSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.analytics.tracking.SessionTracker.endSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Background multipart upload of imageFile for the current user. Its result is the last line
     * of the server response that parses as JSON, and onPostExecute reads it on the UI thread.
     */
    private class UploadTask extends android.os.AsyncTask<String, String, JSONObject> {

        /**
         * Captured when the task is constructed in processSelectedFile. onProgressUpdate measures
         * elapsed upload time from it.
         */
        long startTime = System.currentTimeMillis();

        @Override
        protected void onPreExecute() {
            // Stored in the outer field; onPostExecute dismisses it on each path, and it cannot be
            // cancelled by the user meanwhile.
            progressDialog = new ProgressDialog(BankDetailsActivity.this);
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.file_uploading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            uploadHelper.stopSampling();
            // A null JSON result means no line of the response could be parsed, or an IOException
            // occurred. For a "data" array, if no entry has status "true", the progress dialog is
            // dismissed and an error is shown.
            if (json != null) {
                if (json.has("data")) {
                    JSONArray jsonArray = json.optJSONArray("data");
                    boolean uploaded = false;
                    // Every entry whose status is "true" shows the success alert and requests the
                    // document status again, and any entry that fails to parse is skipped.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject rec_obj = jsonArray.getJSONObject(i);
                            String status = rec_obj.getString("status");
                            if (status.equalsIgnoreCase("true")) {
                                uploaded = true;
                                AppUtils.showAlert("Uploaded Successfully", context);
                                fetchDocumentStatus();
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    if (!uploaded) {
                        progressDialog.dismiss();
                        AppUtils.showAlert(getResources().getString(R.string.image_error), BankDetailsActivity.this);
                    }
                } else {
                    progressDialog.dismiss();
                    AppUtils.showAlert(getResources().getString(R.string.image_error), BankDetailsActivity.this);
                }
            } else {
                progressDialog.dismiss();
                AppUtils.showInfoAlert(getResources().getString(R.string.oops), getResources().getString(R.string.file_currupted), BankDetailsActivity.this);
            }
        }


        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            long currentTime = System.currentTimeMillis();
            long difference = currentTime - startTime;
            Log.e("time", TimeUnit.MILLISECONDS.toSeconds(startTime) + " " + TimeUnit.MILLISECONDS.toSeconds(currentTime));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(difference);
            Log.e("seconds", String.valueOf(seconds));

            if (seconds > 7) {
                Log.e("seconds", String.valueOf(seconds));
                progressDialog.setMessage(getResources().getString(R.string.file_uploading_update));
            } else {
                progressDialog.setMessage(getUploadStatusMessage());
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jsonObject = null;
            try {
                MultipartUploader multipartUploader = new MultipartUploader(ApiConstants.Endpoints.DocumentUpload.url, "UTF-8");
                multipartUploader.addHeaderField(ApiConstants.Endpoints.DocumentUpload.enctypeKey, "multipart/form-data");
                multipartUploader.addHeaderField(ApiConstants.Endpoints.DocumentUpload.connectionKey, "Keep-Alive");
                multipartUploader.addFormField(ApiConstants.Endpoints.DocumentUpload.typeKey, "PC");
                multipartUploader.addFormField(ApiConstants.Endpoints.DocumentUpload.optionKey, "Upload");
                multipartUploader.addFormField(ApiConstants.Endpoints.DocumentUpload.taskKey, "UploadFile");
                multipartUploader.addFormField(ApiConstants.Endpoints.DocumentUpload.userIdKey, session.getUserId());
                multipartUploader.addFilePart(ApiConstants.Endpoints.DocumentUpload.mydocKey, imageFile);
                long wait = startTime;
                long currentTime = System.currentTimeMillis();

                while (wait - currentTime > 15) {
                    try {
                        publishProgress(new String[]{String.valueOf(wait - currentTime)});
                        wait = startTime;
                    } catch (Exception e) {
                        Log.i("makemachine", e.getMessage());
                    }

                }
                // Each line is tried as JSON and a later success overwrites an earlier one. An
                // empty response, no parsable line, or an IOException all leave the result null,
                // which onPostExecute reports as a corrupted-file alert.
                List<String> response = multipartUploader.readResponse();
                if (response.size() != 0) {
                    for (String line : response) {
                        System.out.println(line);
                        try {
                            jsonObject = new JSONObject(line);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }


    }

    /**
     * Copies each reported quality into the outer connectionQuality field that
     * getUploadStatusMessage reads.
     */
    private class ConnectionQualityListener implements com.facebook.network.connectionclass.ConnectionClassManager.ConnectionClassStateChangeListener {
        @Override
        public void onBandwidthStateChange(com.facebook.network.connectionclass.ConnectionQuality connectionQuality) {
            BankDetailsActivity.this.connectionQuality = connectionQuality;
        }
    }
}
