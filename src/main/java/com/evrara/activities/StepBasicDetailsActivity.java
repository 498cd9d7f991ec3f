/*
 * Collects a profile's name, email, date of birth and gender, sends them to the server, and
 * uploads a profile photo. In edit mode (session.isEditBasic) onCreate fetches the saved profile
 * with request code 313 and fills the form. The continue button runs validateForm, which stores
 * nameValue and emailValue, and saveStep1 then posts them with code 276. Both requests report back
 * to onResponse or onErrorResponse, which branch on the code, and the retry dialog reissues the
 * same request. The photo path runs from the image tap through the gallery picker,
 * onActivityResult, handleSelectedFile and UploadPhotoTask, with bandwidth sampling feeding the
 * progress message through connectionQuality.
 */
package com.evrara.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.evrara.R;
import com.evrara.model.MessageResponse2;
import com.evrara.model.ProfileResponse2;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.MultipartUploader;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.PermissionUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the success and error listener for both server requests it issues, so each callback
 * must branch on the request code it receives.
 */
public class StepBasicDetailsActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener,
		Response.ErrorListener, Response.Listener {

	/**
	 * Last picked birth date, with the month zero-based as DatePicker reports it; all three start
	 * at 0 and seed the picker when onCreateDialog builds it.
	 */
	private int birthYear;
	private int birthMonth;
	private int birthDay;
	private TextView maleLabel;
	private TextView femaleLabel;
	/**
	 * Package-private, like session and progressDialog, so the Runnable in
	 * StepBasicDetailsActivity$1 can reach it.
	 */
	CircleImageView profileImage;

	private ImageView continueButton;
	private ImageView maleIcon;
	private ImageView femaleIcon;
	private EditText emailField;
	private EditText nameField;
	private String nameValue;
	private String emailValue;
	/**
	 * Holds the last dialog built by this screen.
	 */
	private AlertDialog.Builder dialogBuilder = null;

	private TextView dobView;

	/**
	 * Empty means no gender chosen yet, which validateForm rejects; a tap sets "male" or "female",
	 * and a fetched profile copies the server's value unchanged.
	 */
	private String gender = "";
	private ConnectionQualityListener qualityListener;

	private com.facebook.network.connectionclass.ConnectionClassManager networkMonitor;
	/**
	 * Samples bandwidth during a photo upload: started in onActivityResult just before
	 * handleSelectedFile, and stopped in onPostExecute or when handleSelectedFile gives up on the
	 * upload.
	 */
	private com.facebook.network.connectionclass.DeviceBandwidthSampler compressor;

	AppPreferences session;

	/**
	 * Set as an opposite pair by every gender tap and by the fetched profile.
	 */
	boolean isMale = false;
	boolean isFemale = false;

	/**
	 * The file actually uploaded: the picked file, a compressed copy from AppUtils.compressImage,
	 * or null when compression throws.
	 */
	private File selectedFile;
	/**
	 * Must be a compile-time constant because onActivityResult uses it as a switch case label.
	 */
	private final int pickRequestCode = 101;
	/**
	 * Created anew in each UploadPhotoTask.onPreExecute, and also dismissed from the Runnable in
	 * StepBasicDetailsActivity$1.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Kept because compression reads from the picked URI rather than from the resolved file.
	 */
	private Uri selectedUri;
	/**
	 * Starts at UNKNOWN, which getUploadingMessage treats like a poor link until the listener
	 * reports a sample.
	 */
	private com.facebook.network.connectionclass.ConnectionQuality connectionQuality = com.facebook.network.connectionclass.ConnectionQuality.UNKNOWN;

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 100, sent by the date-of-birth click, builds a dialog; any other id returns
		// null.
		switch (id) {
		case 100:
			// open datepicker dialog.
			DatePickerDialog _date = new DatePickerDialog(this,
					dateSetListener, birthYear, birthMonth, birthDay);

			Date newDate = new Date();

			// Earliest selectable birth date
			Calendar minDate = Calendar.getInstance();
			// Calendar months are zero-based, so month 1 is February: the limit is 1 February 1950
			// at 00:00, with seconds and milliseconds kept from the current time.
			minDate.set(1950, 1, 1, 0, 0);

			newDate.setTime(minDate.getTimeInMillis());

			_date.getDatePicker().setMinDate(newDate.getTime());
			_date.setTitle("");
			return _date;
		}
		return null;
	}

	/*Listener for the date of birth picker*/
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Stored before the adult check, so a rejected pick still stays in these fields while
			// the text view is cleared.
			birthYear = year;
			birthMonth = monthOfYear;
			birthDay = dayOfMonth;

			// The month is shifted back to one-based and the parts are not zero-padded: year 1995,
			// month index 2, day 7 gives "1995-3-7", which the parse and format below turn into
			// "1995-03-07".
			String selectedDate = String.valueOf(birthYear) + "-"
					+ (birthMonth + 1) + "-" + String.valueOf(birthDay);

			Date date = null;
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd",
					Locale.US);

			try {
				date = f.parse(selectedDate);
			} catch (Exception e) {
				e.printStackTrace();
			}

			SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.US);
			selectedDate = mDateFormat.format(date);

			/*Set DOB to DOB TextView*/
			if (AppUtils.isAdult(birthYear, birthMonth, birthDay)) {
				
				dobView.setText(AppUtils.formatDateDmy(selectedDate));
			} else {
				AppUtils.showInfoAlert("Alert !", "Age must be aleast 18 years to complete the process", StepBasicDetailsActivity.this);
				dobView.setText("");			
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only missing resources and out-of-memory errors are caught and logged; any other
		// exception from setup propagates.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_step1);

			// Must exist before the edit-mode check and fetchProfile, which both read it.
			session = new AppPreferences(this);
			AppUtils.setupToolbarWithBack(
					getResources().getString(R.string.profile_setup), this);

			initViews();

			/*Check If Edit Basic Profile then Download API Response And Change button To Save*/
			if (session.isEditBasic()) {
				// Change Button to Save Profile
				Drawable myDrawable = getResources().getDrawable(
						R.mipmap.save_button);
				continueButton.setBackgroundDrawable(myDrawable);
				fetchProfile();
				// Not focusable but still enabled, so nothing can be typed into the name, yet taps
				// still reach the click listener that shows the toast.
				nameField.setFocusable(false);
				nameField.setEnabled(true);

				/*
				 * Clicking the name only shows a message that it
				 * cannot be changed
				 */
				nameField.setOnClickListener(view -> onNameFieldClick(view));
			}
		} catch (Resources.NotFoundException e) {
			ErrorLogger.logError(StepBasicDetailsActivity.this.toString(), e);
		} catch (OutOfMemoryError e) {
			ErrorLogger.logError(StepBasicDetailsActivity.this.toString(), e);
		}
	}

	private void onNameFieldClick(View view) {
		AppUtils.showToast(getApplicationContext(),
				"You can not change the name");

	}

	private void initViews() {
		profileImage = (CircleImageView) findViewById(R.id.profile_image);
		nameField = (EditText) findViewById(R.id.name);
		emailField = (EditText) findViewById(R.id.email_id);
		dobView = (TextView) findViewById(R.id.dob);
		femaleLabel = (TextView) findViewById(R.id.female_text);
		maleLabel = (TextView) findViewById(R.id.male_txt);
		continueButton = (ImageView) findViewById(R.id.imgcontinue);
		maleIcon = (ImageView) findViewById(R.id.imgMale);
		femaleIcon = (ImageView) findViewById(R.id.imgFemale);
		applyInputFilters();
		setClickListeners();

	}

	private void setClickListeners() {
		continueButton.setOnClickListener(this);
		maleIcon.setOnClickListener(this);
		femaleIcon.setOnClickListener(this);
		dobView.setOnClickListener(this);
		profileImage.setOnClickListener(this);
		networkMonitor = com.facebook.network.connectionclass.ConnectionClassManager.getInstance();
		compressor = com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance();
		qualityListener = new ConnectionQualityListener();
		networkMonitor.register(qualityListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.info_menu, menu);

		// Every inflated item is asked to appear in the action bar when there is room.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// The toolbar's up arrow behaves like the back button.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (item.getItemId() == R.id.info) {
			try {
				AppUtils.showImageInfoDialog(StepBasicDetailsActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		/*Storage permission result*/
		if (requestCode == 123) {
			// An empty grantResults array, which happens when the request is cancelled, is
			// treated like a grant here and nothing is shown.
			if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission granted or request cancelled; nothing more to do
			} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				// A denial shows a non-cancelable dialog whose single button opens this app's
				// settings page, where the permission can be granted by hand.
				dialogBuilder = new AlertDialog.Builder(this,
						android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

				// Set the Alert Dialog message
				dialogBuilder
						.setMessage(
								getResources().getString(R.string.grant_Permission))
						.setTitle(R.string.enable_Required_Permission)
						.setCancelable(false)
						.setNeutralButton(
								"GO TO SETTINGS",
								(dialog, id) -> onGoToSettings(dialog, id)).show();

			} else {
				// Permission has not been granted yet. Request it directly.
				android.support.v4.app.ActivityCompat.requestPermissions(StepBasicDetailsActivity.this,
						new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
						123);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate failed before setClickListeners ran; otherwise the listener
		// registered there is removed, so the manager stops calling into this activity.
		if (networkMonitor != null) {
			networkMonitor.remove(qualityListener);
		}
		super.onDestroy();
	}

	/*Retry Method For if response failed */
	private void retryFailedRequest(int requestCode, DialogInterface dialog, int id) {
		// Code 276 resends the details through saveStep1, reusing nameValue and emailValue from
		// the last validateForm along with the current date and gender. Code 313 refetches the
		// profile, and any other code only closes the dialog.
		if(requestCode == ApiConstants.Endpoints.RequestCodes.requestCode276){
			saveStep1();
		}else if(requestCode == ApiConstants.Endpoints.RequestCodes.requestCode313){
			fetchProfile();
		}
		dialog.dismiss();

	}
	

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {

		String reason;
		// Order matters because of Volley's class tree: NoConnectionError extends NetworkError, so
		// it must be tested first to get its own message. Every branch closes the loader before
		// the retry dialog appears.
		if (error instanceof TimeoutError) {
			/* The request timed out */
			UiHelper.dismissLoading();
			reason = getResources().getString(R.string.timeout_error);
		} else if (error instanceof com.android.volley.NoConnectionError) {
			/* No connection available */
			UiHelper.dismissLoading();
			reason = getResources().getString(R.string.no_connection);
		} else if (error instanceof com.android.volley.AuthFailureError) {
			/* Authentication failure */
			UiHelper.dismissLoading();
			reason = getResources().getString(R.string.auth_failure);
		} else if (error instanceof ServerError) {
			/* Server error */
			UiHelper.dismissLoading();
			reason = getResources().getString(R.string.server_eror);
		} else if (error instanceof NetworkError) {
			/* Network error */
			UiHelper.dismissLoading();
			reason = getResources().getString(R.string.netowork_error);
		} else { // Generic error message
			UiHelper.dismissLoading();
			reason = getResources().getString(R.string.webservice_error);
		}
		showRetryDialog(reason, this, requestCode);
	}

	private void showRetryDialog(String reason, StepBasicDetailsActivity context,int requestCode) {


		// Cancelable, so backing out leaves the request unsent; only the Retry button calls
		// retryFailedRequest with the original code.
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(reason)
				.setTitle("Alert !")
				.setIcon(R.drawable.nabu)
				.setCancelable(true)
				.setNeutralButton(R.string.retry, (dialog, id) ->  {retryFailedRequest(requestCode, dialog, id); })
				.show();
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		// Any exception, such as a null status or a wrong response type in the cast, reaches the
		// outer catch, which closes the loader and offers a retry.
		try {
			if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode276) {

				// A null response shows nothing but still reaches the loader dismissal below.
				if (response != null) {

					com.evrara.model.MessageResponse2 resPojo = (com.evrara.model.MessageResponse2) response;

					/* Step1 save response */
					if (resPojo.getStatus().equalsIgnoreCase("true")) {

						AppUtils.showToast(StepBasicDetailsActivity.this,
								"Details Saved Successfully");
						// Saves the name sent by saveStep1, which was taken from the last
						// validateForm.
						session.setProfileName(nameValue);

						/* This indicates that the user has edited his
						basic profile, so go back without sending an intent */
						if (session.isEditBasic()) {
							AppUtils.showToast(StepBasicDetailsActivity.this,
									"Details Saved Successfully");
							finish();
						} else {
							/*Go to Next Step About Tutor*/
							session.setEditAbout(false);
							AppUtils.openActivity(StepBasicDetailsActivity.this,
									StepAboutActivity.class);

						}

					} else {

						AppUtils.showToast(StepBasicDetailsActivity.this,
								resPojo.getMsg());
					}

				}

				UiHelper.dismissLoading();
			} else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode313) {
				try {

					if (response != null) {

						com.evrara.model.ProfileResponse2 resPojo = (com.evrara.model.ProfileResponse2) response;

						profileImage.setBorderColor(getResources().getColor(R.color.theme_blue));
						profileImage.setBorderWidth(2);
						nameField.setText(resPojo.getName());
						emailField.setText(resPojo.getEmail());

						dobView.setText(AppUtils.formatDateDmy(resPojo.getDob()));
						// Any value other than "male", including "female", selects female. A null
						// gender throws; the catch below dismisses the loader and shows an error.
						gender = resPojo.getGender();

						if (gender.equalsIgnoreCase("male")) {
							isMale = true;
							isFemale = false;
							if (isMale && !isFemale) {

								AppUtils.loadImage(StepBasicDetailsActivity.this, maleIcon, R.mipmap.male_icon_green);
								AppUtils.loadImage(StepBasicDetailsActivity.this, femaleIcon, R.mipmap.female_icon_gray);
								maleLabel.setTextColor(getResources().getColor(R.color.edit_text_color));
								femaleLabel.setTextColor(getResources().getColor(R.color.text_title_color));

							} else {
								AppUtils.loadImage(StepBasicDetailsActivity.this, maleIcon, R.mipmap.male_icon_gray);
								femaleLabel.setTextColor(getResources().getColor(R.color.edit_text_color));
								maleLabel.setTextColor(getResources().getColor(R.color.text_title_color));
							}

						} else {
							isMale = false;
							isFemale = true;
							if (!isMale && isFemale) {
								AppUtils.loadImage(StepBasicDetailsActivity.this, maleIcon, R.mipmap.male_icon_gray);
								AppUtils.loadImage(StepBasicDetailsActivity.this, femaleIcon,
										R.mipmap.female_icon_green);
								femaleLabel.setTextColor(getResources().getColor(R.color.edit_text_color));
								maleLabel.setTextColor(getResources().getColor(R.color.text_title_color));

							} else {
								
								AppUtils.loadImage(StepBasicDetailsActivity.this, femaleIcon,
										R.mipmap.female_icon_gray);
								maleLabel.setTextColor(getResources().getColor(R.color.edit_text_color));
								femaleLabel.setTextColor(getResources().getColor(R.color.text_title_color));
							}

						}

						// Loaded only for a non-null, non-empty URL; otherwise the image view
						// keeps what it had.
						if (resPojo.getProfilePic() != null && !resPojo.getProfilePic().equalsIgnoreCase("")) {
							Picasso.with(this).
									load(resPojo.getProfilePic()).into(profileImage);

						}

					}

					UiHelper.dismissLoading();
				} catch (Exception e) {
					e.printStackTrace();
					UiHelper.dismissLoading();
					showRetryDialog(getResources().getString(R.string.webservice_error), this, requestCode);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {

			e.printStackTrace();
			UiHelper.dismissLoading();
			showRetryDialog(getResources().getString(R.string.webservice_error), this, requestCode);
		} catch (OutOfMemoryError e) {
			ErrorLogger.logError(StepBasicDetailsActivity.this.toString(), e);
		}

	}

	/**
	 * Left empty; this screen reads its results only in onResponse.
	 */
	@Override
	public void onMapResponse(Map map, int requestCode) {

	}

	/* Get Details from service and display on screen */
	private void fetchProfile() {

		// Catches only missing resources and out-of-memory errors; other exceptions propagate to
		// the caller.
		try {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put(ApiConstants.Endpoints.InfoDetails.typeKey, "Profile");
			params.put(ApiConstants.Endpoints.InfoDetails.tutorIdKey, session.getUserId());

			Log.e("params", params.toString());

			GsonRequest<ProfileResponse2> serverRequest;

			if (NetworkUtils.isNetworkAvailable(this)) {
				// Posts type "Profile" and the stored user id; the reply arrives in onResponse
				// under code 313.
				serverRequest = new GsonRequest<>(
						Request.Method.POST, ApiConstants.Endpoints.TutorBoard.url, this,
						this, ApiConstants.Endpoints.RequestCodes.requestCode313,
						ProfileResponse2.class);
				// Caching is off, so every fetch goes to the server.
				serverRequest.setShouldCache(false);
				serverRequest.setParams(params);
				// Volley's DefaultRetryPolicy adds timeout times multiplier on each retry. That
				// gives 30 s, then 60 s, 120 s and 240 s across one try and three retries, up to
				// about 450 s before onErrorResponse runs.
				serverRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
						30000,
						3,
						1.0F));
				// The loader opened here is closed in onResponse or onErrorResponse; without
				// network only an alert appears, and no loader.
				UiHelper.showLoading(StepBasicDetailsActivity.this);
				VolleySingleton.getInstance(StepBasicDetailsActivity.this)
						.addToRequestQueue(serverRequest);
			} else {
				UiHelper.showAlert(
						getResources().getString(R.string.no_internet_available),StepBasicDetailsActivity.this);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			ErrorLogger.logError(StepBasicDetailsActivity.this.toString(), e);
		}

	}

	private void applyInputFilters() {
		UiHelper.clearErrorOnChange(nameField);
		UiHelper.clearErrorOnChange(emailField);
		UiHelper.clearErrorOnChange(dobView);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.profile_image: {
			// The picker opens only when the storage permission check passes at the moment of the
			// tap.
			if (PermissionUtils.checkStoragePermission(this))
				showImagePickerDialog();
			break;
		}

		case R.id.imgcontinue: {
			/* Check all validation and save value to Server */
			if (validateForm()) {
				saveStep1();
			}
			break;
		}
		case R.id.dob: {
			/* Open a Date picker dialog for date of birth selection */
			showDialog(100);
			break;
		}

		case R.id.imgMale: {
			isMale = true;
			isFemale = false;
			/* Select male */
			gender = "male";
			if (isMale && !isFemale) {

				// Icons are decoded at 50 by 50 pixels; the chosen one turns green and its label
				// takes the edit-text colour.
				Picasso.with(this)
						.load(R.mipmap.male_icon_green).resize(50, 50).into(maleIcon);
				Picasso.with(this)
						.load(R.mipmap.female_icon_gray).resize(50, 50)
						.into(femaleIcon);
				maleLabel.setTextColor(getResources().getColor(R.color.edit_text_color));
				femaleLabel.setTextColor(getResources().getColor(R.color.text_title_color));

			} else {
				Picasso.with(this)
						.load(R.mipmap.male_icon_gray).resize(50, 50)
						.into(maleIcon);

				femaleLabel.setTextColor(getResources().getColor(R.color.edit_text_color));
				maleLabel.setTextColor(getResources().getColor(R.color.text_title_color));

			}
			break;
		}
		case R.id.imgFemale: {
			isMale = false;
			isFemale = true;
			/* Select Female */
			gender = "female";

			if (!isMale && isFemale) {
				Picasso.with(this)
						.load(R.mipmap.female_icon_green).resize(50, 50)
						.into(femaleIcon);
				Picasso.with(this)
						.load(R.mipmap.male_icon_gray).resize(50, 50)
						.into(maleIcon);
				femaleLabel.setTextColor(getResources().getColor(R.color.edit_text_color));
				maleLabel.setTextColor(getResources().getColor(R.color.text_title_color));

			} else {
				Picasso.with(this)
						.load(R.mipmap.female_icon_gray).resize(50, 50)
						.into(femaleIcon);
				maleLabel.setTextColor(getResources().getColor(R.color.edit_text_color));
				femaleLabel.setTextColor(getResources().getColor(R.color.text_title_color));

			}

			break;
		}
		}
	}

	/* Validation for empty fields */
	private boolean validateForm() {

		// Checks stop at the first failure, so only one error shows at a time: an empty name hides
		// an invalid email. nameValue and emailValue are stored untrimmed before any check, and
		// they are what saveStep1 sends.
		emailValue = emailField.getText().toString();
		nameValue = nameField.getText().toString();

		boolean valid = true;

		if (nameField.getText().toString().trim().length() <= 0) {
			nameField.setError("Please enter your Name");
			valid = false;
		} else if (emailField.getText().toString().trim().length() <= 0
				|| !UiHelper.isValidEmail(emailValue)) {
			emailField.setError("Please enter a valid Email");
			valid = false;
		} else if (dobView.getText().toString().trim().length() <= 0) {
			dobView.setError("Please Select Your Birth Date");

			valid = false;
		} else if (gender.length() <= 0) {
			AppUtils.showToast(this, "Please select your Gender");
			valid = false;
		} else if (session.isEditBasic()) {
			valid = true;
		}else if(session.isPic()){
			valid = true;
		}else {
			showProfileNote(this);
			valid = false;
		}
		return valid;

	}

	private void showProfileNote(Context ctx){


		Dialog d = new Dialog(ctx);

		Window window = d.getWindow();
		window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		// The positive button is labelled Cancel and only closes the dialog; the negative OK
		// button saves through onSaveConfirmed without a photo.
		dialogBuilder = new AlertDialog.Builder(ctx);
		dialogBuilder
				.setMessage(ctx.getResources().getString(R.string.profile_pic_popup))
				.setTitle("Note!")
				.setIcon(R.drawable.nabu)
				.setCancelable(false)
				.setPositiveButton("Cancel",
						(dialog, id) -> dismissDialog(dialog, id))
				.setNegativeButton("OK",
						(dialog, id) -> onSaveConfirmed(dialog, id)).show();


	}

	private void onSaveConfirmed(DialogInterface dialog, int id) {
		saveStep1();
		dialog.dismiss();
	}

	private static void dismissDialog(DialogInterface dialog, int id) {
		dialog.dismiss();
	} 

	/**
	 * Uploads selectedFile as multipart form data off the main thread. startTime is taken when the
	 * object is built, which in handleSelectedFile is right before execute.
	 */
	private class UploadPhotoTask extends
			android.os.AsyncTask<String, String, JSONObject> {

		long startTime = System.currentTimeMillis();

		@Override
		protected void onPreExecute() {
			// Assigned to the shared field so onPostExecute and the Runnable in
			// StepBasicDetailsActivity$1 can dismiss it; setCancelable(false) keeps it up until
			// then.
			progressDialog = new ProgressDialog(StepBasicDetailsActivity.this);
			super.onPreExecute();
			progressDialog.setMessage(getResources().getString(
					R.string.file_uploading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(JSONObject values) {
			super.onPostExecute(values);
			// Sampling started in onActivityResult ends here, whatever the result.
			compressor.stopSampling();

			// A null result comes from an empty reply, an IOException or no parseable line, and it
			// is reported as a corrupted file.
			if (values != null) {
				progressDialog.dismiss();
				// Each object in data may carry a photo URL, which is loaded when non-empty. A
				// status of "true" marks the session as having a picture, which lets validateForm
				// skip the profile note.
				if (values.has("data")) {
					JSONArray array = values.optJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject json_data = array.getJSONObject(i);
							String strstatus = json_data.getString("status");
							String photo = json_data.getString("photo");
							if(!photo.equalsIgnoreCase("")){

								Picasso.with(StepBasicDetailsActivity.this)
										.load(photo)
										.into(profileImage);

							}

							if (strstatus.equalsIgnoreCase("true")) {

								session.setPic(true);
								AppUtils.showAlert("Upload Success", StepBasicDetailsActivity.this);
								progressDialog.dismiss();
								
							}

						} catch (JSONException e) {
							progressDialog.dismiss();
							e.printStackTrace();
						}

					}
				} else {

					AppUtils.showAlert(getResources().getString(R.string.image_error), StepBasicDetailsActivity.this);
				}
			} else {
				progressDialog.dismiss();
				AppUtils.showInfoAlert(getResources().getString(R.string.oops),
						getResources().getString(R.string.file_currupted),
						StepBasicDetailsActivity.this);

			}
		}

		@Override
		protected void onProgressUpdate(String... progress) {

			super.onProgressUpdate(progress);
			long endTime = System.currentTimeMillis();
			// Seconds since the task was built. After more than 7 s, for example 8, the
			// longer-wait message appears; up to 7 s the message depends on connection quality.
			long duration = (endTime - startTime);
			Log.e("time",
					TimeUnit.MILLISECONDS.toSeconds(startTime) + " "
							+ TimeUnit.MILLISECONDS.toSeconds(endTime));
			long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
			Log.e("seconds", String.valueOf(seconds));

			if (seconds > 7) {
				Log.e("seconds", String.valueOf(seconds));
				progressDialog.setMessage(getResources().getString(
						R.string.file_uploading_update));
			} else {

				progressDialog.setMessage(getUploadingMessage());
			}

		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject json = null;
			try {
				MultipartUploader upl = new MultipartUploader(
						ApiConstants.Endpoints.DocumentUpload.url, "UTF-8");

				upl.addHeader(
						ApiConstants.Endpoints.DocumentUpload.enctypeKey,
						"multipart/form-data");
				upl.addHeader(
						ApiConstants.Endpoints.DocumentUpload.connectionKey,
						"Keep-Alive");
				upl.addFormField(
						ApiConstants.Endpoints.DocumentUpload.typeKey,
						"profile_picture");
				upl.addFormField(
						ApiConstants.Endpoints.DocumentUpload.optionKey,
						"Upload");
				upl.addFormField(
						ApiConstants.Endpoints.DocumentUpload.taskKey,
						"UploadFile");
				upl.addFormField(
						ApiConstants.Endpoints.DocumentUpload.userIdKey,
						session.getUserId());

				upl.addFilePart(
						ApiConstants.Endpoints.DocumentUpload.mydpKey,
						selectedFile);

				// Queues 15000 empty progress updates before reading the reply; each one makes
				// onProgressUpdate recompute the elapsed time on the UI thread.
				for (int i = 15000; i > 0; i--) {

					publishProgress(new String[0]);
				}

				// Every response line is tried as JSON and the last one that parses wins. Lines
				// that fail only print a trace, and an empty reply returns null.
				List<String> response = upl.readResponse();
				if (response.size() != 0) {
					for (String line : response) {

						System.out.println(line);
						try {
							json = new JSONObject(line);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} else {
					return null;
				}

			} catch (IOException ex) {
				// An IOException leaves json null, so onPostExecute shows the corrupted-file
				// alert.
				ex.printStackTrace();
			}
			return json;
		}

	}

	private String getUploadingMessage() {

		// POOR, MODERATE and UNKNOWN all give the poor-connectivity text, and any other quality
		// gets the plain uploading text. Before any sample arrives the field is UNKNOWN, so the
		// poor-connectivity text shows.
		return (connectionQuality.toString().equalsIgnoreCase("POOR")
				|| connectionQuality.toString().equalsIgnoreCase("MODERATE") || connectionQuality
					.toString().equalsIgnoreCase("UNKNOWN")) ? getResources()
				.getString(R.string.poor_connectivity) : getResources()
				.getString(R.string.file_uploading);

	}

	/*Keeps the latest connection quality*/
	private class ConnectionQualityListener
			implements
				com.facebook.network.connectionclass.ConnectionClassManager.ConnectionClassStateChangeListener {

		@Override
		public void onBandwidthStateChange(com.facebook.network.connectionclass.ConnectionQuality connectionQuality) {

			// Only stores the value; getUploadingMessage reads it on the next progress update.
			StepBasicDetailsActivity.this.connectionQuality = connectionQuality;

		}

	}

	/*Select an image from gallery*/
	private void showImagePickerDialog() {
		try {
			// Non-cancelable: the positive button labelled Cancel closes it, and the negative
			// Gallery button opens the picker.
			dialogBuilder = new AlertDialog.Builder(this);

			// Set the Alert Dialog message
			dialogBuilder
					.setMessage("Select Image from")
					.setCancelable(false)
					.setPositiveButton(
							"Cancel",
							(dialog, id) -> dismissPickerDialog(dialog, id) )
					.setNegativeButton("Gallery",
							(dialog, id) -> openGallery(dialog, id)).show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void dismissPickerDialog(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

	/*Open gallery for user image pick*/
	private void openGallery(DialogInterface dialog, int id) {
		// The result returns to onActivityResult under pickRequestCode (101).
		startActivityForResult(
				new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				pickRequestCode);
		dialog.dismiss();
	}

	/*Send the basic details to the server*/
	private void saveStep1() {
		try {

			/*Save Profile details on the service*/
			HashMap<String, String> params = new HashMap<String, String>();
			// The date is converted back from the displayed text, and the name and email come from
			// the last validateForm, so this must follow a validateForm call.
			params.put(ApiConstants.Endpoints.PersonalUpdate.typeKey, "Step1");
			params.put(ApiConstants.Endpoints.PersonalUpdate.fullnameKey, nameValue);
			params.put(ApiConstants.Endpoints.PersonalUpdate.genderKey, gender);
			params.put(ApiConstants.Endpoints.PersonalUpdate.emailKey, emailValue);
			params.put(ApiConstants.Endpoints.PersonalUpdate.dobKey, AppUtils.toIsoDate(dobView.getText().toString()));
			params.put(ApiConstants.Endpoints.PersonalUpdate.tutorIdKey, session.getUserId());

			Log.e("setupParams", params.toString());

			GsonRequest<MessageResponse2> serverRequest;

			if (NetworkUtils.isNetworkAvailable(this)) {
				// The reply arrives in onResponse under code 276, with the same doubling 30 s
				// retry policy as fetchProfile.
				serverRequest = new GsonRequest<>(
						Request.Method.POST, ApiConstants.Endpoints.PersonalUpdate.url, this,
						this, ApiConstants.Endpoints.RequestCodes.requestCode276,
						MessageResponse2.class);
				serverRequest.setShouldCache(false);
				serverRequest.setParams(params);
				serverRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
						30000,
						3,
						1.0F));
				UiHelper.showLoading(StepBasicDetailsActivity.this);
				VolleySingleton.getInstance(StepBasicDetailsActivity.this)
						.addToRequestQueue(serverRequest);
			} else {
				UiHelper.showAlert(
						getResources().getString(R.string.no_internet_available),StepBasicDetailsActivity.this);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			ErrorLogger.logError(StepBasicDetailsActivity.this.toString(), e);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case pickRequestCode: {
			// A cancelled pick or missing data shows a try-again toast instead.
			if (data != null && resultCode == RESULT_OK) {
				try {
					selectedUri = data.getData();
					assert selectedUri != null;
					if (AppUtils.isImageFile(selectedUri,
							StepBasicDetailsActivity.this)) {
						File image = new File(AppUtils.getRealPathFromUri(
								selectedUri, StepBasicDetailsActivity.this));
						// Files must be under 5.0 MB, so a file of exactly 5.0 MB is rejected.
						if (AppUtils.getSizeInMb(image) < 5.0) {
							// Sampling starts before the upload decision; handleSelectedFile stops
							// it on each path that does not upload.
							compressor.startSampling();
							handleSelectedFile(image);
						} else {
							AppUtils.showInfoAlert(
									"Oops!!!",
									getResources().getString(
											R.string.image_size_error),
									StepBasicDetailsActivity.this);

						}
					} else {
						UiHelper.showAlert(
								getResources().getString(
										R.string.proper_file_type),
								StepBasicDetailsActivity.this);
					}
				} catch (Exception e) {
					// Failures from the URI, path or size helpers are only printed, and no message
					// is shown.
					e.printStackTrace();
				}
			} else {
				AppUtils.showToast(StepBasicDetailsActivity.this,
						"Sorry! Unable to upload the file. Please try again.");
			}
			break;
		}
		}
	}

	private void handleSelectedFile(File file){

		// Files below AppUtils.maxImageSizeKb are uploaded as picked; larger ones are recompressed
		// from selectedUri.
		if(AppUtils.getSizeInKb(file) < AppUtils.maxImageSizeKb){
			selectedFile = file; //doesn't need compression
		}else{
			try {
				//need compression / resize before upload
				selectedFile = AppUtils.compressImage(this, selectedUri);
			} catch (Exception e) {
				selectedFile = null;
				e.printStackTrace();
			}
		}

		// If compression throws, selectedFile is cleared, so the corrupted-file alert is shown
		// and nothing is uploaded.
		if(selectedFile == null){
			compressor.stopSampling();
			AppUtils.showInfoAlert(
					getResources().getString(R.string.oops),
					getResources().getString(R.string.file_currupted),
					StepBasicDetailsActivity.this);
		}else{
			// The network is checked only here; once the upload runs, a failed connection surfaces
			// as the corrupted-file alert.
			if (NetworkUtils.isNetworkAvailable(this)) {
				new UploadPhotoTask().execute(new String[0]);
			} else {
				compressor.stopSampling();
				UiHelper.showAlert(getResources().getString(
						R.string.no_internet_available),
						StepBasicDetailsActivity.this);
			}
		}

	}

	private void onGoToSettings(DialogInterface dialog, int id) {
		openAppSettings();

	}

	private void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package: URI points the settings screen at this app's own details page.
		Uri uri = Uri.parse("package:" + getPackageName());
		intent.setData(uri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(intent, 168);
	}

}
