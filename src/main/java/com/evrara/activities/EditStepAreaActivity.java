/*
 * Lets the signed-in tutor choose which teaching areas they are linked to. On creation it posts
 * for the full area list (request code 115) and fills a multi-choice checkbox list. That handler
 * then chains a request (299) for the tutor's current area IDs and checks the matching rows. Save
 * gathers the IDs of the checked rows and, when 1 to 20 are chosen, posts them (292); a success
 * status closes the screen. All three requests report back to this activity, are told apart by
 * request code, and a failure opens a dialog whose retry resends the request that failed.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.adapters.CheckboxAdapter;
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.model.MessageResponse2;
import com.evrara.model.NamedItemList;
import com.evrara.model.TutorProfile;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is the click listener and both the success and error listener for every request;
 * the request code passed into each GsonRequest comes back in the callbacks to route the result.
 */
public class EditStepAreaActivity extends AppCompatActivity implements View.OnClickListener, Response.Listener, Response.ErrorListener {

    /**
     * Supplies the user ID sent as the tutor ID in all three requests.
     */
    private AppPreferences sessionManager;

    private ListView areaList;
    private CheckboxAdapter areaAdapter;
    /**
     * Filled from the 115 response; its indices equal the list view positions, which is how
     * checked positions are turned back into area IDs.
     */
    private ArrayList<NamedItemList.NamedItem> areas;
    /**
     * Rebuilt by saveSelectedAreas just before updateAreas reads it, so uploads always reflect the
     * current checks.
     */
    private ArrayList<String> selectedAreas =new ArrayList<String>();

    /**
     * Maps a failed request code back to the method that sends it; for any other code it only
     * closes the dialog.
     */
    private void retryRequest(int requestCode, DialogInterface dialog, int which){
        if(requestCode == ApiConstants.Endpoints.RequestCodes.requestCode115){
            requestAreas();
        }else if(requestCode == ApiConstants.Endpoints.RequestCodes.requestCode292){
            updateAreas();
        }else if(requestCode == ApiConstants.Endpoints.RequestCodes.requestCode299){
            requestSelectedAreas();
        }

        dialog.dismiss();
    }

