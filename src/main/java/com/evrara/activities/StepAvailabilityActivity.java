/*
 * Uses one generic sendRequest for both calls: loading the saved slots (code 295, in edit mode
 * only) and saving the ticked slots (code 293). The check boxes are the children of slot_list, and
 * each box's label text is both the value that gets sent and the value that saved slots are
 * matched against. onResponse tells the two replies apart by code. After a save, the edit flag in
 * the preferences decides between closing the screen and moving on.
 */
package com.evrara.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.android.volley.json.JsonModel;
import com.evrara.R;
import com.evrara.model.MessageResponse2;
import com.evrara.model.TutorProfile;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Profile-setup step 6: the tutor ticks the time slots they can teach in. The slots are posted as
 * Step6, one comma-separated text; setup then goes on to the expected fees step, while editing
 * (isEditAvailability) loads the saved slots first and closes after saving.
 */
public class StepAvailabilityActivity extends AppCompatActivity implements View.OnClickListener, Response.Listener, Response.ErrorListener {

    /**
     * Every child must be a CheckBox, because the casts in getCheckedSlots and onResponse depend
     * on it.
     */
    private LinearLayout slotList;
    private AppPreferences session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_availability);
        AppUtils.setupToolbarWithBack("Availability", this);
        session = new AppPreferences(this);
        slotList = (LinearLayout) findViewById(R.id.slot_list);
        Button continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);
        // In setup mode nothing is loaded, so the boxes start as the layout sets them.
        if (session.isEditAvailability()) {
            continueButton.setText("Save");
            loadSlots();
        }
    }

    private void loadSlots() {
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.Endpoints.TutorBoard.typeKey, "Step6");
        params.put(ApiConstants.Endpoints.TutorBoard.tutorIdKey, session.getUserId());
        sendRequest(ApiConstants.Endpoints.TutorBoard.url, params, ApiConstants.Endpoints.RequestCodes.requestCode295, TutorProfile.class);
    }

    /**
     * Walks the children in layout order, so the result keeps that order; for example, ticking the
     * "Morning" and "Evening" boxes, in that layout order, gives ["Morning", "Evening"].
     */
    private List<String> getCheckedSlots() {
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < slotList.getChildCount(); i++) {
            CheckBox slot = (CheckBox) slotList.getChildAt(i);
            if (slot.isChecked()) {
                slots.add(slot.getText().toString());
            }
        }
        return slots;
    }

    @Override
    public void onClick(View view) {
        List<String> slots = getCheckedSlots();
        // An empty selection is stopped here, so the server never gets an empty Step6 text.
        if (slots.isEmpty()) {
            AppUtils.showToast(this, "Please select at least one time slot");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.Endpoints.AvailabilityUpdate.typeKey, "Step6");
        // The example list above is sent as the single text "Morning,Evening".
        params.put(ApiConstants.Endpoints.AvailabilityUpdate.availabilityKey, TextUtils.join(",", slots));
        params.put(ApiConstants.Endpoints.AvailabilityUpdate.tutorIdKey, session.getUserId());
        sendRequest(ApiConstants.Endpoints.AvailabilityUpdate.url, params, ApiConstants.Endpoints.RequestCodes.requestCode293, MessageResponse2.class);
    }

    /**
     * T must extend JsonModel, as TutorProfile and MessageResponse2 both do for the two calls
     * here; both calls get a 30-second timeout and up to three retries.
     */
    private <T extends JsonModel> void sendRequest(String url, Map<String, String> params, int requestCode, Class<T> model) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            GsonRequest<T> request = new GsonRequest<>(Request.Method.POST, url, this, this, requestCode, model);
            request.setShouldCache(false);
            request.setParams(params);
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            UiHelper.showLoading(this);
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        UiHelper.dismissLoading();
        // A null reply only closes the loading view, and neither request code is handled.
        if (response == null) {
            return;
        }
        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode295) {
                List<String> saved = new ArrayList<>();
                ArrayList<TutorProfile.Availability> availability = ((TutorProfile) response).getAvailability();
                // The null check sits in the loop condition, so a missing list gives no saved
                // slots and every box is unticked below.
                for (int i = 0; availability != null && i < availability.size(); i++) {
                    saved.add(availability.get(i).getSlot());
                }
                for (int i = 0; i < slotList.getChildCount(); i++) {
                    CheckBox slot = (CheckBox) slotList.getChildAt(i);
                    // Matching uses the exact, case-sensitive label text; a saved slot spelled
                    // differently ticks nothing, and boxes missing from the saved list are
                    // unticked.
                    slot.setChecked(saved.contains(slot.getText().toString()));
                }
            } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode293) {
                MessageResponse2 messageResponse = (MessageResponse2) response;
                // The status is a string compared with "true" ignoring case; a null status throws
                // here and is only logged below.
                if (messageResponse.getStatus().equalsIgnoreCase("true")) {
                    AppUtils.showToast(this, getResources().getString(R.string.data_saved));
                    // The flag is read again at reply time from the preferences, so a save from
                    // the setup flow moves on and a save from editing closes.
                    if (session.isEditAvailability()) {
                        finish();
                    } else {
                        // There is no finish here, so this step stays on the back stack behind the
                        // fees step.
                        AppUtils.openActivity(this, StepExpectedFeesActivity.class);
                    }
                } else {
                    // The server's message is shown, and the screen stays open with the boxes
                    // still ticked for another try.
                    AppUtils.showToast(this, messageResponse.getMsg());
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        UiHelper.dismissLoading();
        UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
