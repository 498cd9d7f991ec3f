/*
 * Collects a tutor's highest qualification (degree, course, specialization, university and year),
 * saves it to the server, and can upload a certificate image. A profile that is not yet complete
 * loads the degree list straight away. A completed profile first fetches its saved education
 * details, which fill the fields and ids and then trigger the degree list load, and picking a
 * degree loads that degree's course list. Every network reply comes back through the two
 * overridden a methods, which branch on the request code to fill a spinner, fill the form or close
 * the screen. The degreeId and qualificationId fields are shared state: saved details set them,
 * the spinner fill loops read them to preselect entries, spinner picks overwrite them, and
 * submitStep sends them. A certificate goes from the gallery pick through type and size checks and
 * optional compression into UploadTask.
 */
package com.evrara.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evrara.R;
import com.evrara.adapters.SpinnerItemAdapter2;
import com.evrara.model.EducationDetails;
import com.evrara.model.ItemList;
import com.evrara.model.StatusOnly;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.ApiConstants.Endpoints.TutorProfileRequest;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself as both callback arguments of every request it builds, so every reply
 * and every failure reaches the overridden a methods below, told apart only by the request code.
 */
public class StepQualificationActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {
    /**
     * Only this code is handled in onRequestPermissionsResult; results for any other code are
     * ignored.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 123;
    /**
     * Every dialog method reassigns this builder, so it only ever holds the builder of the most
     * recent dialog.
     */
    private Builder dialogBuilder;
    /**
     * Stays null until UploadTask creates it, and only the upload flow shows and dismisses it.
     */
    ProgressDialog progressDialog = null;
    private Spinner qualificationSpinner;
    private Spinner degreeSpinner;
    private EditText universityInput;
    private EditText qualificationYearInput;
    private TextView certificateView;
    private ImageView continueButton;
    /**
     * Holds the id of the course chosen in qualificationSpinner and is sent under courseKey. The
     * default "0" is not empty, so it passes the check in validateForm even when no course has
     * been picked.
     */
    private String qualificationId = "0";
    /**
     * Holds the chosen degree id. The default "0" means no saved degree, so the preselect loop
     * only matches an item whose id is literally "0".
     */
    private String degreeId = "0";
    private EditText specializationInput;
    /**
     * These two values are refreshed only inside validateForm, so a retried submitStep sends the
     * values from the last successful validation.
     */
    private String specializationText = "0";
    private String yearText = "0";
    private AppPreferences session;
    private com.facebook.network.connectionclass.ConnectionClassManager connectionMonitor;
    private com.facebook.network.connectionclass.DeviceBandwidthSampler connectionHelper;
    private ConnectionStateListener connectionListener;
    /**
     * Kept after a gallery pick so prepareUpload can compress the image from its original Uri
     * instead of from the resolved file.
     */
    private Uri imageUri;
    /**
     * Starts as UNKNOWN and is replaced whenever ConnectionStateListener receives a quality value;
     * getStatusMessage reads it to choose the upload message.
     */
    private com.facebook.network.connectionclass.ConnectionQuality connectionQuality = com.facebook.network.connectionclass.ConnectionQuality.UNKNOWN;
    /**
     * Must be non-null before UploadTask starts, because the task adds it as the multipart file
     * part.
     */
    private File certificateFile;

