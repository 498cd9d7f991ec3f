/*
 * Lets a user upload three documents from the image gallery and shows which of them the server
 * already holds. A tap on a document row checks storage permission, then a picker dialog opens the
 * gallery with request code 101, 102 or 103. onActivityResult checks and compresses the chosen
 * image and hands it to a worker thread, which posts a multipart form and sends each JSON reply
 * back to the main thread. A successful upload re-runs fetchDocumentStatus, a Volley request whose
 * IdentityDocuments reply switches each row's icon between upload and saved. The progressDialog
 * field is shared by the main and worker threads, while status requests use UiHelper's own loading
 * indicator.
 */
package com.evrara.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.evrara.model.IdentityDocuments;
import com.evrara.model.SessionInfo;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.MultipartUploader;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.PermissionUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for its own Volley requests, and replies are told apart by the
 * requestCode passed back to onResponse and onErrorResponse.
 */
public class DocUploadActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {

    /**
     * Created for each upload in onActivityResult and dismissed by whichever upload outcome
     * arrives. It is assigned before the upload thread starts, so that thread's posted callbacks
     * see the dialog of the current upload.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Matches the literal 123 handled in onRequestPermissionsResult. Parameters and locals named
     * requestCode in other methods hide this field.
     */
    final int requestCode = 123;
    /**
     * Replaced on every picker or permission dialog.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Supplies the user id sent with both the document status request and each upload, so it must
     * be set before setupViews runs.
     */
    AppPreferences helper;
    /**
     * The three edit icons are kept in fields so onResponse can switch each one between the upload
     * and saved images.
     */
    private ImageView aadharEdit;
    private ImageView panEdit;
    private ImageView qualificationEdit;

