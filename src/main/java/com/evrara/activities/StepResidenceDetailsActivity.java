/*
 * Runs the residence-address step of a tutor's profile setup, and the same screen when an existing
 * address is edited. onCreate calls initViews, which builds the location client and then loads the
 * saved profile in edit mode or the city list otherwise. Every server call is a Volley GsonRequest
 * with this activity as both listeners; onResponse and onErrorResponse tell them apart by request
 * code, and a failed call's retry dialog reissues it by that same code. Continue runs
 * onContinueClicked, then validateResidenceForm, then submitResidenceDetails, all sharing cityId,
 * areaId and the captured form strings. Tapping the location field checks location settings,
 * stores the last known coordinates in preferences and opens the map screen.
 */
package com.evrara.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.evrara.adapters.AreaSpinnerAdapter;
import com.evrara.adapters.CitySpinnerAdapter;
import com.evrara.model.CityInfo;
import com.evrara.model.NamedItemList;
import com.evrara.model.SimpleStatusResponse;
import com.evrara.model.TutorProfile;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StepResidenceDetailsActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback, LocationListener {

    TextView locationText;
    private ImageView continueButton;
    private AppPreferences session;
    /**
     * Passed to showErrorDialogFragment in onStart when Play services are unavailable.
     */
    int errorRequestCode = 0;
    protected GoogleApiClient googleApiClient;
    protected LocationRequest locationRequest;
    protected LocationSettingsRequest locationSettingsRequest;
    protected Location currentLocation;
    private Spinner paymentSpinner,areaSpinner;
    private LinearLayout area_layout;
    private EditText other_city,flat_no,building_name,landmark,zip_code;
    private EditText other_area;
    private MoEHelper moEHelper;
    /**
     * Stays null until a location-updates request reports back; onConnected reads it with
     * Boolean.TRUE.equals so null counts as false.
     */
    protected Boolean locationEnabled;
    /**
     * pinnedLocation mirrors the location field's text; otherArea and otherCity are set by
     * onContinueClicked and sent as-is by submitResidenceDetails.
     */
    private String latitude="",longitude="",pinnedLocation,otherArea,otherCity;
    private AreaSpinnerAdapter areaSpinnerAdapter;
    private ArrayList<CityInfo.City> cityResponses;
    private ArrayList<String> areaList;
    /**
     * Starts as "0" and is replaced by the saved profile's area or the id of the item picked in
     * the area spinner.
     */
    private String areaId="0";
    /**
     * cityId stays empty until a city is picked or a saved profile is loaded; buidingNo and
     * zipcode are captured by validateResidenceForm.
     */
    private String cityId="",buidingNo="",zipcode="";
    private String landmarkText="";
    /**
     * City to preselect when the city list arrives; the saved-profile response sets it before it
     * calls loadCities.
     */
    private String prevCityId="0";

    /**
     * Reissues the request that failed by mapping its request code back to the method that sends
     * it; the area retry uses the current cityId, and an unknown code only closes the dialog.
     */
    private void handleDialogAction(int requestCode, DialogInterface dialog, int which) {
        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCodeCityList) {
            loadCities();
        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCodeAreaList) {
            loadAreas(cityId);
        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCodeAddressUpdate) {
            submitResidenceDetails();
        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCodeTutorBoard) {
            loadSavedDetails();
        }
        dialog.dismiss();
    }

    /**
     * Builds a cancelable alert whose Retry button passes the captured requestCode to
     * handleDialogAction.
     */
    private void showErrorDialog(String errorText, StepResidenceDetailsActivity activity, int requestCode) {
        new AlertDialog.Builder(activity, 3).setMessage(errorText).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry,
                (dialog, which) -> StepResidenceDetailsActivity.this.handleDialogAction(requestCode, dialog, which)).show();
    }

    /**
     * Binds the views first, because the listeners and setupFieldErrors below need them.
     */
    private void initViews(){

        continueButton = (ImageView)findViewById(R.id.imgcontinue);
        paymentSpinner = (Spinner) findViewById(R.id.city);
        areaSpinner = (Spinner) findViewById(R.id.area);
        other_city = (EditText) findViewById(R.id.other_city);
        other_area = (EditText) findViewById(R.id.other_area);
        flat_no = (EditText) findViewById(R.id.flat_no);
        building_name = (EditText) findViewById(R.id.building_name);
        zip_code = (EditText) findViewById(R.id.zip_code);
        landmark = (EditText) findViewById(R.id.landmark);
        area_layout = (LinearLayout) findViewById(R.id.area_layout);
        areaList = new ArrayList<>();
        locationText = (TextView) findViewById(R.id.pin_location);
        locationText.setOnClickListener(this);
        session = new AppPreferences(this);
        continueButton.setOnClickListener(this);
        // Order matters here: buildLocationSettingsRequest wraps the locationRequest that
        // createLocationRequest builds, so swapping the two would wrap null.
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();

        setupFieldErrors();

        // In edit mode the saved profile is fetched first and its response calls loadCities
        // itself, so cities are not requested twice.
        if(session.isEditAddress()){
            AppUtils.setSaveButtonBackground(continueButton,this);
            loadSavedDetails();
        }else{
            loadCities();
        }
    }

    /**
     * Picks a path by cityId. Manual city "2" needs both typed fields, "0" means no choice was
     * made, and any other city needs a non-empty areaId.
     */
    private void onContinueClicked() {
        Log.e("cityID : ",cityId+"\n langitude : "+longitude+"\n Latitude : "+latitude);

        // City id "2" means the user types the city and area by hand
        if(cityId.equalsIgnoreCase("2")){
            otherArea = other_area.getText().toString();
            otherCity = other_city.getText().toString();
            if(otherArea.equalsIgnoreCase("") || otherCity.equalsIgnoreCase("")){
                Toast.makeText(this, "Please Enter your area and city", Toast.LENGTH_LONG).show();
            }else{
                validateResidenceForm();
            }
        }else if(cityId.equalsIgnoreCase("0")){
            AppUtils.showToast(this, "Please Select your area and city");
        }else if((areaId.length()>0)){
            otherArea = "";
            otherCity = "";
            validateResidenceForm();
        }else{
            Toast.makeText(this, "Please select your area and city", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes a field's error marker once the user edits it.
     */
    private void setupFieldErrors() {
        UiHelper.clearErrorOnChange(flat_no);
        UiHelper.clearErrorOnChange(building_name);
        UiHelper.clearErrorOnChange(locationText);
        UiHelper.clearErrorOnChange(zip_code);
    }

    /**
     * Sends values that validateResidenceForm and onContinueClicked captured earlier, so it must
     * run after them; a retry from the error dialog resends those same values.
     */
    private void submitResidenceDetails(){

        try {

            Map<String,String> getcityParams = new HashMap<>();
            getcityParams.put(ApiConstants.Endpoints.AddressUpdate.tutorIdKey, session.getUserId());
            getcityParams.put(ApiConstants.Endpoints.AddressUpdate.addressKey, pinnedLocation);
            getcityParams.put(ApiConstants.Endpoints.AddressUpdate.cityIdKey, cityId);
            // The flat number is read fresh here; the other text fields come from the fields
            // captured during validation.
            getcityParams.put(ApiConstants.Endpoints.AddressUpdate.flatKey, flat_no.getText().toString());
            // Coordinates come from preferences, which onClick fills when the location field is
            // tapped, not from the latitude and longitude fields.
            getcityParams.put(ApiConstants.Endpoints.AddressUpdate.latitudeKey, session.getLattitude());
            getcityParams.put(ApiConstants.Endpoints.AddressUpdate.longitudeKey,session.getLongitude());
            getcityParams.put(ApiConstants.Endpoints.AddressUpdate.otherAreaKey, otherArea);
            getcityParams.put(ApiConstants.Endpoints.AddressUpdate.otherCityKey, otherCity);
            getcityParams.put(ApiConstants.Endpoints.AddressUpdate.landmarkKey, landmarkText);
            getcityParams.put(ApiConstants.Endpoints.AddressUpdate.streetNumberKey, buidingNo);
            getcityParams.put(ApiConstants.Endpoints.AddressUpdate.typeKey, "Step3");
            getcityParams.put(ApiConstants.Endpoints.AddressUpdate.zipKey, zipcode);
            getcityParams.put(ApiConstants.Endpoints.AddressUpdate.areaKey, areaId);
            Log.e("getcityParams", getcityParams.toString());

            if (NetworkUtils.isConnected(this)) {
                GsonRequest<SimpleStatusResponse> serverRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.AddressUpdate.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCodeAddressUpdate, SimpleStatusResponse.class);
                serverRequest.setShouldCache(false);
                serverRequest.setParams(getcityParams);
                // Volley retry policy: 30000 ms initial timeout, up to 3 retries, backoff
                // multiplier 1.0 so the timeout never grows.
                serverRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                        3, 1.0f));
                // The spinner shown here is dismissed in onResponse or onErrorResponse.
                UiHelper.showLoading(StepResidenceDetailsActivity.this);
                VolleySingleton.getInstance(this).addToRequestQueue(serverRequest);
            } else {
                // Offline, nothing is queued and no loading indicator is shown.
                UiHelper.showAlert(getResources().getString(
                        R.string.no_internet_available), this);
            }
        }catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch(OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    /**
     * Joins the coordinates as "lat:lng", for example 12.5 and 77.25 give "12.5:77.25", which
     * onClick splits back on ":". Call it only when currentLocation is non-null.
     */
    private String getLocationString() {
        return String.valueOf(currentLocation.getLatitude())+":"+String.valueOf(currentLocation.getLongitude());
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Each fused-provider fix replaces currentLocation, the value the location-field click uses.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
    }

    /**
     * Runs after googleApiClient.connect in onStart. Without either location permission it does
     * nothing.
     */
    @Override
    public void onConnected(Bundle bundle) {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Falls back to the last known fix only when no update has arrived yet.
        if (currentLocation == null) {
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
        // Restarts updates after a reconnect only if they had been started before; onStop removes
        // them.
        if (Boolean.TRUE.equals(locationEnabled)) {
            requestLocationUpdates();
        }
    }

    /**
     * Maps the Volley error type to a message, closes the loading indicator and offers a retry for
     * the same request code.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {

        String errorMsg;
        if (error instanceof TimeoutError) {
            UiHelper.dismissLoading();
            errorMsg = getResources().getString(R.string.timeout_error);
        } else if (error instanceof NoConnectionError) {
            UiHelper.dismissLoading();
            errorMsg = getResources().getString(R.string.no_connection);
        } else if (error instanceof AuthFailureError) {
            UiHelper.dismissLoading();
            errorMsg = getResources().getString(R.string.auth_failure);
        } else if (error instanceof ServerError) {
            UiHelper.dismissLoading();
            errorMsg = getResources().getString(R.string.server_eror);
        } else if (error instanceof NetworkError) {
            UiHelper.dismissLoading();
            errorMsg = getResources().getString(R.string.netowork_error);
        } else {
            UiHelper.dismissLoading();
            errorMsg = getResources().getString(R.string.webservice_error);
        }
        showErrorDialog(errorMsg, this, requestCode);
    }

    /**
     * Copies the form text into the shared fields before checking it, so they are updated even
     * when validation fails.
     */
    public void validateResidenceForm() {
        String flatno = flat_no.getText().toString();
        zipcode = zip_code.getText().toString();
        landmarkText = landmark.getText().toString();
        pinnedLocation = locationText.getText().toString();
        buidingNo = building_name.getText().toString();
        EditText view;
        String error;

        // Checks the flat, building, location and pin code fields in that order. Only the first
        // empty one gets an error, and submission happens only when all four are non-empty; a
        // field holding just spaces counts as filled.
        if (!flatno.equalsIgnoreCase("")){
            if (!buidingNo.equalsIgnoreCase("")) {
                if (!pinnedLocation.equalsIgnoreCase("")) {
                    if (!zipcode.equalsIgnoreCase("")) {
                        Log.e(" flatno : ",flatno+" buil no : "+ buidingNo+" area : "+pinnedLocation+" pin : "+zipcode+" city id : "+cityId+" other area : "+otherArea+" othercity : "+otherCity);

                        submitResidenceDetails();
                    } else {
                        view = zip_code;
                        error = "Please Enter your Pin code.";
                        view.setError(error);
                    }
                } else {
                    locationText.setError("Please Enter your location");
                }
            } else {
                view = building_name;
                error = "Please Enter your building no.";
                view.setError(error);
            }
        } else {
            view = flat_no;
            error = "Please Enter your Flat no.";
            view.setError(error);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * checkLocationSettings is the only place this activity registers itself as a result callback,
     * so the result here is a LocationSettingsResult.
     */
    @Override
    public void onResult(@NonNull Result locationSettingsResult) {
        handleLocationSettingsResult((LocationSettingsResult) locationSettingsResult);
    }

    /**
     * On success, moves on to the permission check. When the user must change a setting, it shows
     * the system dialog with request code 1, whose answer arrives in onActivityResult. Settings
     * that cannot be changed are only logged, and other codes are ignored.
     */
    public void handleLocationSettingsResult(LocationSettingsResult locationSettingsResult) {

        Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i("location", "All location settings are satisfied.");
                checkLocationPermission();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i("location", "Location settings are not satisfied. Show the user a dialog to" + "upgrade location settings ");

                try {
                    status.startResolutionForResult(StepResidenceDetailsActivity.this, 1);
                } catch (IntentSender.SendIntentException e) {
                    Log.i("location", "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i("location", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                break;
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Dismissed first so every response, including one that later throws, clears the loading
        // indicator.
        UiHelper.dismissLoading();
        try{
                // Rebuilds the city list and adapter from scratch, then preselects the entry whose
                // id equals prevCityId; if several match, the last one wins.
                if(requestCode==ApiConstants.Endpoints.RequestCodes.requestCodeCityList){
                    if (null!=response){
                        CityInfo cityInfo = (CityInfo)response;
                        cityResponses = new ArrayList<>();
                        cityResponses.addAll(cityInfo.getCities());

                        CitySpinnerAdapter spinnerAdapter = new CitySpinnerAdapter(this, cityResponses);
                        paymentSpinner.setAdapter(spinnerAdapter);
                        for (int i=0;i<cityResponses.size();i++){
                            if(cityResponses.get(i).getCityId().equals(prevCityId)){
                                paymentSpinner.setSelection(i);
                            }
                        }

                        paymentSpinner.setOnItemSelectedListener(
                                new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Any city other than "2" shows the area spinner and
                                        // fetches its areas. City "2" switches to the typed city
                                        // and area fields and clears pinnedLocation.
                                        cityId = cityResponses.get(position).getCityId();
                                        if(!cityId.equalsIgnoreCase("2")){

                                            area_layout.setVisibility(View.VISIBLE);
                                            other_city.setVisibility(View.GONE);
                                            other_area.setVisibility(View.GONE);
                                            loadAreas(cityId);
                                        }else{

                                            area_layout.setVisibility(View.GONE);
                                            other_city.setVisibility(View.VISIBLE);
                                            other_area.setVisibility(View.VISIBLE);
                                            pinnedLocation="";
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                    }
                }else if(requestCode==ApiConstants.Endpoints.RequestCodes.requestCodeAreaList){
                    if (null!=response){
                         // Cleared before refilling so a list from an earlier city does not
                         // linger; names are added in item order, so a spinner position matches
                         // the same index in areaResponses.
                         areaList.clear();
                        final NamedItemList areaResponses = (NamedItemList) response;
                        for (int i=0;i<areaResponses.getItems().size();i++){
                            areaList.add(areaResponses.getItems().get(i).name);
                        }
                        areaSpinnerAdapter = new AreaSpinnerAdapter(this,areaList);
                        areaSpinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
                        areaSpinner.setAdapter(areaSpinnerAdapter);
                        for (int i=0;i<areaList.size();i++){
                            if(areaList.get(i).equalsIgnoreCase(areaId)){
                                areaSpinner.setSelection(i);
                            }
                        }
                        areaSpinner.setOnItemSelectedListener(
                                new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                        // Because of that index match, the selected position gives
                                        // back the chosen item's id.
                                        areaId = areaResponses.getItems().get(position).getItemId();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                    }
                }else if(requestCode == ApiConstants.Endpoints.RequestCodes.requestCodeAddressUpdate) {
                    if (response != null) {
                        SimpleStatusResponse simpleStatusResponse = (SimpleStatusResponse) response;
                        // Only a status of "true" (any case) moves on. Edit mode closes the
                        // screen; first-time setup opens the next step. Any other status shows
                        // nothing.
                        if (simpleStatusResponse.getStatus().equalsIgnoreCase("true")) {
                            if (session.isEditAddress()) {
                                AppUtils.showToast(this, getResources().getString(R.string.data_saved));
                                finish();
                            } else {
                                AppUtils.showToast(this, getResources().getString(R.string.data_saved));
                                AppUtils.openActivity(this, StepSubjectSelectActivity.class);
                            }
                        }
                    }
                }else if(requestCode== ApiConstants.Endpoints.RequestCodes.requestCodeTutorBoard){
                    if(response!=null){
                        TutorProfile tutorProfile = (TutorProfile) response;
                        flat_no.setText(tutorProfile.getFlat());
                        building_name.setText(tutorProfile.getStreetNumber());
                        locationText.setText(tutorProfile.getAddress());
                        zip_code.setText(tutorProfile.getZip());
                        longitude=tutorProfile.getLatitude();
                        latitude = tutorProfile.getLatitude();
                        pinnedLocation = tutorProfile.getAddress();
                        landmark.setText(tutorProfile.getLandmark());
                        // areaId and prevCityId are set before loadCities so the later city and
                        // area responses can preselect the saved values.
                        areaId=tutorProfile.getArea();
                        prevCityId = tutorProfile.getCityId();
                        loadCities();
                        // A saved manual city "2" restores the typed fields. Any other city sets
                        // cityId and requests its areas.
                        if(tutorProfile.getCityId().equalsIgnoreCase("2")){
                            areaSpinner.setVisibility(View.GONE);
                            paymentSpinner.setVisibility(View.VISIBLE);
                            other_city.setText(tutorProfile.getOtherCity());
                            other_area.setText(tutorProfile.getOtherArea());
                            other_city.setVisibility(View.VISIBLE);
                            other_area.setVisibility(View.VISIBLE);

                        }
                        else{
                            cityId = tutorProfile.getCityId();
                            areaSpinner.setVisibility(View.VISIBLE);
                            paymentSpinner.setVisibility(View.VISIBLE);
                            other_city.setVisibility(View.GONE);
                            other_area.setVisibility(View.GONE);
                            // The adapter is null on a first load, so the saved area is then
                            // matched by the loop in the area response instead.
                            if (areaSpinnerAdapter != null) {
                                areaSpinner.setSelection(areaSpinnerAdapter.getPosition(tutorProfile.getArea()));
                            }
                            loadAreas(cityId);

                        }
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        } catch(OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    /**
     * The cityId parameter hides the field of the same name. The response is handled by the
     * area-list branch of onResponse.
     */
    public void loadAreas(String cityId){

        try {

            Map<String,String> getcityParams = new HashMap<>();
            getcityParams.put(ApiConstants.Endpoints.CityInfo.typeKey, "Area");
            getcityParams.put(ApiConstants.Endpoints.CityInfo.cityIdKey, cityId);
            getcityParams.put(ApiConstants.Endpoints.CityInfo.userIdKey,session.getUserId());

            Log.e("getcityParams", getcityParams.toString());

            if (NetworkUtils.isConnected(this)) {
                GsonRequest<NamedItemList> serverRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.CityInfo.url,
                        this, this, ApiConstants.Endpoints.RequestCodes.requestCodeAreaList, NamedItemList.class);
                serverRequest.setShouldCache(false);
                serverRequest.setParams(getcityParams);
                serverRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                        3, 1.0f));
                UiHelper.showLoading(StepResidenceDetailsActivity.this);
                VolleySingleton.getInstance(this).addToRequestQueue(serverRequest);
            } else {
                UiHelper.showAlert(getResources().getString(
                        R.string.no_internet_available), this);
            }

        }catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch(OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    /**
     * Fetches the stored profile for this step; the response fills the form in the tutor-board
     * branch of onResponse.
     */
    public void loadSavedDetails(){

        Map<String,String> getcityParams = new HashMap<>();
        getcityParams.put(ApiConstants.Endpoints.TutorBoard.typeKey, "Step3");
        getcityParams.put(ApiConstants.Endpoints.TutorBoard.tutorIdKey, session.getUserId());

        Log.e("getcityParams", getcityParams.toString());

        if (NetworkUtils.isConnected(StepResidenceDetailsActivity.this)) {
            GsonRequest<TutorProfile> serverRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.TutorBoard.url,
                    this, this, ApiConstants.Endpoints.RequestCodes.requestCodeTutorBoard, TutorProfile.class);
            serverRequest.setShouldCache(false);
            serverRequest.setParams(getcityParams);
            serverRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    3, 1.0f));
            UiHelper.showLoading(StepResidenceDetailsActivity.this);
            VolleySingleton.getInstance(this).addToRequestQueue(serverRequest);
        } else {
            UiHelper.showAlert(getResources().getString(
                    R.string.no_internet_available), StepResidenceDetailsActivity.this);
        }
    }

    /**
     * The city request sends only the type, with no user or city id.
     */
    public void loadCities(){

        try {

            Map<String,String> getcityParams = new HashMap<>();
            getcityParams.put(ApiConstants.Endpoints.CityInfo.typeKey, "City");

            Log.e("getcityParams", getcityParams.toString());

            if (NetworkUtils.isConnected(StepResidenceDetailsActivity.this)) {
                GsonRequest<CityInfo> serverRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.CityInfo.url,
                        this, this, ApiConstants.Endpoints.RequestCodes.requestCodeCityList, CityInfo.class);
                serverRequest.setShouldCache(false);
                serverRequest.setParams(getcityParams);
                serverRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                        3, 1.0f));
                UiHelper.showLoading(StepResidenceDetailsActivity.this);
                VolleySingleton.getInstance(this).addToRequestQueue(serverRequest);
            } else {
                UiHelper.showAlert(getResources().getString(
                        R.string.no_internet_available), StepResidenceDetailsActivity.this);
            }

        }catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch(OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    /**
     * Registers this activity for connection results; connecting happens in onStart, not here.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i("location", "Building GoogleApiClient");
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks )this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void createLocationRequest() {

        locationRequest = new LocationRequest();
        // Asks for updates about every 10 s, accepts them as often as every 5 s, and prefers high
        // accuracy.
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    /**
     * Runs asynchronously; the answer arrives in onResult.
     */
    protected void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest);
        result.setResultCallback(this);
    }

    /**
     * From API 23 location needs runtime permission: when neither permission is granted both are
     * requested with code 303, otherwise updates start. Below 23 updates start directly.
     */
    protected void checkLocationPermission(){

        if (Build.VERSION.SDK_INT >= 23) {
            if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 303);

            }else{
                requestLocationUpdates();
            }
        }else{
            requestLocationUpdates();
        }
    }

    public void requestLocationUpdates(){

        // Sets locationEnabled to true whenever the request reports back, whatever its status, so
        // onConnected restarts updates after a reconnect.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                locationEnabled = true;
            }
        });
    }

    /**
     * Code 1 is the location-settings dialog. Accepting it goes on to the permission check;
     * declining closes the screen with a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i("location", "User agreed to make required location settings changes.");
                        checkLocationPermission();

                        break;
                    case Activity.RESULT_CANCELED:
                        finish();
                        AppUtils.showToast(this, "Please allow GPS access to mark the attendance");
                        Log.i("location", "User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.imgcontinue:
                        onContinueClicked();
                        break;
                    case R.id.pin_location:
                        // With the needed permissions, checks settings and, if a fix is already
                        // known, stores its coordinates in preferences and opens the map. Without
                        // a fix only the settings check runs, so the user has to tap again.
                        if(AppUtils.hasPermissions(this, new String[0])) {

                            checkLocationSettings();
                            if (currentLocation != null) {
                                String address[] = getLocationString().split(":");
                                // These stored coordinates are the ones submitResidenceDetails
                                // sends later.
                                session.setLattitude(address[0]);
                                session.setLongitude(address[1]);
                                session.setZoom(true);
                                AppUtils.openActivity(this, MapsActivity.class);
                            }
                        }else{
                            // Asks for both location permissions with the same code 303 that
                            // checkLocationPermission uses.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 303);
                        }
                        break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing resource or running out of memory during setup is logged, and the screen stays
        // as far as it got.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_step_residence_details);
            AppUtils.showAlert(getResources().getString(R.string.profile_setup),this);
            moEHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this,true);

            session = new AppPreferences(this);
            initViews();
        } catch (Resources.NotFoundException e) {
           ErrorLogger.logError(this.toString(), e);
        } catch(OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    /**
     * Forwards the new intent to the push helper, ignoring its failures; the same pattern repeats
     * in the other lifecycle callbacks.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            moEHelper.onNewIntent(this, intent);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            moEHelper.onRestoreInstanceState(savedInstanceState);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{ moEHelper.onResume(this);
        }catch (Exception e){e.printStackTrace();}
        try{
            // Whenever preferences hold a non-empty tutor address, it replaces the location
            // field's text on every resume.
            if(!session.getTutorAddress().equals("")){
                locationText.setText(session.getTutorAddress());
            }
        }catch (Exception e){e.printStackTrace();}

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            moEHelper.onSaveInstanceState(outState);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void onStart() {
        super.onStart();
        try{moEHelper.onStart(this);
        }catch (Exception e){e.printStackTrace();}
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // Connects only when Play services are available; otherwise it shows the system's error
        // dialog with errorRequestCode.
        if (resultCode == ConnectionResult.SUCCESS){
            googleApiClient.connect();
        } else {
            googleApiAvailability.showErrorDialogFragment(this, resultCode, errorRequestCode);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            moEHelper.onStop(this);
        }catch (Exception e){e.printStackTrace();}
        // Updates can be removed only on a connected client. onStart reconnects, and onConnected
        // restarts updates if locationEnabled is true.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        googleApiClient.disconnect();
    }
}
