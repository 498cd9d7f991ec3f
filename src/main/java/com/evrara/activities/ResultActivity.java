/*
 * Collects one exam result (exam, year, board, class, marks or grade) together with an image of
 * the result, and sends it to the server as a multipart upload. onCreate binds the views, fills
 * the year spinner locally and requests the exam, board and class options over Volley with request
 * code 560. onResponse fills those three spinners and keeps selectedExamId, selectedBoardId and
 * selectedClassId in step with their selections. The image comes from the gallery (request 101) or
 * the camera (request 14), and onActivityResult stores it in photoFile, compressing large gallery
 * images. Submitting validates the form, then runs uploadResult on a new thread, which reads the
 * reply line by line and hands each JSON line back to the UI thread.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import com.evrara.adapters.BoardAdapter;
import com.evrara.adapters.ClassAdapter;
import com.evrara.adapters.SpinnerAdapter;
import com.evrara.model.FilterOptions;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, the year spinner, the grade toggle and both Volley
 * callbacks. These Volley listeners take a request code, which is how onResponse, onErrorResponse
 * and handleRetry recognise the form-options request (560).
 */
public class ResultActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, Response.ErrorListener, Response.Listener {
    /**
     * Exam name, board and class spinners are filled from the server reply; the year spinner is
     * filled locally in initViews. validateForm treats position 0 of each spinner as nothing
     * chosen.
     */
    private Spinner spnExamName, spnExamYear, spnClass, spnBoard;
    private EditText edtMarks, edtTotalMarks, edtGrades;
    private TextView txtCertificate, txtGrades, mark;
    private Button btnSubmit;
    private ToggleButton toggleButton;
    /**
     * Holds the image that will be uploaded. It is set only in onActivityResult and read by
     * validateForm and the upload thread. It can point at a path that is not a file, and
     * validateForm rejects that case.
     */
    private File photoFile = null;
    /**
     * Holds the date picked in the dialog built by onCreateDialog(100). dateSetListener writes
     * these three fields, and the dialog uses them as its starting date.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Holds the text of the chosen year entry and is sent as the year form field. At position 0 it
     * holds the placeholder text.
     */
    private String selectedYear;
    LinearLayout MarksLayout, gradeLayout;
    /**
     * Raw list with the placeholder String first and Integer years after it, so entries are read
     * back through String.valueOf.
     */
    private ArrayList yearsList;
    private AppPreferences AppPreferences;
    /**
     * The three ids start as "0" until a spinner selection sets them, and they are sent as they
     * stand. classString and boardString come from the launching Intent; when present, they take
     * priority over the ids for preselection. absolutePhotoPath carries the camera output path
     * from openCamera to onActivityResult.
     */
    private String selectedBoardId = "0", selectedClassId = "0", selectedExamId = "0",classString, boardString,absolutePhotoPath;

