/*
 * Wires the card's views in onCreate and reloads the profile in every onResume, so the card is
 * fetched on first display and again each time the user comes back. The reply fills the name and
 * email from the profile, the tutor id from the stored user id, and the photo through Picasso when
 * a URL is present. The update button sets the edit-basic flag in the preferences and opens the
 * basic details step.
 */
package com.evrara.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.model.ProfileResponse2;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * The tutor's digital photo ID: profile photo, name, tutor id and email from the profile. The
 * photo is changed in the basic details step, opened in edit mode; the card reloads on return.
 */
public class PhotoIdActivity extends AppCompatActivity implements View.OnClickListener, Response.Listener, Response.ErrorListener {

    private ImageView photoView;
    private TextView nameView, tutorIdView, emailView;
    /**
     * Holds the stored user id, which is both the request parameter and the id printed on the
     * card.
     */
    private AppPreferences sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_id);
        AppUtils.setupToolbarWithBack("Digital ID", this);
        sessionManager = new AppPreferences(this);
        photoView = (ImageView) findViewById(R.id.img_photo);
        nameView = (TextView) findViewById(R.id.txt_name);
        tutorIdView = (TextView) findViewById(R.id.txt_tutor_id);
        emailView = (TextView) findViewById(R.id.txt_email);
        findViewById(R.id.btn_update_photo).setOnClickListener(this);
    }

    /**
     * Loading here, not in onCreate, is what refreshes the card after the photo is changed in the
     * basic details step.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadProfile();
    }

    private void loadProfile() {
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.Endpoints.TutorBoard.typeKey, "Profile");
        params.put(ApiConstants.Endpoints.TutorBoard.tutorIdKey, sessionManager.getUserId());
        if (NetworkUtils.isNetworkAvailable(this)) {
            GsonRequest<ProfileResponse2> request = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.TutorBoard.url, this, this,
                    ApiConstants.Endpoints.RequestCodes.requestCode313, ProfileResponse2.class);
            request.setShouldCache(false);
            request.setParams(params);
            // 30-second timeout, up to three retries.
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
        try {
            // The code 313 is shared with other screens, but this request reports only to this
            // activity, which passed itself as the listener.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode313 && response != null) {
                ProfileResponse2 profile = (ProfileResponse2) response;
                nameView.setText(profile.getName());
                // Taken from the preferences rather than from the reply, so it shows the same id
                // the request was made with.
                tutorIdView.setText("Tutor ID: " + sessionManager.getUserId());
                emailView.setText(profile.getEmail());
                // A null or empty URL skips Picasso, so the image view keeps what it showed
                // before, such as the previous photo or the layout's image.
                if (profile.getProfilePic() != null && !profile.getProfilePic().isEmpty()) {
                    Picasso.with(this).load(profile.getProfilePic()).into(photoView);
                }
            }
        } catch (Exception e) {
            // Data errors are logged only; the card keeps its earlier values.
            ErrorLogger.logError(toString(), e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        UiHelper.dismissLoading();
        UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
    }

    @Override
    public void onClick(View view) {
        // Written before the next screen is opened, so the flag is already stored when that screen
        // starts.
        sessionManager.setEditBasic(true);
        AppUtils.openActivity(this, StepBasicDetailsActivity.class);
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