    /**
     * Used by the note dialog's button labelled Cancel; it only closes the dialog, so nothing is
     * submitted.
     */
    private static void onCancelClicked(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Used by the file selector's button labelled Cancel; closing it leaves the certificate
     * unchanged.
     */
    private static void onDismissClicked(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception or out-of-memory error during setup is logged instead of crashing, which
        // can leave the screen with views that were never bound.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_step_qualification);
            session = new AppPreferences(this);
            AppUtils.showAlert(getResources().getString(R.string.profile_setup), this);
            // initViews has to run before setupValidation, because the validation hooks are
            // attached to EditText fields that initViews looks up.
            initViews();
            setupValidation();
        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError ex) {
            ErrorLogger.logError(this.toString(), ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.info_menu, menu);
        // Forces every item from info_menu to show on the action bar when there is room, instead
        // of going into the overflow.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches handle the item, but only the home branch returns true; the info branch
        // shows its dialog and then still returns the result of the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.info) {
            try {
                AppUtils.showImageInfoDialog(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (connectionMonitor != null)
            connectionMonitor.remove(connectionListener);
        super.onDestroy();
    }

    private void initViews() {
        try {
            qualificationSpinner = (Spinner) findViewById(R.id.qualification);
            degreeSpinner = (Spinner) findViewById(R.id.degree);
            universityInput = (EditText) findViewById(R.id.university);
            qualificationYearInput = (EditText) findViewById(R.id.qualification_year);
            certificateView = (TextView) findViewById(R.id.qual_certificate);
            continueButton = (ImageView) findViewById(R.id.imgcontinue);
            specializationInput = (EditText) findViewById(R.id.specialization);
            // Must come after the findViewById calls, because it attaches listeners to
            // certificateView and continueButton.
            bindClickListeners();

            connectionMonitor = com.facebook.network.connectionclass.ConnectionClassManager.getInstance();
            connectionHelper = com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance();
            connectionListener = new ConnectionStateListener();
            connectionMonitor.register(connectionListener);

            // A new profile loads degrees with both ids still at "0". A completed profile loads
            // its saved details first, and their reply sets the ids and then calls loadDegrees, so
            // the saved degree can be preselected.
            if (!session.isEditQualification()) {
                loadDegrees();
            } else {
                AppUtils.setSaveButtonBackground(continueButton, this);
                loadProfile();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ErrorLogger.logError(this.toString(), ex);
        }
    }

    /**
     * Attach click listener to all the views
     */
    private void bindClickListeners() {
        certificateView.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    /**
     * Set up validation for input fields
     */
    private void setupValidation() {
        // Attaches a helper that clears the EditText error once the text changes, so a validation
        // message does not outlive the correction.
        UiHelper.clearErrorOnChange(specializationInput);
        UiHelper.clearErrorOnChange(qualificationYearInput);
    }

    /**
     * The dialog cannot be cancelled, so the user must press either the button labelled Cancel or
     * the one labelled Gallery, which opens the picker for request code 106.
     */
    private void showFileSelectorDialog() { // Show file selector dialog with the options
        Log.e("Profile Qualification", "showSelectorDialogQC");
        dialogBuilder = new Builder(this);
        dialogBuilder.setMessage("Select File from").setCancelable(false)
                .setPositiveButton("Cancel", (dialogInterface, i) -> onDismissClicked(dialogInterface, i))
                .setNegativeButton("Gallery", (dialogInterface, i) -> onGalleryClicked(dialogInterface, i))
                .show();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure. A degree spinner still at
     * position 0 shows the toast asking for a Qualification, an empty qualificationId shows the
     * one asking for a Degree, and the three text fields each get an inline error.
     */
    private void validateForm() { // Validate form before submition
        try {
            if (degreeSpinner.getSelectedItemPosition() != 0) {
                if (!qualificationId.isEmpty()) {
                    if (specializationInput.getText().toString().trim().length() > 0) {
                        if (!universityInput.getText().toString().isEmpty()) {
                            if (qualificationYearInput.getText().toString().trim().length() > 0) {
                                specializationText = specializationInput.getText().toString().trim();
                                yearText = qualificationYearInput.getText().toString().trim();

                                // A qualification that is not yet set goes through the note
                                // dialog, whose OK button calls submitStep; otherwise the form is
                                // submitted straight away.
                                if (!session.isQualification()) {
                                    showNoteDialog();
                                } else {
                                    submitStep();
                                }

                            } else {
                                qualificationYearInput.setError("Please Enter Your Qualification Year");
                            }

                        } else {
                            universityInput.setError("Please Enter Your University Name");
                        }

                    } else {
                        specializationInput.setError("Please Enter Your Specialization");
                    }
                } else
                    Toast.makeText(this, "Please select your Degree", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, "Please select your Qualification", Toast.LENGTH_SHORT).show();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showNoteDialog() { //show an alert dialog for qualification note
        Dialog dialog = new Dialog(this);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        // The positive button is labelled Cancel and only dismisses. The negative button is
        // labelled OK and goes through onSaveClicked, which submits and then dismisses.
        dialogBuilder = new Builder(this);
        String message = getResources().getString(R.string.qualification_popup);
        dialogBuilder.setMessage(message)
                .setTitle("Note!")
                .setIcon(R.drawable.nabu)
                .setCancelable(false)
                .setPositiveButton("Cancel", (DialogInterface.OnClickListener) (dialog1, id) -> onCancelClicked(dialog1, id))
                .setNegativeButton("OK", (DialogInterface.OnClickListener) (dialog1, id) -> onSaveClicked(dialog1, id))
                .show();

    }

    /**
     * The request code is captured in the retry lambda, so the retry button repeats exactly the
     * call that failed.
     */
    private void showErrorDialog(String message, StepQualificationActivity context, final int request) { // Show an error message dialog with a retry option
        new Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(message).setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialogInterface, i) -> onRetryClicked(request, dialogInterface, i)).show();
    }

    /**
     * Repeats the request that failed and dismisses the error dialog
     *
     * @param dialogInterface DialogInterface for dismissing dialog
     */
    private void onRetryClicked(int requestCode, DialogInterface dialogInterface, int which) {
        // LOAD_COURSES repeats with whatever degreeId holds now, which may have changed since the
        // failed call. Unknown codes only dismiss the dialog.
        if (requestCode == Endpoints.RequestCodes.LOAD_COURSES) {
            loadCourses(degreeId);
        } else if (requestCode == Endpoints.RequestCodes.LOAD_DEGREES) {
            loadDegrees();
        } else if (requestCode == Endpoints.RequestCodes.UPDATE_EDUCATION) {
            submitStep();
        } else if (requestCode == Endpoints.RequestCodes.LOAD_EDUCATION) {
            loadProfile();
        }

        dialogInterface.dismiss();
    }

    private void openAppSettings() {
        // Opens this app's own details page in system settings, identified by the package: Uri, so
        // the user can grant the storage permission by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // onActivityResult only handles code 106, so nothing runs when the user comes back from
        // settings with code 168.
        startActivityForResult(intent, 168);
    }

    private void onGalleryClicked(DialogInterface dialogInterface, int i) {
        // Request code 106 is the one onActivityResult checks to take the picked image into the
        // upload path.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 106);
        dialogInterface.dismiss();

    }

    // Calls when dialog ok clicked
    private void onSaveClicked(DialogInterface dialogInterface, int which) {
        submitStep();
        dialogInterface.dismiss();
    }

    /**
     * This method is used to load available degrees from the server
     */
    public void loadDegrees() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(Endpoints.DegreeInfo.typeKey, "Qualification");
            params.put(Endpoints.DegreeInfo.tutorIdKey, session.getUserId());
            Log.e("setupParams", params.toString());
            // When offline, an alert is shown and no request is queued, so neither callback runs
            // and no progress indicator is started.
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest<ItemList> searchCourse = new GsonRequest<>(Request.Method.POST, Endpoints.DegreeInfo.url, this, this, Endpoints.RequestCodes.LOAD_DEGREES, ItemList.class);
                searchCourse.setShouldCache(false);
                searchCourse.setParams(params);
                searchCourse.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 3, 1.0f));
                // The progress indicator is shown before the request is queued; the response and
                // failure handlers are what dismiss it.
                UiHelper.showProgress(this);
                VolleySingleton.getInstance(this).addToRequestQueue(searchCourse);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ErrorLogger.logError(this.toString(), ex);
        }
    }

    /**
     * Webservice onFailure method is used to parse errors returned from the webservice
     */
    @Override
    public void onErrorResponse(VolleyError error, final int requestCode) {
        // Maps each failure type to one message resource, dismisses the progress indicator in
        // every branch, and opens the retry dialog with the original request code.
        int errorMessage = 0;
        // When the activity is finishing, only the progress indicator is dismissed, so no dialog
        // is opened on a screen that is closing.
        if (!isFinishing()) {
            if (error instanceof TimeoutError) {
                errorMessage = R.string.timeout_error;
                UiHelper.dismissProgress();
            } else if (error instanceof com.android.volley.NoConnectionError) {
                errorMessage = R.string.no_connection;
                UiHelper.dismissProgress();
            } else if (error instanceof com.android.volley.AuthFailureError) {
                errorMessage = R.string.auth_failure;
                UiHelper.dismissProgress();
            } else if (error instanceof ServerError) {
                errorMessage = R.string.server_eror;
                UiHelper.dismissProgress();
            } else if (error instanceof NetworkError) {
                errorMessage = R.string.netowork_error;
                UiHelper.dismissProgress();
            } else {
                errorMessage = R.string.webservice_error;
                UiHelper.dismissProgress();
            }

            showErrorDialog(getResources().getString(errorMessage), this, requestCode);
        } else {
            UiHelper.dismissProgress();
        }

    }

    /**
     * onResponse : Webservice onResponse handler method
     * Here we received results from the server and we take necessary actions
     *
     * @param response    It contains the model object that is parsed from the server response
     * @param requestCode Identify the type of call that is associated
     */
    @Override
    public void onResponse(Object response, final int requestCode) {
        // Branches on the request code to decide how to cast the reply. The three list and save
        // branches fall through to the shared dismissProgress call, while LOAD_EDUCATION and
        // unknown codes return before it.
        try {
            if (requestCode == Endpoints.RequestCodes.LOAD_COURSES) {
                if (response != null) {
                    ItemList list = (ItemList) response;
                    if (list.getItems() != null) {
                        // Copies the items into a new list for the adapter; a null item list
                        // leaves the spinner and its listener untouched.
                        final ArrayList<ItemList.Item> items = new ArrayList<>(list.getItems());
                        SpinnerItemAdapter2 spinnerAdapter = new SpinnerItemAdapter2(StepQualificationActivity.this, items);
                        qualificationSpinner.setAdapter(spinnerAdapter);

                        // Preselects the saved course when editing. If several items have the same
                        // id, the last one is selected, and with no match the spinner keeps its
                        // default position.
                        for (int i = 0; i < items.size(); i++) { //this block sets the degree course when edit the data
                            if (items.get(i).getItemId().equals(qualificationId)) {
                                qualificationSpinner.setSelection(i);
                            }
                        }
                        // The listener is attached after the preselection, and every later pick
                        // copies the chosen item's id into qualificationId for submitStep.
                        qualificationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                qualificationSpinner.setSelection(position);
                                ItemList.Item item = (ItemList.Item) qualificationSpinner.getItemAtPosition(position);
                                qualificationId = item.getItemId();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                }
            } else if (requestCode == Endpoints.RequestCodes.LOAD_DEGREES) {
                if (response != null) {
                    ItemList list = (ItemList) response;
                    if (list.getItems() != null) {
                        final ArrayList<ItemList.Item> items = new ArrayList<>(list.getItems());
                        SpinnerItemAdapter2 spinnerAdapter = new SpinnerItemAdapter2(StepQualificationActivity.this, items);
                        degreeSpinner.setAdapter(spinnerAdapter);

                        // Preselects the saved degree when editing. With the default degreeId "0",
                        // no item is selected unless one has the id "0".
                        for (int i = 0; i < items.size(); i++) { //this block sets the degree when edit the data
                            if (items.get(i).getItemId().equals(degreeId)) {
                                degreeSpinner.setSelection(i);
                            }
                        }
                        // Each degree pick, including the one reported for the preselected entry,
                        // stores its id and requests that degree's courses. That is how an edited
                        // profile gets its course spinner filled.
                        degreeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                degreeSpinner.setSelection(position);
                                ItemList.Item item = (ItemList.Item) degreeSpinner.getItemAtPosition(position);
                                degreeId = item.getItemId();
                                loadCourses(degreeId);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                }
            } else if (requestCode == Endpoints.RequestCodes.LOAD_EDUCATION) {
                if (response != null) {
                    try {
                        EducationDetails qualificationDetails = (EducationDetails) response;
                        specializationInput.setText(qualificationDetails.getSpecification());
                        qualificationYearInput.setText(qualificationDetails.getYear());
                        // Setting both ids before loadDegrees lets the degree and course fill
                        // loops select the saved entries when their replies arrive.
                        degreeId = qualificationDetails.getDegree();
                        qualificationId = qualificationDetails.getCourse();
                        // The equivalence value is stored through setQualification, the same
                        // setter the upload result handler calls with true.
                        session.setQualification(qualificationDetails.getEquivalence());
                        universityInput.setText(qualificationDetails.getUniversityName());
                        loadDegrees();

                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                        loadDegrees();
                    } catch (OutOfMemoryError ex) {
                        ErrorLogger.logError(this.toString(), ex);
                    }
                } else {
                    loadDegrees();
                }
                // Returning here skips the shared dismissProgress below. loadDegrees has just
                // queued a new request whose reply reaches that call.
                return;

            } else if (requestCode == Endpoints.RequestCodes.UPDATE_EDUCATION) {
                if (response != null) {
                    StatusOnly statusOnly = (StatusOnly) response;
                    // The status is compared without regard to case, so "True" or "TRUE" also
                    // counts as success. A profile that is already complete shows a toast and
                    // closes; a new one opens MainActivity with the back stack cleared and closes.
                    // Any other status keeps the screen open and only dismisses progress.
                    if (statusOnly.getStatus().equalsIgnoreCase("true")) {
                        if (session.isEditQualification()) {
                            AppUtils.showToast(this, getResources().getString(R.string.data_saved));
                        } else {
                            AppUtils.openActivityClearTop(this, MainActivity.class);
                        }
                        finish();
                    }
                }
            } else {
                // Unknown request codes return without dismissing the progress indicator.
                return;
            }
            UiHelper.dismissProgress(); // stopping progress bar
        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.webservice_error), this, requestCode);
        } catch (OutOfMemoryError ex) {
            ErrorLogger.logError(this.toString(), ex);
        }

    }

    /**
     * This map callback is required by the implemented interface; the requests here deliver typed
     * objects, so it stays empty.
     */
    @Override
    public void onMapResponse(Map map, int requestCode) {
    }

    /**
     * This method used to load available degree courses from the server based on the selected Degree
     *
     * @param degree Selected degree
     */
    public void loadCourses(String degree) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(Endpoints.DegreeInfo.typeKey, "Courses");
            params.put(Endpoints.DegreeInfo.degreeIdKey, degree);
            params.put(Endpoints.DegreeInfo.tutorIdKey, session.getUserId());
            Log.e("setupParams", params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest<ItemList> searchCourse = new GsonRequest<>(Request.Method.POST, Endpoints.DegreeInfo.url, this, this, Endpoints.RequestCodes.LOAD_COURSES, ItemList.class);
                searchCourse.setShouldCache(false);
                searchCourse.setParams(params);
                searchCourse.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showProgress(this);
                VolleySingleton.getInstance(this).addToRequestQueue(searchCourse);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ErrorLogger.logError(this.toString(), ex);
        }
    }

    /**
     * This method is used to send the qualification details to the server
     */
    public void submitStep() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(Endpoints.EducationUpdate.typeKey, "Step8");
            params.put(Endpoints.EducationUpdate.degreeKey, degreeId);
            params.put(Endpoints.EducationUpdate.courseKey, qualificationId);
            params.put(Endpoints.EducationUpdate.specificationKey, specializationText);
            params.put(Endpoints.EducationUpdate.universityNameKey, universityInput.getText().toString());
            params.put(Endpoints.EducationUpdate.yearKey, yearText);
            params.put(Endpoints.EducationUpdate.tutorIdKey, session.getUserId());

            Log.e("setupParams", params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest<StatusOnly> searchCourse = new GsonRequest<>(Request.Method.POST, Endpoints.EducationUpdate.url, this, this, Endpoints.RequestCodes.UPDATE_EDUCATION, StatusOnly.class);
                searchCourse.setShouldCache(false);
                searchCourse.setParams(params);
                searchCourse.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showProgress(this);
                VolleySingleton.getInstance(this).addToRequestQueue(searchCourse);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ErrorLogger.logError(this.toString(), ex);
        }
    }

    /**
     * This method is used to load the saved qualification details from the server
     */
    public void loadProfile() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(TutorProfileRequest.typeKey, "Step8");
            params.put(TutorProfileRequest.tutorIdKey, session.getUserId());
            Log.e("setupParams", params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest<EducationDetails> searchCourse = new GsonRequest<>(Request.Method.POST, TutorProfileRequest.url, this, this, Endpoints.RequestCodes.LOAD_EDUCATION, EducationDetails.class);
                searchCourse.setShouldCache(false);
                searchCourse.setParams(params);
                searchCourse.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showProgress(this);
                VolleySingleton.getInstance(this).addToRequestQueue(searchCourse);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ErrorLogger.logError(this.toString(), ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the gallery pick (106) is handled. A pick is accepted only when it is an image and
        // its file is under 5.0 MB; other picks get a type or size alert, and a cancelled pick or
        // missing data gets the failure toast.
        if (requestCode == 106) {
            if (data != null && resultCode == RESULT_OK) {
                try {
                    imageUri = data.getData();
                    if (AppUtils.isImageFile(imageUri, this)) {
                        // The content Uri is resolved to a file path so the file size can be
                        // measured and the file can be sent as a multipart part.
                        File imageFile = new File(AppUtils.getRealPathFromUri(imageUri, this));
                        if (AppUtils.getSizeInMb(imageFile) < 5.0) {
                            connectionHelper.startSampling();
                            prepareUpload(imageFile);
                        } else
                            AppUtils.showInfoAlert("Oops!!!", getResources().getString(R.string.image_size_error), this);
                    } else {
                        String image_type_error = getResources().getString(R.string.proper_file_type);
                        UiHelper.showAlert(image_type_error, this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Sorry! Unable to upload the file. Please try again.", Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(this, "Sorry! Unable to upload the file. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qual_certificate:
                // When the storage permission check returns false, this click opens nothing, and
                // the file selector only appears on a later click once the check passes.
                if (PermissionUtils.checkStoragePermission(this))
                    showFileSelectorDialog();
                break;
            case R.id.imgcontinue:
                try {
                    // The continue button only validates; submitting happens inside validateForm
                    // or through the note dialog it opens.
                    validateForm();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                if (grantResults.length == 0) break;
                // A denial opens a dialog that cannot be cancelled and whose only button leads to
                // the app settings page.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    dialogBuilder = new Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    dialogBuilder.setMessage(getResources().getString(R.string.grant_Permission))
                            .setTitle(R.string.enable_Required_Permission)
                            .setCancelable(false)
                            .setNeutralButton("GO TO SETTINGS", (dialogInterface, i) -> openSettingsAndBack(dialogInterface, i)).show();
                } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
                }
                break;
        }
    }

    private void openSettingsAndBack(DialogInterface dialogInterface, int i) {
        openAppSettings();
    }

    /**
     * This method compresses the image when it is too large and uploads it
     * when a network connection is available.
     *
     * @param file File to upload
     */
    private void prepareUpload(File file) {
        // A file under AppUtils.maxImageSizeKb is used as it is; a larger one is compressed from
        // imageUri. The null check below catches a compression that returns nothing.
        if (AppUtils.getSizeInKb(file) < AppUtils.maxImageSizeKb)
            certificateFile = file;
        else
            try {
                certificateFile = AppUtils.compressImage(this, imageUri);

            } catch (Exception e) {
                e.printStackTrace();
                certificateFile = null;
            }
        if (certificateFile == null) {
            connectionHelper.stopSampling();
            AppUtils.showInfoAlert("Oops", "File is currupted. Try to upload different image", this);
        } else {
            // The upload is only started when a network is available, and the task is started
            // through execute().
            if (NetworkUtils.isNetworkAvailable(this))
                new UploadTask().execute();
            else {
                connectionHelper.stopSampling();
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }

        }
    }

    /**
     * Sends certificateFile as a multipart upload. onPreExecute() opens the progress dialog,
     * doInBackground builds and sends the request and parses the reply, onProgressUpdate updates
     * the message, and onPostExecute reports the result.
     */
    private class UploadTask extends android.os.AsyncTask<String, String, JSONObject> {
        /**
         * Set when the task is constructed, so the elapsed time shown in the messages also counts
         * the time before the upload begins.
         */
        long startTime = System.currentTimeMillis();

        @Override
        protected void onPreExecute() {
            // The dialog is created before super.onPreExecute() runs and is shown with the normal uploading
            // message. It cannot be cancelled, so only the result handler closes it.
            progressDialog = new ProgressDialog(StepQualificationActivity.this);
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.file_uploading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            connectionHelper.stopSampling();
            progressDialog.dismiss();
            // A null result dismisses the dialog and shows the corrupted-file alert. With a data
            // array, every entry whose status equals "true" without regard to case shows the
            // success alert, sets the qualification flag and dismisses. For example,
            // {"data":[{"status":"True"}]} counts as a success.
            if (result != null) {
                if (result.has("data")) {
                    JSONArray s = result.optJSONArray("data");
                    for (int i = 0; i < s.length(); i++) {
                        try {
                            JSONObject obj = s.getJSONObject(i);
                            if (obj.getString("status").equalsIgnoreCase("true")) {
                                AppUtils.showAlert("Uploaded Successfully", StepQualificationActivity.this);
                                session.setQualification(true);
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    AppUtils.showAlert(getResources().getString(R.string.image_error), StepQualificationActivity.this);
                }
            } else {
                progressDialog.dismiss();
                AppUtils.showInfoAlert(getResources().getString(R.string.oops), getResources().getString(R.string.file_currupted), StepQualificationActivity.this);
            }

        }

        private String getStatusMessage() {
            String message;
            // The quality value is compared by its name. POOR, MODERATE and UNKNOWN all give the
            // poor connectivity message, and any other quality gives the normal uploading message.
            if (connectionQuality.toString().equalsIgnoreCase("POOR") || connectionQuality.toString().equalsIgnoreCase("MODERATE") || connectionQuality.toString().equalsIgnoreCase("UNKNOWN")) {
                message = getResources().getString(R.string.poor_connectivity);
            } else {
                message = getResources().getString(R.string.file_uploading);
            }
            return message;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            long endTime = System.currentTimeMillis();
            // Elapsed milliseconds are cut down to whole seconds. For example, 8500 ms gives 8,
            // which is more than 7 and shows file_uploading_update, while 7999 ms gives 7 and
            // falls back to the message chosen by connection quality.
            long diff = endTime - startTime;
            Log.e("time", TimeUnit.MILLISECONDS.toSeconds(startTime) + " " + TimeUnit.MILLISECONDS.toSeconds(endTime));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            Log.e("seconds", String.valueOf(seconds));
            if (seconds > 7) {
                Log.e("seconds", String.valueOf(seconds));
                progressDialog.setMessage(getResources().getString(R.string.file_uploading_update));
            } else
                progressDialog.setMessage(getStatusMessage());
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            List<String> response;
            JSONObject jsonObject = null;

            MultipartUploader multipart = null;
            try {
                // The form fields tag the upload as type "EQ" with option "Upload" and task
                // "UploadFile" for the current user, and the certificate is added under mydocKey.
                multipart = new MultipartUploader(Endpoints.DocumentUpload.url, "UTF-8");
                multipart.addHeader(Endpoints.DocumentUpload.enctypeKey, "multipart/form-data");
                multipart.addHeader(Endpoints.DocumentUpload.connectionKey, "Keep-Alive");
                multipart.addFormField(Endpoints.DocumentUpload.typeKey, "EQ");
                multipart.addFormField(Endpoints.DocumentUpload.optionKey, "Upload");
                multipart.addFormField(Endpoints.DocumentUpload.taskKey, "UploadFile");
                multipart.addFormField(Endpoints.DocumentUpload.userIdKey, session.getUserId());
                multipart.addFilePart(Endpoints.DocumentUpload.mydocKey, certificateFile);


                long endTime = System.currentTimeMillis();
                long diff = startTime - endTime;


                while (diff > 15) {
                    try {
                        publishProgress(String.valueOf(diff));
                        diff = startTime - endTime;
                    } catch (Exception e) {
                        Log.i("makemachine", e.getMessage());
                    }
                }
                // Every reply line is tried as JSON, and a later line that parses replaces an
                // earlier one, so the last parseable line wins. Lines that fail to parse are
                // skipped, and if none parse or an IOException is thrown, null is returned and the
                // result handler shows the corrupted-file alert.
                response = multipart.readResponse();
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
     * Keeps the most recent quality value it receives in connectionQuality, which is the only
     * state getStatusMessage reads.
     */
    private class ConnectionStateListener implements com.facebook.network.connectionclass.ConnectionClassManager.ConnectionClassStateChangeListener {
        @Override
        public void onBandwidthStateChange(com.facebook.network.connectionclass.ConnectionQuality quality) {
            connectionQuality = quality;
        }
    }
}
