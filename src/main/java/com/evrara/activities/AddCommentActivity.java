/*
 * Reads the concern id once in onCreate, then each Submit tap trims the text and, if any text is
 * left, posts it with the stored user and session ids through the shared Volley queue. The reply
 * comes back to this activity as the listener, tagged with request code 564. A server-side error
 * keeps the screen open with an alert, while success shows the server's message and closes it. A
 * progress dialog is shown before queuing and is dismissed first in both callbacks.
 */
package com.evrara.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.databinding.ActivityAddCommentBinding;
import com.evrara.models.ConcernActionResponse;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a comment to an ongoing concern. The concern id comes in the route_from extra, as
 * NewConcernDetailActivity sends it; after a saved comment the screen closes and the concern
 * screen reloads its comments.
 */
public class AddCommentActivity extends AppCompatActivity implements View.OnClickListener, Response.Listener, Response.ErrorListener {

    private ActivityAddCommentBinding binding;
    private AppPreferences session;
    /**
     * Null when the starting intent has no route_from extra; it is then put into the request as
     * is.
     */
    private String concernId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_add_comment);
        AppUtils.setupToolbarWithBack("Add Comment", this);
        session = new AppPreferences(this);
        concernId = getIntent().getStringExtra(getString(R.string.route_from));
        binding.btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Trimming makes a comment of only spaces count as empty, so it gets a field error and is
        // not sent.
        String comment = binding.edtComment.getText().toString().trim();
        if (comment.isEmpty()) {
            binding.edtComment.setError("Please enter your comment");
        } else {
            sendComment(comment);
        }
    }

    /**
     * The concern id is sent as received, like the concern details request does.
     */
    private void sendComment(String comment) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "Concern");
        params.put("action", "AddComment");
        params.put("concern_id", concernId);
        params.put("comment", comment);
        params.put("user_id", session.getUserId());
        params.put("session_id", session.getSessionId());
        // With no network the request is neither built nor queued, so no progress dialog is left
        // waiting.
        if (NetworkUtils.isNetworkAvailable(this)) {
            GsonRequest<ConcernActionResponse> request = new GsonRequest<>(Request.Method.POST,
                    "https://portal.example/TWS_2021/index.php", this, this, 564, ConcernActionResponse.class);
            request.setShouldCache(false);
            request.setParams(params);
            // A 30-second timeout with zero retries means a slow reply is not re-sent, so one tap
            // posts the comment at most once from this side.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
            UiHelper.showProgress(this);
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        UiHelper.dismissProgress();
        // 564 is the code given to the request above; any other code or a null body is dropped
        // after the dialog is closed.
        if (requestCode == 564 && response != null) {
            ConcernActionResponse actionResponse = (ConcernActionResponse) response;
            // isError is the server's own verdict, and its message is shown in both branches.
            if (actionResponse.isError()) {
                AppUtils.showInfoAlert(getString(R.string.oops), actionResponse.getMessage(), this);
            } else {
                AppUtils.showToast(this, actionResponse.getMessage());
                finish();
            }
        }
    }

    /**
     * Every transport or parse failure gets the same generic alert; the error details are not
     * used, and the typed comment stays in the field for another try.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        UiHelper.dismissProgress();
        UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as the back button; other items get the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