    /**
     * Makes the three document rows clickable, then requests their current status. If a view id is
     * missing, setOnClickListener throws on the null view, the exception is only printed, and the
     * status request is skipped.
     */
    private void setupViews() {
        try {
            LinearLayout aadharLayout = (LinearLayout) findViewById(R.id.aadhar_upload);
            LinearLayout panLayout = (LinearLayout) findViewById(R.id.pan_card);
            LinearLayout qualificationLayout = (LinearLayout) findViewById(R.id.qualification_upload);

            aadharEdit = (ImageView) findViewById(R.id.aadhar_edit);
            panEdit = (ImageView) findViewById(R.id.pan_edit);
            qualificationEdit = (ImageView) findViewById(R.id.qualification_edit);

            aadharLayout.setOnClickListener(this);
            panLayout.setOnClickListener(this);
            qualificationLayout.setOnClickListener(this);
            fetchDocumentStatus();

        } catch (Exception e) {

            e.printStackTrace();

        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be set before setupViews looks up views, and helper
        // must exist before setupViews because its status request reads the user id.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.fragment_document);
            helper = new AppPreferences(this);
            // Records a screen view for this activity with the analytics tracker before the views
            // are set up.
            com.google.android.gms.analytics.Tracker t = AnalyticsA.getTracker();
            t.setScreenName("DocumentsUploadActivity");
            AppUtils.setupToolbarWithBack("Documents Upload", this);
            t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
            setupViews();
        } catch (Exception e) {

            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onClick(View view) {
        int requestCode = -1;

        switch (view.getId()) {
            case R.id.aadhar_upload: {
                if (!PermissionUtils.checkStoragePermission(DocUploadActivity.this))
                    return;
                requestCode = 101;
                break;
            }

            case R.id.pan_card: {
                if (!PermissionUtils.checkStoragePermission(DocUploadActivity.this))
                    return;
                requestCode = 102;
                break;
            }
            case R.id.qualification_upload: {
                if (!PermissionUtils.checkStoragePermission(DocUploadActivity.this))
                    return;
                requestCode = 103;
                break;
            }
            default:
                return;
        }

        showPickerDialog(requestCode);

    }

    /**
     * Builds a non-cancelable dialog. Its positive button, labelled Cancel, only dismisses it, and
     * its negative button, labelled Gallery, opens the picker. The requestCode is captured so the
     * picker result comes back tagged with the tapped document.
     */
    private void showPickerDialog(final int requestCode) {

        dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setMessage("Select File from").setCancelable(false).setPositiveButton("Cancel", (dialog, which) -> DocUploadActivity.dismissDialog(dialog, which)).setNegativeButton("Gallery", (dialog, which) -> DocUploadActivity.this.openGallery(requestCode, dialog, which)).show();

    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Starts the system image picker over external media images. The code chosen in onClick comes
     * back unchanged in onActivityResult, which is how the result is routed to the right upload
     * type.
     */
    private void openGallery(final int requestCode, DialogInterface dialog, int which) {
        Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pictureActionIntent, requestCode);
        dialog.dismiss();

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Codes 101, 102 and 103 run the same checks and differ only in the upload method they
        // start. Any other code, including 168 from the settings screen, falls through the switch
        // with no effect.
        switch (requestCode) {
            case 101: {
                try {
                    // A cancelled pick or a missing result Intent only shows a toast.
                    if (data != null && (resultCode == Activity.RESULT_OK)) {
                        final Uri selectedImage = data.getData();
                        String message;
                        if (AppUtils.isImageFile(selectedImage, this)) {
                            // If the real path comes back null, the File constructor throws a
                            // NullPointerException, which the catch below only prints.
                            File image = new File(AppUtils.getRealPathFromUri(selectedImage, this));
                            // When compression returns null, the original file at the resolved
                            // path is uploaded instead.
                            File compressedImage = AppUtils.compressImage(this, selectedImage);
                            if (compressedImage == null)
                                compressedImage = image;
                            if (NetworkUtils.isNetworkAvailable(this)) {
                                // The progress dialog is dismissed on a local file error, an upload
                                // I/O error or a server status reply. An unparsed response leaves
                                // it showing.
                                progressDialog = ProgressDialog.show(DocUploadActivity.this, "", "Uploading file...", true);
                                if (compressedImage != null) {
                                    if (compressedImage.isFile()) {
                                        final File finalCompressedImage = compressedImage;
                                        // The upload runs on a new thread because Android does not
                                        // allow network I/O on the main thread. The file is copied
                                        // to an effectively final local so the lambda can capture
                                        // it.
                                        new Thread(() -> DocUploadActivity.this.uploadAadhaar(finalCompressedImage)).start();
                                    } else {
                                        AppUtils.showAlert(getResources().getString(R.string.image_error), this);
                                        progressDialog.dismiss();
                                    }
                                } else {
                                    AppUtils.showAlert(getResources().getString(R.string.image_error), this);
                                    progressDialog.dismiss();
                                }
                                // The return skips the shared alert below, since message is never
                                // assigned on this path.
                                return;
                            } else {
                                message = getResources().getString(R.string.no_internet_available);
                            }
                        } else {
                            message = getResources().getString(R.string.proper_file_type);
                        }
                        // Shows whichever of the no-network or wrong-file-type messages was chosen
                        // above.
                        UiHelper.showAlert(message, this);
                    } else {
                        Toast.makeText(this, "Sorry! Unable to upload the file. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            }
            case 102: {

                try {
                    if (data != null && (resultCode == Activity.RESULT_OK)) {
                        String message;
                        final Uri selectedImage = data.getData();
                        if (AppUtils.isImageFile(selectedImage, this)) {
                            File image = new File(AppUtils.getRealPathFromUri(selectedImage, this));
                            File compressedImage = AppUtils.compressImage(this, selectedImage);
                            if (compressedImage == null)
                                compressedImage = image;
                            if (NetworkUtils.isNetworkAvailable(this)) {
                                progressDialog = ProgressDialog.show(DocUploadActivity.this, "", "Uploading file...", true);
                                // compressedImage cannot be null here, because a null from
                                // compressImage was replaced by the File built from the path, so
                                // only isFile is checked.
                                if (compressedImage.isFile()) {
                                    final File finalCompressedImage = compressedImage;
                                    new Thread(() -> DocUploadActivity.this.uploadPan(finalCompressedImage)).start();
                                } else {
                                    AppUtils.showAlert(getResources().getString(R.string.image_error), this);
                                    progressDialog.dismiss();
                                }
                                return;
                            } else {
                                message = getResources().getString(R.string.no_internet_available);
                            }
                        } else {
                            message = getResources().getString(R.string.proper_file_type);
                        }
                        UiHelper.showAlert(message, this);
                    } else {
                        Toast.makeText(this, "Sorry! Unable to upload the file. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case 103: {

                // In this case the result check sits outside the try, so only the processing steps
                // inside it are caught.
                if (data != null && (resultCode == Activity.RESULT_OK)) {
                    try {
                        final Uri selectedImage = data.getData();
                        String message;
                        if (AppUtils.isImageFile(selectedImage, this)) {
                            File image = new File(AppUtils.getRealPathFromUri(selectedImage, this));
                            File compressedImage = AppUtils.compressImage(this, selectedImage);
                            if (compressedImage == null)
                                compressedImage = image;
                            if (NetworkUtils.isNetworkAvailable(this)) {
                                progressDialog = ProgressDialog.show(DocUploadActivity.this, "", "Uploading file...", true);
                                if (compressedImage.isFile()) {
                                    final File finalCompressedImage = compressedImage;

                                    new Thread(() -> DocUploadActivity.this.uploadQualification(finalCompressedImage)).start();
                                } else {
                                    AppUtils.showAlert(getResources().getString(R.string.image_error), this);
                                    progressDialog.dismiss();
                                }
                                return;
                            } else {
                                message = getResources().getString(R.string.no_internet_available);
                            }
                        } else {
                            message = getResources().getString(R.string.proper_file_type);
                        }
                        UiHelper.showAlert(message, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "Sorry! Unable to upload the file. Please try again.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * The three wrappers differ only in the type code sent to the server: EQ here, PC for pan_card
     * and AC for aadhar_upload.
     */
    private void uploadQualification(File myfile) {
        String type = "EQ";
        uploadFile(myfile, type);
    }

    private void uploadPan(File myfile) {
        String type = "PC";
        uploadFile(myfile, type);

    }

    private void uploadAadhaar(File myfile) {

        uploadFile(myfile, "AC");
    }


    /**
     * Runs on the worker thread. It builds a multipart form with the type code, fixed option and
     * task values, the user id and the file, then reads the reply as lines. Each line that parses
     * as a JSON object with a data key has that value passed to processUploadResult on the main
     * thread. Lines that are not JSON are printed and skipped, so a reply without such a line
     * leaves the progress dialog showing.
     */
    private void uploadFile(File myfile, String type) {
        if (myfile.isFile()) {
            try {
                MultipartUploader multipart = new MultipartUploader(ApiConstants.Endpoints.DocumentUpload.url, "UTF-8");
                multipart.addHeader(ApiConstants.Endpoints.DocumentUpload.enctypeKey, "multipart/form-data");
                multipart.addHeader(ApiConstants.Endpoints.DocumentUpload.connectionKey, "Keep-Alive");
                multipart.addFormField(ApiConstants.Endpoints.DocumentUpload.typeKey, type);
                multipart.addFormField(ApiConstants.Endpoints.DocumentUpload.optionKey, "Upload");
                multipart.addFormField(ApiConstants.Endpoints.DocumentUpload.taskKey, "UploadFile");
                multipart.addFormField(ApiConstants.Endpoints.DocumentUpload.userIdKey, helper.getUserId());
                multipart.addFilePart(ApiConstants.Endpoints.DocumentUpload.mydocKey, myfile);
                // Each element of readResponse's list is treated as one String reply line. An
                // empty list skips the loop.
                List response = multipart.readResponse();
                if (response.size() != 0) {
                    Iterator iterator = response.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        String line = (String) iterator.next();
                        System.out.println(line);
                        try {
                            JSONObject json = new JSONObject(line);
                            if (json.has("data")) {
                                JSONArray jsonArray = json.optJSONArray("data");
                                // The result is posted through runOnUiThread so that views and the
                                // progress dialog are touched only on the main thread.
                                runOnUiThread(() -> DocUploadActivity.this.processUploadResult(jsonArray));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException ex) {
                // An I/O failure while sending or reading dismisses the dialog and shows the
                // try-again message, both on the main thread.
                ex.printStackTrace();
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    AppUtils.showAlert("Sorry! Unable to upload the file. Please try again.", DocUploadActivity.this);
                });
            }
        } else {
            AppUtils.showAlert(getResources().getString(R.string.image_error), this);
            progressDialog.dismiss();
        }

    }

    /**
     * Shows one alert for each entry in the data array, based on its status field compared to
     * "true" ignoring case. On success it also requests the document status again so the row icon
     * turns to saved. An empty array shows nothing and leaves the progress dialog up. An entry
     * without a status field throws JSONException, which is printed while the dialog stays.
     */
    private void processUploadResult(final JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                String status = obj.getString("status");
                if (status.equalsIgnoreCase("true")) {
                    AppUtils.showAlert("Uploaded Successfully", this);
                    fetchDocumentStatus();
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    AppUtils.showAlert("Sorry! Unable to upload the file. Please try again.", this);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows a cancelable alert whose Retry button passes the original request code to handleRetry.
     */
    private void showErrorDialog(String message, Activity context, final int requestCode) {

        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setMessage(message).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry, (dialog, which) -> DocUploadActivity.this.handleRetry(requestCode, dialog, which)).show();

    }

    @Override
    public void onErrorResponse(VolleyError error, final int requestCode) {

        if (!isFinishing()) {
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.timeout_error), this, requestCode);

            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.no_connection), this, requestCode);

            } else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.auth_failure), this, requestCode);

            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.server_eror), this, requestCode);

            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.netowork_error), this, requestCode);

            } else {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.webservice_error), this, requestCode);

            }
        } else {
            UiHelper.dismissLoading();
        }
    }

    /**
     * Only the document status request (requestCode270) is sent again; for any other code Retry
     * just closes the dialog.
     */
    private void handleRetry(int requestCode, DialogInterface dialog, int which) {
        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode270) {
            fetchDocumentStatus();
        }

        dialog.dismiss();
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode270) {
                if (response != null) {

                    IdentityDocuments docs = (IdentityDocuments) response;
                    // Each flag is compared as the string "true", ignoring case. Any other value,
                    // including an empty string, shows the upload icon. A null flag throws and is
                    // caught below, which dismisses loading and shows an error.
                    if (docs.getAadharCard().equalsIgnoreCase("true"))
                        aadharEdit.setImageDrawable(getResources().getDrawable(R.mipmap.save_doc));
                    else
                        aadharEdit.setImageDrawable(getResources().getDrawable(R.mipmap.upload));
                    if (docs.getPanCard().equalsIgnoreCase("true"))
                        panEdit.setImageDrawable(getResources().getDrawable(R.mipmap.save_doc));
                    else
                        panEdit.setImageDrawable(getResources().getDrawable(R.mipmap.upload));
                    if (docs.getEducation().equalsIgnoreCase("true"))
                        qualificationEdit.setImageDrawable(getResources().getDrawable(R.mipmap.save_doc));
                    else
                        qualificationEdit.setImageDrawable(getResources().getDrawable(R.mipmap.upload));

                }
                UiHelper.dismissLoading();
            }
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode317) {
                if (response != null) {
                    SessionInfo sessionInfo = (SessionInfo) response;
                    if (sessionInfo.getStatus().equalsIgnoreCase("true")) {
                        AppUtils.showToast(this, "Successfully Uploaded!");

                    }
                }
                UiHelper.dismissLoading();
            }

        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            showErrorDialog(getResources().getString(R.string.webservice_error), this, requestCode);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }


    /**
     * Posts a DocsCheck request with the user id, and the reply returns through onResponse as
     * IdentityDocuments under requestCode270. Caching is off so each call reflects the latest
     * uploads. Without a network only an alert is shown and no loading indicator appears.
     */
    private void fetchDocumentStatus() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put(ApiConstants.Endpoints.TutorInfo.typeKey, "DocsCheck");
            map.put(ApiConstants.Endpoints.TutorInfo.tutorIdKey, helper.getUserId());
            Log.e("paramList", map.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {

                GsonRequest myrequest = new GsonRequest(Request.Method.POST, ApiConstants.Endpoints.TutorInfo.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode270, IdentityDocuments.class);
                myrequest.setShouldCache(false);
                myrequest.setParams(map);
                // Under Volley's DefaultRetryPolicy with a multiplier of 1, each retry doubles the
                // timeout, so the first attempt and three retries wait 30, 60, 120 and 240
                // seconds.
                myrequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1));
                // Shown before the request is queued; onResponse and onErrorResponse each dismiss
                // it.
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(myrequest);

            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {

            e.printStackTrace();

        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 123: {

                // An empty result array, as when a request is cancelled, is ignored.
                if (grantResults.length == 0)
                    break;
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    dialogBuilder.setMessage(getResources().getString(R.string.grant_Permission)).setTitle(R.string.enable_Required_Permission).setCancelable(false).setNeutralButton("GO TO SETTINGS", (dialog, which) -> DocUploadActivity.this.onSettingsClicked(dialog, which)).show();

                } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            requestCode);
            }
            break;
        }

    }

    private void onSettingsClicked(DialogInterface dialog, int which) {
        openAppSettings();
    }

    /**
     * Opens this app's system details screen in a new task. Code 168 has no case in
     * onActivityResult, so returning from that screen changes nothing here.
     */
    private void openAppSettings() {
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(settingsIntent, 168);
    }

    /**
     * Response headers are not used by this screen.
     */
    @Override
    public void onMapResponse(Map responseHeaders, int requestCode) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the Back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onStart() {
        super.onStart();
        com.analytics.tracking.SessionTracker.startSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(DocUploadActivity.this).reportActivityStart(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
        com.analytics.tracking.SessionTracker.endSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(DocUploadActivity.this).reportActivityStop(this);

    }
}
