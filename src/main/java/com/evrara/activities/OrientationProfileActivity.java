/*
 * Shows whether the tutor has uploaded the Aadhar card and the qualification certificate, and lets
 * them pick a gallery image and upload it. On creation it asks the server for the upload status
 * and sets a tick or upload icon for each document. A tap on a document row opens the picker with
 * request code 101 or 103. onActivityResult checks the returned image and passes it to uploadFile
 * with type code AC or EQ. uploadFile sets selectedFile and starts UploadTask, which posts the
 * file and reloads the status on success; a registered listener keeps connectionQuality current
 * for the progress text.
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
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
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
import com.google.android.gms.analytics.Tracker;
import com.moe.pushlibrary.MoEHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the rows and as the listener for its own Volley requests.
 * onResponse tells the status reply apart from other replies by the request code it is given.
 */
public class OrientationProfileActivity extends AppCompatActivity implements View.OnClickListener ,Response.ErrorListener, Response.Listener {
    /**
     * Created anew by each UploadTask in onPreExecute, then updated and closed from that task's
     * later callbacks. It is null until the first upload starts.
     */
    private ProgressDialog progressDialog = null;
    String defaultText = "";
    private AlertDialog.Builder dialogBuilder;
    private LinearLayout qualificationCertLayout;
    private LinearLayout aadharCardLayout;
    private ImageView qualificationEditIcon;
    private ImageView aadharEditIcon;
    /**
     * Set by onActivityResult to the picked image's content URI. uploadFile reads it again when
     * the image has to be compressed.
     */
    private Uri selectedFileUri;
    /**
     * The file that is actually sent, either the picked file or its compressed copy. uploadFile
     * chooses it on the main thread and UploadTask.doInBackground reads it on the background
     * thread.
     */
    private File selectedFile;
    /**
     * Only the status reply writes this flag, and only to true. While it is true and the
     * orientation status in prefs is false, onClick refuses a new pick for this document.
     */
    private boolean aadharUploaded;
    private boolean qualificationUploaded;
    private Tracker tracker;
    AppPreferences prefs;
    private MoEHelper moeHelper;
    private int settingsRequestCode = 168;
    /**
     * Matches results in onRequestPermissionsResult. The same code is used when the storage
     * permission is requested again from there.
     */
    final int permissionRequestCode = 123;
    private com.facebook.network.connectionclass.ConnectionClassManager connectivityMonitor;
    private com.facebook.network.connectionclass.DeviceBandwidthSampler uploadTracker;
    /**
     * Stays UNKNOWN until the bandwidth listener reports a class, and getUploadMessage treats
     * UNKNOWN like a poor link.
     */
    private com.facebook.network.connectionclass.ConnectionQuality connectionQuality=com.facebook.network.connectionclass.ConnectionQuality.UNKNOWN;
    private ConnectionListener connectionListener;
    /**
     * Binds the views, registers this activity for row clicks, gets the bandwidth singletons and
     * finally requests the document status. An exception part-way skips every later step and is
     * only printed.
     */
    private void initViews() {
        try {
            qualificationCertLayout = (LinearLayout) findViewById(R.id.qualification_cert);
            aadharCardLayout = (LinearLayout) findViewById(R.id.aadhar_card);
            LinearLayout profileUpload = (LinearLayout) findViewById(R.id.profile_upload);
            qualificationEditIcon = (ImageView) findViewById(R.id.qualification_edit);
            aadharEditIcon = (ImageView) findViewById(R.id.aadhar_edit);
            TextView email = (TextView) findViewById(R.id.email);
            TextView textInfo1 = (TextView) findViewById(R.id.txt_info1);
            String statement1 = "1. Image size should not exceed <b>5 MB</b> <b>Only JPG, JPEG, & PNG</b> images are supported.";
            textInfo1.setText(android.support.v4.text.HtmlCompat.fromHtml(statement1, 1));
            TextView compressImageUrl = (TextView) findViewById(R.id.compress_image_url);
            compressImageUrl.setText(Html.fromHtml("<a href=\"https://tinypng.com/\">https://tinypng.com/</a> "));
            compressImageUrl.setLinksClickable(true);
            compressImageUrl.setMovementMethod(LinkMovementMethod.getInstance());
            aadharCardLayout.setOnClickListener(this);
            profileUpload.setOnClickListener(this);
            email.setOnClickListener(this);
            qualificationCertLayout.setOnClickListener(this);
            // onResume registers connectionListener with this manager, so the manager must be set
            // here before the activity resumes.
            connectivityMonitor = com.facebook.network.connectionclass.ConnectionClassManager.getInstance();
            uploadTracker = com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance();
            connectionListener = new ConnectionListener();
            loadDocumentStatus();
        } catch (Exception e) {
            e.printStackTrace();
        } catch(OutOfMemoryError e){
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * Receives bandwidth class changes while it is registered, between onResume and onPause. It
     * keeps only the latest class.
     */
    private class ConnectionListener implements com.facebook.network.connectionclass.ConnectionClassManager.ConnectionClassStateChangeListener {
        @Override
        public void onBandwidthStateChange(com.facebook.network.connectionclass.ConnectionQuality quality) {
            connectionQuality = quality;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_orientation_profile);
            moeHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(OrientationProfileActivity.this, true);
            prefs = new AppPreferences(this);
            tracker = AnalyticsA.getTracker();
            tracker.setScreenName("OrientationProfileActivity");
            AppUtils.setupToolbarTitle("Documents", this);
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
            // Runs last because loadDocumentStatus reads prefs, which is set above, and shows a
            // loader on this activity.
            initViews();
        } catch (Exception e) {
            ErrorLogger.logError(toString(), e);
        }catch(OutOfMemoryError e){
            ErrorLogger.logError(toString(), e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /* function to pick the file from local phone */
    private void showFilePickerDialog(int requestCode) {
        // Without storage permission nothing is shown here. Cancel sits in the positive slot and
        // Gallery in the negative slot. Gallery forwards requestCode, 101 or 103, so that the
        // result can be matched later.
        if (PermissionUtils.hasStoragePermission(this)) {
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder
                    .setMessage("Select File from")
                    .setCancelable(false)
                    .setPositiveButton("Cancel", (dialog, id) -> dismissDialog(dialog, id))
                    .setNegativeButton("Gallery", ((dialog, id) -> openGallery(requestCode, dialog, id)))
                    .show();
        }
    }

    /**
     * Open the gallery to pick an image and dismiss the dialog
     * @param requestCode request code for the picked image result
     * @param dialog instance of select pick dialog interface
     * @param id clicked button
     */
    private void openGallery(int requestCode , DialogInterface dialog, int id) {
        // ACTION_PICK on the external images collection returns a content URI in the result's
        // data. onActivityResult turns that URI into a file path.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCode);
        dialog.dismiss();
    }

    /**
     * Dismiss Dialog
     * @param dialog instance of select pick dialog interface
     * @param id clicked button
     */
    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the Aadhar card pick started from onClick, and it is uploaded with type AC. A
        // cancelled pick or missing data shows a toast instead.
        if (requestCode == 101) {
            try {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    selectedFileUri = data.getData();
                    if (AppUtils.isImageFile(selectedFileUri, this)) {
                        File file = new File(AppUtils.getRealPathFromUri(selectedFileUri, this));
                        // Only this branch rejects images of 5 MB or more before upload. For
                        // example, a 6.2 MB image shows the size alert and nothing is sent.
                        if (AppUtils.getSizeInMb(file) < 5.0) {
                            uploadFile(file, "AC");
                        } else {
                            AppUtils.showInfoAlert("Oops!!!", getResources().getString(R.string.image_size_error), OrientationProfileActivity.this);
                        }
                    } else {
                        UiHelper.showAlert(getResources().getString(R.string.proper_file_type), this);
                    }

                } else {
                    Toast.makeText(OrientationProfileActivity.this, "Sorry! Unable to upload the file. Please try again.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(OrientationProfileActivity.this, "Sorry! Unable to upload the file. Please try again.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 103) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                try {
                    selectedFileUri = data.getData();
                    if (AppUtils.isImageFile(selectedFileUri, this)) {
                        File file = new File(AppUtils.getRealPathFromUri(selectedFileUri, this));
                        uploadFile(file, "EQ");
                    } else {
                        UiHelper.showAlert(getResources().getString(R.string.proper_file_type), this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(OrientationProfileActivity.this, "Sorry! Unable to upload the file. Please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(OrientationProfileActivity.this, "Sorry! Unable to upload the file. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Images below the size limit are sent as they are. Larger ones are compressed from
     * selectedFileUri, so that field must still hold the picked URI. If compression fails,
     * selectedFile is cleared.
     */
    private void uploadFile(File file, String accessMedium) {
        // The test is strict, so a file of exactly maxImageSizeKb is compressed as well.
        if (AppUtils.getSizeInKb(file) < AppUtils.maxImageSizeKb)
            selectedFile = file;
        else try {
            selectedFile = AppUtils.compressImage(this, selectedFileUri);
        } catch (Exception e) {
            e.printStackTrace();
            selectedFile = null;
        }
        // selectedFile is a field. A failed compression clears it, so this null check catches
        // it.
        if (selectedFile == null) {
            AppUtils.showInfoAlert("Oops", "File is currupted. Try to upload different image", this);
        } else if (NetworkUtils.isOnline(this)) {
            // The type code becomes params[0] in doInBackground, where it is sent as the document
            // type form field.
            new UploadTask().execute(accessMedium);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
        }
    }



    @Override
    public void onClick(View v) {
        // 100 means no picker should open. Only the two document rows change it, each to the
        // request code its result will carry back.
        int docType = 100;
        switch (v.getId()){
            case R.id.aadhar_card:
                // A re-upload is blocked only when the document is flagged uploaded and the
                // orientation status is false. For example, an uploaded document with status true
                // still opens the picker.
                if (aadharUploaded && !prefs.isOrientationStatus()) {
                    AppUtils.showInfoAlert("Ops!!!", "You have already uploaded the document", OrientationProfileActivity.this);
                    break;
                }
                docType = 101;
                break;
            case R.id.qualification_cert:
                if (qualificationUploaded && !prefs.isOrientationStatus()) {
                    AppUtils.showInfoAlert("Ops!!!", "You have already uploaded the document", OrientationProfileActivity.this);
                    break;
                }
                docType = 103;
                break;
            case R.id.email:
                // Only apps that handle mailto are offered. The address comes from a string
                // resource, and the subject carries the username so the message names the sender.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getResources().getString(R.string.email), null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Upload documents ( " + prefs.getUsername() + " ) Tutor App (Android)");
                startActivity(Intent.createChooser(intent, "Choose an Email client :"));
                break;
            case R.id.profile_upload:
                AppUtils.openActivity(this, PhotoIdActivity.class);
                break;
        }
        if (docType != 100) {
            showFilePickerDialog(docType);
        }
    }

    /**
     * Posts a DocsCheck query with the user id. The reply arrives in onResponse with request code
     * 270, and the loader shown here is closed there or in onErrorResponse. Caching is off so the
     * status is read fresh after an upload.
     */
    private void loadDocumentStatus() {
        try {
            Map<String, String> paramList = new HashMap();
            paramList.put(ApiConstants.Endpoints.TutorInfo.typeKey, "DocsCheck");
            paramList.put(ApiConstants.Endpoints.TutorInfo.tutorIdKey, prefs.getUserId());
            Log.e("paramList", paramList.toString());
            if (NetworkUtils.isOnline(this)) {
                GsonRequest profileRequest = new GsonRequest(Request.Method.POST, ApiConstants.Endpoints.TutorInfo.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode270, IdentityDocuments.class);
                profileRequest.setShouldCache(false);
                profileRequest.setParams(paramList);
                // 30 s initial timeout with up to 3 retries. With a multiplier of 1.0, Volley
                // doubles the timeout on each retry, so the attempts wait 30, 60, 120 and 240 s.
                profileRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(profileRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch(OutOfMemoryError e){
            ErrorLogger.logError(toString(), e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        UiHelper.dismissLoading();
        UiHelper.showAlert(this.getResources().getString(R.string.webservice_error), this);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            // 270 is the status reply to loadDocumentStatus.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode270) {
                if (response != null) {
                    IdentityDocuments statusInfo = (IdentityDocuments) response;
                    // The server sends the upload flags as strings, so they are compared to "true"
                    // ignoring case. A null field counts as not uploaded.
                    if ("true".equalsIgnoreCase(statusInfo.getAadharCard())) {
                        aadharUploaded = true;
                        aadharEditIcon.setImageDrawable(getResources().getDrawable(R.mipmap.tick_blue));
                    } else {
                        aadharEditIcon.setImageDrawable(getResources().getDrawable(R.mipmap.upload));
                    }
                    if ("true".equalsIgnoreCase(statusInfo.getEducation())) {
                        qualificationUploaded = true;
                        qualificationEditIcon.setImageDrawable(getResources().getDrawable(R.mipmap.tick_blue));
                    } else {
                        qualificationEditIcon.setImageDrawable(getResources().getDrawable(R.mipmap.upload));
                    }

                }
                UiHelper.dismissLoading();
            }
            // A SessionInfo reply whose status is true shows a toast. Any other status only closes
            // the loader.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode317) {
                if (response != null) {
                    if (((SessionInfo) response).getStatus().equalsIgnoreCase("true")) {
                        AppUtils.showToast(this, "Successfully Uploaded!");
                    }
                }
                UiHelper.dismissLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
        } catch(OutOfMemoryError e){
            ErrorLogger.logError(toString(), e);
        }
    }

    @Override
    public void onMapResponse(Map flags, int requestCode) {

    }

    /**
     * Runs the multipart upload in the background. onPreExecute() runs before the work, doInBackground() does the upload,
     * onProgressUpdate(String...) handles progress and onPostExecute(JSONObject) handles the result.
     */
    private class UploadTask extends android.os.AsyncTask<String, String, JSONObject> {
        /**
         * Captured when uploadFile creates the task, just before execute. It is the start point
         * for the elapsed time in progress updates.
         */
        long startTime = System.currentTimeMillis();
        @Override
        protected void onPreExecute() {
            // The dialog is created before super.onPreExecute() runs. The progress and result callbacks use
            // this shared field.
            progressDialog = new ProgressDialog(OrientationProfileActivity.this);
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.file_uploading));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Sampling feeds the connection class manager, so connectionListener can update
            // connectionQuality during the upload. onPostExecute stops it.
            uploadTracker.startSampling();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                String charset = "UTF-8";
                String requestURL = ApiConstants.Endpoints.DocumentUpload.url;
                // One multipart body carries the type code from params[0], fixed option and task
                // values, the user id from prefs and selectedFile under the document key.
                MultipartUploader multipart = new MultipartUploader(requestURL, charset);
                multipart.addHeader(ApiConstants.Endpoints.DocumentUpload.enctypeKey, "multipart/form-data");
                multipart.addHeader(ApiConstants.Endpoints.DocumentUpload.connectionKey, "Keep-Alive");
                multipart.addFormField(ApiConstants.Endpoints.DocumentUpload.typeKey, params[0]);
                multipart.addFormField(ApiConstants.Endpoints.DocumentUpload.optionKey, "Upload");
                multipart.addFormField(ApiConstants.Endpoints.DocumentUpload.taskKey, "UploadFile");
                multipart.addFormField(ApiConstants.Endpoints.DocumentUpload.userIdKey, prefs.getUserId());
                multipart.addFilePart(ApiConstants.Endpoints.DocumentUpload.mydocKey, selectedFile);
                long endTime1 = System.currentTimeMillis();
                long diff;
                while (true) {
                    // This is the time elapsed since the task was created. When it exceeds 15 ms,
                    // one progress message is published.
                    diff = endTime1 - startTime;
                    if (diff > 15) {
                        try {
                            publishProgress(String.valueOf(diff));
                            diff = startTime - endTime1;
                        } catch (Exception ex) {
                            Log.i("makemachine", ex.getMessage());
                        }
                    }
                    // Each response line is tried as JSON. Lines that fail are printed and
                    // skipped, so the last line that parses becomes the result. An empty response
                    // or one with no parsable line gives null.
                    List<String> response = multipart.readResponse();
                    if (response.size() != 0) {
                        for (String line : response) {
                            System.out.println(line);
                            try {
                                json = new JSONObject(line);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return json;
                }
            } catch (IOException e1) {
                // An I/O failure returns null, which onPostExecute reports as a corrupted file.
                e1.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Elapsed time is measured again here instead of being taken from values. For example,
            // a task created 9,400 ms ago gives 9 seconds, which is over 7 and shows the
            // longer-wait text. At 5 seconds the text depends on connectionQuality instead.
            long endTime = System.currentTimeMillis();
            long diff = endTime - startTime;
            Log.e("time", TimeUnit.MILLISECONDS.toSeconds(startTime) + " " + TimeUnit.MILLISECONDS.toSeconds(endTime));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            Log.e("seconds", String.valueOf(seconds));
            if (seconds > 7) {
                Log.e("seconds", String.valueOf(seconds));
                progressDialog.setMessage(getResources().getString(R.string.file_uploading_update));
            } else {
                progressDialog.setMessage(getUploadMessage());
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            progressDialog.dismiss();
            uploadTracker.stopSampling();
            if (json != null) {
                // "data" must be an array of objects that each have "status". The progress dialog
                // is closed before the reply is read.
                if (json.has("data")) {
                    JSONArray jsonarray = json.optJSONArray("data");
                    int count = jsonarray.length();
                    // Each item whose status is true shows the success alert and reloads the
                    // status so the icons update. An item with any other status shows nothing. A
                    // missing status throws JSONException, which closes the dialog, and the loop
                    // goes on to the next item.
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonobject = null;
                        try {
                            jsonobject = jsonarray.getJSONObject(i);
                            String res = jsonobject.getString("status");
                            if (res.equalsIgnoreCase("true")) {
                                AppUtils.showAlert("Uploaded Successfully", OrientationProfileActivity.this);
                                loadDocumentStatus();
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    // On this branch an image error is shown.
                    AppUtils.showAlert(getResources().getString(R.string.image_error), OrientationProfileActivity.this);
                }
            } else {
                progressDialog.dismiss();
                AppUtils.showInfoAlert(getResources().getString(R.string.oops), getResources().getString(R.string.file_currupted), OrientationProfileActivity.this);
            }
        }
    }

    /**
     * POOR, MODERATE and UNKNOWN give the poor-connectivity text, and any other class gives the
     * normal uploading text. The comparison uses the enum's name and ignores case.
     */
    private String getUploadMessage() {
        String log_msg = "";
        if (!connectionQuality.toString().equalsIgnoreCase("POOR")&&!connectionQuality.toString().equalsIgnoreCase("MODERATE")&&!connectionQuality.toString().equalsIgnoreCase("UNKNOWN"))
            log_msg = getResources().getString(R.string.file_uploading);
        else log_msg = getResources().getString(R.string.poor_connectivity);
        return log_msg;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops connectionQuality updates while the activity is paused. onResume registers the
        // listener again.
        connectivityMonitor.remove(connectionListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked. A denial leads to app settings. A grant asks for the
        // storage permission again only while it is still missing.
        if (requestCode == permissionRequestCode && grantResults.length > 0)
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                dialogBuilder = new AlertDialog.Builder(this, 5);
                dialogBuilder.setMessage(getResources().getString(R.string.grant_Permission))
                        .setTitle(R.string.enable_Required_Permission)
                        .setCancelable(false)
                        .setNeutralButton("GO TO SETTINGS", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                openAppSettings();
                            }
                        })
                        .show();
            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
    }

    /**
     * Opens this application's settings page so the user can grant the required permission
     */
    private void openAppSettings() {
        // The package URI opens the settings page of this app alone.
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, settingsRequestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectivityMonitor.register(connectionListener);
    }
}