    /**
     * The dialog is cancelable, so dismissing it without pressing retry leaves the failed request
     * unsent.
     */
    private void showErrorDialog(String message, Activity activity, int requestCode) {
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, which) -> retryRequest(
                        requestCode, dialog, which))
                .show();
    }

    /**
     * Posts the chosen IDs as indexed form fields, e.g. selected ["7","12"] gives
     * areaIdKey+"[0]"="7" and areaIdKey+"[1]"="12" next to the type and tutor ID.
     */
    private void updateAreas(){
        try{
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.TeachingAreaUpdate.typeKey, "UpdateAreas");
            params.put(ApiConstants.Endpoints.TeachingAreaUpdate.tutorIdKey, sessionManager.getUserId());

            for(int ii=0; ii<selectedAreas.size(); ii++){
                params.put(ApiConstants.Endpoints.TeachingAreaUpdate.areaIdKey+"["+ii+"]", selectedAreas.get(ii));
            }
            Log.e("getcityParams", params.toString());

            // When offline, only an alert is shown; no loader appears and nothing is queued.
            if(NetworkUtils.isConnected(this)){
                GsonRequest<MessageResponse2> myReq = new GsonRequest<MessageResponse2>(
                        Method.POST, ApiConstants.Endpoints.TeachingAreaUpdate.url,
                        this, this, ApiConstants.Endpoints.RequestCodes.requestCode292,
                        MessageResponse2.class);

                myReq.setShouldCache(false);
                myReq.setParams(params);
                // 30 second timeout with up to 3 retries; a backoff multiplier of 1.0 keeps every
                // retry at 30 seconds.
                myReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                // The loader shown here is dismissed in onResponse or onErrorResponse.
                UiHelper.showLoading(this);

                VolleySingleton.getInstance(this).addToRequestQueue(myReq);

            }else{
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        }catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }catch (OutOfMemoryError ex){
            ErrorLogger.logError((toString()), ex);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // If the activity is closing, only the loader is dismissed so no dialog is attached to a
        // finishing window.
        if(isFinishing()){
            UiHelper.dismissLoading();
            return;
        }

        // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested first
        // to get its own message.
        int message = R.string.webservice_error;

        if (error instanceof TimeoutError) {
            UiHelper.dismissLoading();
            message = R.string.timeout_error;
        } else if (error instanceof NoConnectionError) {
            UiHelper.dismissLoading();
            message = R.string.no_connection;
        } else if (error instanceof AuthFailureError) {
            UiHelper.dismissLoading();
            message = R.string.auth_failure;
        } else if (error instanceof ServerError) {
            UiHelper.dismissLoading();
            message = R.string.server_eror;
        } else if (error instanceof NetworkError) {
            UiHelper.dismissLoading();
            message = R.string.netowork_error;
        } else{
            UiHelper.dismissLoading();
            message = R.string.webservice_error;
        }
        // Passing the request code lets the retry button resend the same call that failed.
        showErrorDialog(getResources().getString(message), EditStepAreaActivity.this, requestCode);

    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            if(requestCode == ApiConstants.Endpoints.RequestCodes.requestCode115){
                if(response!=null){
                    NamedItemList result = (NamedItemList)response;

                    // A new list on each load keeps a repeated 115 response from appending
                    // duplicate rows.
                    areas = new ArrayList<>();
                    areas.addAll(result.getItems());
                    areaAdapter = new CheckboxAdapter(this, areas);
                    areaList.setAdapter(areaAdapter);
                    // Multiple choice mode makes getCheckedItemPositions track several rows, which
                    // saveSelectedAreas relies on.
                    areaList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);


                    // Unchecks each row whose ID is non-empty, once per character of that ID; rows
                    // with an empty ID are left as they are.
                    for (int ii=0; ii<areas.size(); ii++){
                        for (int jj=0; jj<areas.get(ii).getItemId().length(); jj++){
                            areaList.setItemChecked(ii, false);
                            areaAdapter.notifyDataSetChanged();
                        }
                    }

                    ListViewHeightUtils.setListViewHeight(areaList);

                    AppUtils.showToast(this, "Please wait as the data is loading");
                    UiHelper.dismissLoading();
                    // Chained only after areas, areaAdapter and areaList are ready, because the
                    // 299 handler reads all three; requestSelectedAreas shows the loader again.
                    requestSelectedAreas();

                }
            }else if(requestCode == ApiConstants.Endpoints.RequestCodes.requestCode292){
                if(response!=null){
                    MessageResponse2 result = (MessageResponse2) response;
                    // Only a status equal to "true", in any letter case, closes the screen; any
                    // other status just drops the loader and stays open without a message.
                    if(result.getStatus().equalsIgnoreCase("true")){
                        AppUtils.showToast(this, "Details Saved Successfully");
                        finish();

                    }
                }
                UiHelper.dismissLoading();

            }else if(requestCode == ApiConstants.Endpoints.RequestCodes.requestCode299){
                if(response!=null){
                    TutorProfile tutor = (TutorProfile) response;

                    selectedAreas =new ArrayList<String>();

                    String[] matchedQualifications = tutor.getSelectedAreaId();

                    // Checks each row whose ID equals any ID from the profile, e.g. profile
                    // ["3","9"] against row IDs "3","5","9" checks positions 0 and 2.
                    for (int ii=0; ii<areas.size(); ii++){
                        for (int jj=0; jj<areas.get(ii).getItemId().length(); jj++){
                            for (String qualificationId : matchedQualifications) {
                                if(qualificationId.equals(areas.get(ii).getItemId())){
                                    areaList.setItemChecked(ii, true);
                                    areaAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
                UiHelper.dismissLoading();
            }
        }catch (Exception e){
            e.printStackTrace();
            UiHelper.dismissLoading();
            if(!isFinishing()){
                showErrorDialog(getResources().getString(R.string.webservice_error), EditStepAreaActivity.this, requestCode);
            }
        }catch (OutOfMemoryError ex){
            ErrorLogger.logError((toString()), ex);

        }

    }


    @Override
    public void onMapResponse(Map response, int requestCode) {

    }

    /**
     * Returns false when nothing is checked or an exception occurs, and true otherwise, including
     * the case of more than 20 areas where no request is sent.
     */
    public boolean saveSelectedAreas(){
        try{
            selectedAreas.clear();
            int count = areaList.getCount();
            // Positions index straight into areas because the adapter was built from that list.
            SparseBooleanArray checked = areaList.getCheckedItemPositions();

            for (int ii = 0; ii < count; ii++) {
                if (checked.get(ii)) {
                    selectedAreas.add(areas.get(ii).getItemId());
                    Log.e("checked areas ", areas.get(ii).getItemId());
                }
            }

            if (selectedAreas.isEmpty() || selectedAreas.size()<=0) {
                Toast.makeText(this, "Please Select Location for Teaching",
                        Toast.LENGTH_SHORT).show();
                return false;
            } else {
                String[] modelNew = new String[selectedAreas.size()];
                for(int ii=0; ii<selectedAreas.size(); ii++){
                    modelNew[ii] = selectedAreas.get(ii);
                }

                // For example 21 checked areas show the limit toast and send nothing, while
                // exactly 20 go on to updateAreas.
                if(modelNew.length > 20){
                    Toast.makeText(this,
                            "Total selected " + areaList.getCheckedItemCount() +
                                    ". \n Only 20 areas can be selected for tutoring! ", Toast.LENGTH_SHORT).show();
                }else{
                    updateAreas();
                }

                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (OutOfMemoryError ex){
            ErrorLogger.logError((toString()), ex);

        }
        return false;
    }

    /**
     * Posts the tutor ID with type "Area" to the TutorBoard URL, allowing one retry; the
     * NamedItemList reply is handled under code 115.
     */
    public void requestAreas(){
        try{
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.TutorBoard.tutorIdKey, sessionManager.getUserId());
            params.put(ApiConstants.Endpoints.CityInfo.typeKey, "Area");
            Log.e("getcityParams", params.toString());

            if(NetworkUtils.isConnected(this)){
                GsonRequest<NamedItemList> myReq = new GsonRequest<NamedItemList>(
                        Method.POST, ApiConstants.Endpoints.TutorBoard.url,
                        this, this, ApiConstants.Endpoints.RequestCodes.requestCode115,
                        NamedItemList.class);

                myReq.setShouldCache(false);
                myReq.setParams(params);
                myReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                UiHelper.showLoading(this);

                VolleySingleton.getInstance(this).addToRequestQueue(myReq);

            }else{
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        }catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }catch (OutOfMemoryError ex){
            ErrorLogger.logError((toString()), ex);
        }

    }

    /**
     * Posts type "Step5" with the tutor ID and expects a TutorProfile whose selected area IDs are
     * matched against the loaded rows under code 299.
     */
    public void requestSelectedAreas(){
        try{
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.TutorBoard.typeKey, "Step5");
            params.put(ApiConstants.Endpoints.TutorBoard.tutorIdKey, sessionManager.getUserId());
            Log.e("getcityParams", params.toString());

            if(NetworkUtils.isConnected(this)){
                GsonRequest<TutorProfile> myReq = new GsonRequest<TutorProfile>(
                        Method.POST, ApiConstants.Endpoints.TutorBoard.url,
                        this, this, ApiConstants.Endpoints.RequestCodes.requestCode299,
                        TutorProfile.class);

                myReq.setShouldCache(false);
                myReq.setParams(params);
                myReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                UiHelper.showLoading(this);

                VolleySingleton.getInstance(this).addToRequestQueue(myReq);

            }else{
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        }catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }catch (OutOfMemoryError ex){
            ErrorLogger.logError((toString()), ex);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the save button registers this listener, so other IDs do nothing.
        if(id == R.id.save){
            saveSelectedAreas();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_edit_step_area);
            sessionManager = new AppPreferences(this);

            // [START screen_view_hit]
            Tracker t = AnalyticsA.getTracker();

            // Set screen name.
            t.setScreenName("ProfileEditAreaActivity");

            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());

            // [END screen_view_hit]
            AppUtils.showAlert(getResources().getString(R.string.profile_area), this);

            // Must be assigned before requestAreas, since the 115 handler sets its adapter.
            areaList = (ListView)findViewById(R.id.listAreas);

            ImageView btnSave1 = (ImageView)findViewById(R.id.save);
            btnSave1.setOnClickListener(this);
            btnSave1.setBackgroundDrawable(getResources().getDrawable(R.mipmap.save_button));

            // Starts the chain of area list, then current selection.
            requestAreas();

        }catch (Resources.NotFoundException ex){
            ErrorLogger.logError((toString()), ex);
        }catch (OutOfMemoryError ex){
            ErrorLogger.logError((toString()), ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if(item.getItemId() == android.R.id.home){
            // Up behaves like back, leaving without saving any changed checks.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