    /**
     * Only stores the picked date; onCreateDialog is the only reader of these fields.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
            mYear = year;
            mMonth = month;
            mDay = dayOfMonth;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        AppUtils.setupToolbarTitle(getResources().getString(R.string.result_title), ResultActivity.this);
        // The preferences object must exist before any upload, because the upload reads the user
        // and student ids from it.
        AppPreferences = new AppPreferences(ResultActivity.this);
        // initViews also starts the network request for the spinner options, so the content view
        // must be set first.
        initViews();
        AppUtils.logUserAction(getResources().getString(R.string.result), ResultActivity.this);
    }

    private void initViews() {
        try {
            spnExamName = findViewById(R.id.spnr_exam_name);
            spnExamYear = findViewById(R.id.spnr_exam_year);
            spnBoard = findViewById(R.id.spnr_board);
            spnClass = findViewById(R.id.spnr_class);
            edtMarks = findViewById(R.id.edt_marks_obtain);
            edtTotalMarks = findViewById(R.id.edt_total_marks);
            txtCertificate = findViewById(R.id.qual_certificate);
            btnSubmit = findViewById(R.id.btn_submit);
            toggleButton = findViewById(R.id.toggle_switch);
            mark = findViewById(R.id.txt_marks);
            MarksLayout = findViewById(R.id.ll_marks);
            txtGrades = findViewById(R.id.txt_grade);
            gradeLayout = findViewById(R.id.ll_grade);
            edtGrades = findViewById(R.id.edt_grade);
            // The four labels and the certificate text each get the required-field mark through
            // applyTextStyle.
            TextView[] textViews = {(TextView) findViewById(R.id.txt_exam_name), (TextView) findViewById(R.id.txt_exam_year), (TextView) findViewById(R.id.txt_board), (TextView) findViewById(R.id.txt_class), txtCertificate};
            applyTextStyle(textViews);
            yearsList = new ArrayList();
            String currentYear = AppUtils.getCurrentYear();
            yearsList.add("Select Year");
            // startYear and i both step down by one per pass, so for a current year Y the loop
            // adds Y, Y-1, and so on down to Y-5. It stops when i reaches Y-6, giving six years
            // after the placeholder.
            int startYear = Integer.parseInt(currentYear), endYear = startYear - 6;
            for (int i = startYear; i > endYear; i--) {
                yearsList.add(startYear--);
            }
            ArrayAdapter<ArrayList> yearAdapter = new ArrayAdapter(this, R.layout.spinner_text, yearsList);
            yearAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spnExamYear.setAdapter(yearAdapter);
            Intent intent = getIntent();
            // Either extra may be absent and come back as null; onResponse then falls back to
            // matching by option id.
            boardString = intent.getStringExtra("board");
            classString = intent.getStringExtra("class");
            // The three server-filled spinners get their selection listeners only later, in
            // onResponse; here only the year spinner, toggle, buttons and fields are bound.
            setListeners();
            loadAddForm();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setListeners() {
        txtCertificate.setOnClickListener(ResultActivity.this);
        btnSubmit.setOnClickListener(ResultActivity.this);
        spnExamYear.setOnItemSelectedListener(ResultActivity.this);
        toggleButton.setOnCheckedChangeListener(this);
        edtMarks.setOnClickListener(ResultActivity.this);
        edtGrades.setOnClickListener(ResultActivity.this);
        edtTotalMarks.setOnClickListener(ResultActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The source dialog opens only when PermissionUtils reports the permission as granted;
            // otherwise this branch does nothing more.
            case R.id.qual_certificate:
                if(PermissionUtils.hasPermission(ResultActivity.this)) {
                    showImageSourceDialog();
                }
                break;

            case R.id.btn_submit:
                // The form must pass validation and the network must be available before the
                // loading indicator appears. validateForm already requires photoFile to be a file,
                // so the check below repeats it right before the upload starts.
                if (validateForm()) {
                    if (NetworkUtils.isNetworkAvailable(ResultActivity.this)) {
                        UiHelper.showLoading(ResultActivity.this);

                        if (photoFile != null && photoFile.isFile()) {
                            // The multipart upload does blocking network IO, so it runs on a new
                            // thread. The loading indicator shown above is dismissed by the upload
                            // code or the response handler.
                            new Thread(this::uploadSelectedFile).start();

                        } else {
                            AppUtils.showAlert(getResources().getString(R.string.image_error), ResultActivity.this);
                            UiHelper.dismissLoading();
                        }
                    } else {
                        UiHelper.showAlert(getResources().getString(R.string.no_internet_available), ResultActivity.this);
                    }
                }
                break;
            // These three cases only move focus to the field that was tapped.
            case R.id.edt_grade:
                edtGrades.requestFocus();
                break;
            case R.id.edt_total_marks:
                edtTotalMarks.requestFocus();
                break;
            case R.id.edt_marks_obtain:
                edtMarks.requestFocus();
                break;
        }
    }

    /**
     * Lets the user pick the image source: gallery or camera.
     */
    private void showImageSourceDialog() {

        try {
            // The choices are matched by their text below, so renaming an entry here also requires
            // changing the matching branch.
            final CharSequence[] items = {"Gallery", "Take Photo", "Cancel"};
            new AlertDialog.Builder(this)
                    .setTitle("Select Image from")
                    .setCancelable(false)
                    .setItems(items, (dialog, item) -> {

                        if (items[item].equals("Gallery")) {
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // Request code 101 routes the picked image to the gallery branch of
                            // onActivityResult.
                            startActivityForResult(galleryIntent, 101);
                        } else if (items[item].equals("Take Photo")) {
                            openCamera();
                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }).show();

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Error in ", "show selected dialog");
        }
    }

    /**
     * Prepares an output file for the camera and starts the capture with request code 14.
     */
    public void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // This local variable shadows the field, so the photoFile field stays unchanged until
            // onActivityResult checks the capture.
            File photoFile = createPhotoFile();
            absolutePhotoPath = photoFile.getAbsolutePath();
            // The camera writes its image to this file. Case 14 of onActivityResult finds it again
            // through absolutePhotoPath and does not read the result Intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        } catch (IOException ignored) {
            AppUtils.showToast(ResultActivity.this, "Sorry! Unable to upload the file. Please try again.");
            return;
        }
        // If createPhotoFile throws, the camera is not opened.
        startActivityForResult(takePictureIntent, 14);
    }

    private File createPhotoFile() throws IOException {
        // Also sets absolutePhotoPath, so the assignment in openCamera stores the same path a
        // second time.
        File photo = createTempImageFile();
        absolutePhotoPath = photo.getAbsolutePath();
        return photo;
    }

    private File createTempImageFile() throws IOException {
        // The timestamp to the second, plus the random digits that createTempFile inserts, keeps
        // names distinct. Names take the form IMG_PHOTO_<date>_<time>_<digits>.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "IMG_" + "PHOTO" + "_" + timeStamp + "_";
        // If getPhotoDirectory returns null, File.createTempFile uses the system temporary
        // directory instead.
        File mFileTemp = File.createTempFile(imageFileName, ".jpg", getPhotoDirectory());
        return mFileTemp;
    }

    /**
     * Returns a folder under external storage when storage is mounted and the folder exists or can
     * be created; otherwise it returns null.
     */
    private File getPhotoDirectory() {
        File outputDir = null;
        String externalStorageStaterm = "null";
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalStorageStaterm = Environment.getExternalStorageDirectory().getPath() + "/SDCC/";
            outputDir = new File(externalStorageStaterm);
            // mkdirs returns false when the folder already exists, so existence is checked again
            // before the call counts as a failure.
            if (!outputDir.mkdirs()) {
                if (!outputDir.exists()) {
                    Log.d("CameraSample", "Failed to create directory");
                    return null;
                }
            }
        } else {
            // When storage is not mounted, outputDir stays null and is returned that way.
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return outputDir;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Holds the toast text shown at the end. Branches that show their own alert, or that end
        // quietly, return before reaching the toast.
        String errorMsg = null;

        switch (requestCode) {
            case 14:

                // A cancelled capture returns quietly, with no toast and no change to photoFile.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (absolutePhotoPath == null) {
                    errorMsg = "Sorry! Unable to upload the file. Please try again.";
                    break;
                }
                // photoFile is replaced before the isFile check. After a capture that left no
                // file, validateForm therefore rejects the form until a new image is chosen.
                photoFile = new File(absolutePhotoPath);
                if (photoFile.isFile()) {
                    errorMsg = "Success! File uploaded successfully";
                } else {
                    errorMsg = "Sorry! Unable to upload the file. Please try again.";
                }
                break;

            case 101:
                // Unlike a cancelled capture, a cancelled gallery pick shows the failure toast.
                if (data == null || resultCode != Activity.RESULT_OK) {
                    errorMsg = "Sorry! Unable to upload the file. Please try again.";

                    break;
                }
                try {
                    Uri selectedAddress = data.getData();

                    if (AppUtils.isImageFile(selectedAddress, ResultActivity.this)) {
                        // The Uri is converted to a filesystem path so the size checks and the
                        // upload can work on a File.
                        File file = new File(AppUtils.getRealPathFromUri(selectedAddress, ResultActivity.this));
                        // Images of 5 MB or more are refused. Below that, files under
                        // AppUtils.maxImageSizeKb are used directly and larger ones go through
                        // compressImage. For example, a 3 MB image above the KB limit is
                        // compressed, while a 6 MB image shows the size error.
                        if (AppUtils.getSizeInMb(file) < 5.0) {
                            float sizeInKb = AppUtils.getSizeInKb(file);
                            if (sizeInKb < AppUtils.maxImageSizeKb) {
                                photoFile = file;
                            } else {
                                try {
                                    // If compression throws, photoFile is cleared, so the null
                                    // check below reports the failure.
                                    photoFile = AppUtils.compressImage(ResultActivity.this, selectedAddress);
                                } catch (Exception e) {
                                    photoFile = null;
                                    e.printStackTrace();
                                }
                            }
                            if (photoFile != null) {
                                if (photoFile.isFile()) {
                                    errorMsg = "Success! File uploaded successfully";
                                } else {
                                    errorMsg = "Sorry! Unable to upload the file. Please try again.";
                                }
                            } else {
                                // A null result from compression ends here with an alert and no
                                // toast.
                                AppUtils.showInfoAlert("Oops", "File is currupted. Try "
                                        + "to upload different image", ResultActivity.this);
                                return;
                            }
                        } else {
                            AppUtils.showInfoAlert("Oops!!!", getResources().getString(
                                    R.string.image_size_error), ResultActivity.this);
                            return;
                        }
                    } else {
                        UiHelper.showAlert(getResources().getString(R.string.proper_file_type), ResultActivity.this);
                        return;
                    }

                } catch (final Exception ex) {
                    // Any failure while resolving or checking the picked image, such as a path
                    // that cannot be resolved, ends with the failure toast.
                    ex.printStackTrace();
                    AppUtils.showToast(ResultActivity.this, "Sorry! Unable to upload the file. Please try again.");
                    return;
                }
                break;
            // Any other request code returns before the toast.
            default:
                return;
        }

        AppUtils.showToast(ResultActivity.this, errorMsg);
    }

    /**
     * Checks run in order and only the first failure is reported. Marks, total marks and grade are
     * not checked, so they may be sent empty.
     */
    private boolean validateForm() {
        if (spnExamName.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please select Exam name", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (spnExamYear.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please select Exam year", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (spnBoard.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please select Board", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (spnClass.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please select Class", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (photoFile == null || !photoFile.isFile()) {
            Toast.makeText(this, "Please upload copy of result", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
        // Reads from yearsList rather than the adapter; the adapter was built from the same list,
        // so positions line up.
        selectedYear = String.valueOf(yearsList.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 100:
                // This dialog is built only for id 100; any other id gets null.
                DatePickerDialog date = new DatePickerDialog(this, dateSetListener, mYear, mMonth, mDay);
                Date maxDate = new Date();
                Calendar cal = Calendar.getInstance();
                // Calendar months start at 0, so this sets 1 February 1950; seconds and
                // milliseconds keep their current values. The resulting time goes to setMinDate,
                // so it becomes the earliest date the picker allows.
                cal.set(1950, 1, 1, 0, 0);
                maxDate.setTime(cal.getTimeInMillis());
                date.getDatePicker().setMinDate(maxDate.getTime());
                date.setTitle("");
                return date;
        }
        return null;
    }


    private void loadAddForm() {
        try {
            // The option and task parameters select which server action returns the form options.
            Map<String, String> params = new HashMap<>();
            params.put("option", "ExamResults");
            params.put("task", "GetAddForm");

            Log.e("SpinnerWS", params.toString());
            if (NetworkUtils.isNetworkAvailable(ResultActivity.this)) {
                // Request code 560 identifies this request in onResponse, onErrorResponse and
                // handleRetry, and the reply is parsed into FilterOptions. Caching is turned off,
                // so each load asks the server again.
                GsonRequest<FilterOptions> gsonRequest = new GsonRequest<>(Request.Method.POST, "https://api.tutoring.example/TWS03052019/index.php", ResultActivity.this, ResultActivity.this, 560, FilterOptions.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(params);
                // Uses a 30 second timeout with up to three retries and Volley's default backoff
                // multiplier.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                        3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The loading indicator appears only when a request is actually queued; onResponse
                // or onErrorResponse dismisses it.
                UiHelper.showLoading(ResultActivity.this);
                VolleySingleton.getInstance(ResultActivity.this).addToRequestQueue(gsonRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), ResultActivity.this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }

    }

    private void applyTextStyle(TextView[] views) {
        for (TextView view : views) {
            AppUtils.addRequiredMark(view);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        String msg;
        // In Volley, NoConnectionError extends NetworkError, so the more specific types are tested
        // before NetworkError. Otherwise they would fall into the general network branch.
        if (error instanceof TimeoutError) {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.timeout_error);
        } else if (error instanceof NoConnectionError) {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.no_connection);
        } else if (error instanceof AuthFailureError) {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.auth_failure);
        } else if (error instanceof ServerError) {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.server_eror);
        } else if (error instanceof NetworkError) {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.netowork_error);
        } else {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.webservice_error);
        }
        // The Retry button on this dialog routes back through handleRetry with the same request
        // code.
        showErrorDialog(msg, ResultActivity.this, requestCode);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            // Only the form-options reply is handled; for any other code, the loading indicator is
            // simply dismissed below.
            if (requestCode == 560) {
                if (response != null) {
                    FilterOptions examList = (FilterOptions) response;
                    if (examList.getExamList() != null) {
                        // Each list is copied before it goes to its adapter. Each of the three
                        // lists is optional, and a missing one leaves that spinner without an
                        // adapter.
                        final ArrayList<FilterOptions.ExamOption> exams = new ArrayList<>(examList.getExamList());
                        SpinnerAdapter spnExam = new SpinnerAdapter(ResultActivity.this, exams);
                        spnExamName.setAdapter(spnExam);
                        // The loop does not stop at the first match, so if several options share
                        // selectedExamId, the last one is selected.
                        for (int i = 0; i < exams.size(); i++) {
                            if (exams.get(i).getOptionId().equals(selectedExamId)) {
                                spnExamName.setSelection(i);
                            }
                        }
                        // This listener keeps selectedExamId in step with the spinner, and that id
                        // is what the upload sends.
                        spnExamName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                spnExamName.setSelection(position);
                                selectedExamId = ((FilterOptions.ExamOption) spnExamName.getItemAtPosition(position)).getOptionId();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }

                    if (examList.getBoardList() != null) {
                        final ArrayList<FilterOptions.BoardOption> boards = new ArrayList<>(examList.getBoardList());
                        BoardAdapter spnBoards = new BoardAdapter(ResultActivity.this, boards);
                        spnBoard.setAdapter(spnBoards);
                        for (int i = 0; i < boards.size(); i++) {
                            // A board name passed in the Intent takes priority over the stored id.
                            // If the name matches no option, no selection is made here.
                            if (boardString != null) {
                                if (boards.get(i).getName().equals(boardString)) {
                                    spnBoard.setSelection(i);
                                }
                            } else if (boards.get(i).getOptionId().equals(selectedBoardId)) {
                                spnBoard.setSelection(i);
                            }
                        }
                        spnBoard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                spnBoard.setSelection(position);
                                selectedBoardId = ((FilterOptions.BoardOption) spnBoard.getItemAtPosition(position)).getOptionId();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }

                    if (examList.getClassList() != null) {
                        final ArrayList<FilterOptions.ClassOption> classes = new ArrayList<>(examList.getClassList());
                        ClassAdapter spnClasses = new ClassAdapter(ResultActivity.this, classes);
                        spnClass.setAdapter(spnClasses);
                        for (int i = 0; i < classes.size(); i++) {
                            // Follows the same rule as boards: the class name from the Intent
                            // first, otherwise the stored selectedClassId.
                            if (classString != null) {
                                if (classes.get(i).getName().equals(classString)) {
                                    spnClass.setSelection(i);
                                }
                            } else if (classes.get(i).getOptionId().equals(selectedClassId)) {
                                spnClass.setSelection(i);
                            }
                        }
                        spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                spnClass.setSelection(position);
                                selectedClassId = ((FilterOptions.ClassOption) spnClass.getItemAtPosition(position)).getOptionId();

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                }
            }
            // Reached for every request code, so the indicator closes even when the response is
            // ignored.
            UiHelper.dismissLoading();

        } catch (Exception ex) {
            // A failed cast, or a null option id in the reply, lands here; the dialog then offers
            // a retry through showErrorDialog.
            ex.printStackTrace();
            UiHelper.dismissLoading();
            showErrorDialog(getResources().getString(R.string.webservice_error), ResultActivity.this, requestCode);
        }
    }

    @Override
    public void onMapResponse(Map headers, int requestCode) {

    }

    /**
     * Only the form-options request is repeated; for any other code, the button just closes the
     * dialog.
     */
    private void handleRetry(int requestCode, DialogInterface dialog, int whichButton) {
        if (requestCode == 560) {
            loadAddForm();
        }
        dialog.dismiss();

    }


    private void showErrorDialog(String msg, Activity activity, final int requestCode) {
        // The dialog can be cancelled, so the user can close it without retrying; the spinners
        // then stay unfilled.
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(msg)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, whichButton) -> handleRetry(requestCode, dialog, whichButton)).show();

    }


    /**
     * Entry point for the upload thread. It reads photoFile at the moment the thread runs.
     */
    private void uploadSelectedFile() {
        uploadResult(photoFile);
    }

    private void uploadResult(File selectedFile) {

        // The image is checked again on the upload thread. If it is no longer a file, the image
        // error is shown and the indicator is dismissed.
        if (selectedFile.isFile()) {
            MultipartUploader multipart;
            try {
                // The server receives option ExamResults and task AddResult, along with the user
                // id, the file and the result fields added below.
                multipart = new MultipartUploader(ApiConstants.Endpoints.DocumentUpload.url, "UTF-8");
                multipart.addHeader(ApiConstants.Endpoints.DocumentUpload.enctypeKey, "multipart/form-data");
                multipart.addHeader(ApiConstants.Endpoints.DocumentUpload.connectionKey, "Keep-Alive");
                multipart.addFormField(ApiConstants.Endpoints.DocumentUpload.optionKey, "ExamResults");
                multipart.addFormField(ApiConstants.Endpoints.DocumentUpload.taskKey, "AddResult");
                multipart.addFormField(ApiConstants.Endpoints.DocumentUpload.userIdKey, AppPreferences.getUserId());
                multipart.addFilePart(ApiConstants.Endpoints.DocumentUpload.mydocKey, selectedFile);
                multipart.addFormField("student_id", AppPreferences.getStudentID());
                multipart.addFormField("year", selectedYear);
                // The toggle clears the hidden fields, so only one of marks or grade is normally
                // filled; the empty ones are sent as empty strings.
                multipart.addFormField("total_marks", edtTotalMarks.getText().toString());
                multipart.addFormField("scored_marks", edtMarks.getText().toString());
                multipart.addFormField("board_id", selectedBoardId);
                multipart.addFormField("class_id", selectedClassId);
                multipart.addFormField("exam_id", selectedExamId);
                multipart.addFormField("grade", edtGrades.getText().toString());
                Log.e("submit", selectedFile.toString());

                // readResponse blocks until the server answers, then returns the body as a list of
                // lines.
                List<String> response = multipart.readResponse();
                if (response.size() != 0) {
                    // Each line that parses as JSON is handled separately on the UI thread, so a
                    // reply with several JSON lines shows several alerts. A line that is not JSON
                    // only dismisses the indicator.
                    for (String line : response) {
                        System.out.println(line);
                        try {
                            JSONObject jsonObject = new JSONObject(line);
                            // A new jsonObject is declared on each pass, so each posted Runnable
                            // captures its own object.
                            runOnUiThread(() -> handleSubmitResponse(jsonObject));
                        } catch (JSONException e) {
                            UiHelper.dismissLoading();
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An empty reply is treated as a service error.
                    runOnUiThread(() -> {
                        UiHelper.dismissLoading();
                        AppUtils.showAlert(getResources().getString(R.string.webservice_error), ResultActivity.this);
                    });
                }

            } catch (IOException e) {
                // Network or IO failures during upload dismiss the loading indicator and show an alert.
                UiHelper.dismissLoading();
                e.printStackTrace();
                runOnUiThread(() -> AppUtils.showAlert(getResources().getString(R.string.webservice_error), ResultActivity.this));
            }

        } else {
            AppUtils.showAlert(getResources().getString(R.string.image_error), ResultActivity.this);
            UiHelper.dismissLoading();
        }
    }

    /**
     * Runs on the UI thread, posted from uploadResult.
     */
    private void handleSubmitResponse(JSONObject jsonObject) {
        try {
            // A missing status or message key throws JSONException and leads to the generic
            // service error alert.
            String status = jsonObject.getString("status");
            UiHelper.dismissLoading();
            // The comparison ignores case, so "true" and "TRUE" both count as success; the
            // server's message is shown in either branch.
            if (status.equalsIgnoreCase("true")) {
                AppUtils.showAlertAndDismiss("Success", jsonObject.getString("message"), ResultActivity.this);
            } else {
                AppUtils.showAlert(jsonObject.getString("message"), ResultActivity.this);
            }
        } catch (JSONException e) {
            UiHelper.dismissLoading();
            e.printStackTrace();
            AppUtils.showAlert(getResources().getString(R.string.webservice_error), ResultActivity.this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Checked means grade mode: the marks label and fields are hidden and both marks fields
        // are cleared. Unchecked restores marks mode and clears the grade.
        if (buttonView.getId() == R.id.toggle_switch) {
            if (isChecked) {
                // Calling setChecked with the state the button already has does not fire the
                // listener again, so these calls do not recurse.
                toggleButton.setChecked(true);
                txtGrades.setVisibility(View.VISIBLE);
                gradeLayout.setVisibility(View.VISIBLE);
                mark.setVisibility(View.GONE);
                MarksLayout.setVisibility(View.GONE);
                edtTotalMarks.setText("");
                edtMarks.setText("");
                edtGrades.requestFocus();
            } else {
                toggleButton.setChecked(false);
                txtGrades.setVisibility(View.GONE);
                gradeLayout.setVisibility(View.GONE);
                mark.setVisibility(View.VISIBLE);
                MarksLayout.setVisibility(View.VISIBLE);
                edtGrades.setText("");
                edtMarks.requestFocus();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.info_menu, menu);
        MenuItem item;
        // Each menu item is set to show in the action bar when space allows, whatever the menu
        // resource specifies.
        for (int i = 0; i < menu.size(); i++) {
            item = menu.getItem(i);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's Up arrow acts like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // After showing the info dialog, this case falls through to super, unlike the home case,
        // which returns true.
        if (id == R.id.info) {
            try {
                AppUtils.showImageInfoDialog(ResultActivity.this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }


}
