/*
 * Shows one concern's date, category, text, status and comments, fetched again each time the
 * screen resumes, and lets the user expand the concern text or open AddCommentActivity. onCreate
 * wires the views in initViews and then reads concernId in setConcernTitle. onResume runs after
 * onCreate and calls loadConcernDetails, so the id is already set when the first request is built.
 * Requests carry code 562 for the details and 563 for marking the concern not resolved, and c, g
 * and onRetryClicked all branch on these two codes. CommentAdapter receives the comments together
 * with the current status and the concern id.
 */
package com.evrara.activities;

import static com.evrara.utils.ApiConstants.ApiConstants3.ACTION_PARAM;
import static com.evrara.utils.ApiConstants.ApiConstants3.BASE_URL;
import static com.evrara.utils.ApiConstants.ApiConstants3.TYPE_PARAM;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evrara.R;
import com.evrara.adapters.CommentAdapter;
import com.evrara.codec.IdCodec;
import com.evrara.models.ConcernActionResponse;
import com.evrara.models.ConcernDetailResponse;
import com.evrara.models.ConcernDetailResponse.Comment;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.evrara.utils.AppPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements View.OnClickListener for the two clickable views, and Response.ErrorListener and Response.Listener so the activity
 * can be passed twice to each request it builds.
 */
public class NewConcernDetailActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {

    /**
     * Filled from the details reply in c; showToggleView switches concernView between one line and
     * unlimited lines.
     */
    TextView statusView, dateView, categoryView, concernView,
            showToggleView;

    RecyclerView commentsList;
    private RelativeLayout statusLayout;
    AppPreferences session;

    /**
     * Read from the intent in setConcernTitle; sent unchanged with the details request but passed
     * through AmountFormatter.encodeId for the not-resolved request.
     */
    private String concernId;
    /**
     * Made visible in c only when the status is Ongoing; c hides it for any other status.
     */
    private Button addCommentButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_concern_detail);
        initViews();
        setConcernTitle();
    }

    /**
     * The Retry button hands the request code to onRetryClicked, which decides whether the details
     * or the not-resolved call is repeated.
     */
    private void showErrorDialog(String message, Activity activity, int requestCode) {
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialogInterface, i) -> onRetryClicked(requestCode, dialogInterface, i))
                .show();
    }

    /**
     * Builds the Concern/ConcernDetails request with the raw concern id and the session's user and
     * session ids, tagged 562. Without a network only a message appears. A missing resource is
     * printed and an OutOfMemoryError is logged through ErrorLogger, so neither ends the screen.
     */
    private void loadConcernDetails() {
        try {
            Map<String, String> setupParams = new HashMap<>();
            setupParams.put(TYPE_PARAM, "Concern");
            setupParams.put(ACTION_PARAM, "ConcernDetails");

            setupParams.put("concern_id", concernId);
            setupParams.put("user_id", session.getUserId());
            setupParams.put("session_id", session.getSessionId());

            // Only the keys are logged so the session id stays out of the log
            Log.e("setupParams", setupParams.keySet().toString());

            if (NetworkUtils.isNetworkAvailable(NewConcernDetailActivity.this)) {
                GsonRequest<ConcernDetailResponse> request = new GsonRequest<>(
                        Request.Method.POST,
                        BASE_URL,
                        this, this, 562,
                        ConcernDetailResponse.class);

                request.setShouldCache(false);
                request.setParams(setupParams);

                request.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        3,
                        1.0f
                ));

                // Hidden again at the end of c for every code and in every branch of g.
                UiHelper.showProgress(NewConcernDetailActivity.this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);

        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        } catch (OutOfMemoryError e2) {
            ErrorLogger.logError(NewConcernDetailActivity.this.toString(), e2);
        }
    }

    /**
     * Same shape as loadConcernDetails but with action ConcernNotResolved and code 563; c answers
     * it with a success or error dialog rather than updating views. CommentAdapter calls it from the
     * "Issue not resolved?" row of a resolved concern.
     */
    public void markNotResolved() {
        try {
            Map<String, String> setupParams = new HashMap<>();
            setupParams.put(TYPE_PARAM, "Concern");
            setupParams.put(ACTION_PARAM, "ConcernNotResolved");
            // Unlike the details request, the id goes through AmountFormatter.encodeId here.
            setupParams.put("concern_id", IdCodec.encode(concernId));
            setupParams.put("user_id", session.getUserId());
            setupParams.put("session_id", session.getSessionId());

            // Only the keys are logged so the session id stays out of the log
            Log.e("setupParams", setupParams.keySet().toString());
            if (NetworkUtils.isNetworkAvailable(NewConcernDetailActivity.this)) {
                GsonRequest<ConcernActionResponse> request = new GsonRequest<>(
                        Request.Method.POST,
                        BASE_URL,
                        this, this, 563,
                        ConcernActionResponse.class);

                request.setShouldCache(false);
                request.setParams(setupParams);

                request.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        3,
                        1.0f
                ));

                UiHelper.showProgress(NewConcernDetailActivity.this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);

        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        } catch (OutOfMemoryError e2) {
            ErrorLogger.logError(NewConcernDetailActivity.this.toString(), e2);
        }
    }

    /**
     * Only finds views and registers this activity as the click handler for the show toggle and
     * the add-comment button; onClick tells them apart by view id. The views are filled later by
     * c.
     */
    private void initViews() {
        session = new AppPreferences(this);
        statusLayout = findViewById(R.id.rl_status);
        statusView = findViewById(R.id.txt_status);

        dateView = findViewById(R.id.txt_date);
        categoryView = findViewById(R.id.txt_category);

        commentsList = findViewById(R.id.recycler_comments);

        concernView = findViewById(R.id.txt_concern);
        showToggleView = findViewById(R.id.txt_show);
        addCommentButton = findViewById(R.id.btn_add_comment);

        addCommentButton.setOnClickListener(this);
        showToggleView.setOnClickListener(this);
    }

    /**
     * Code 562 reloads the details, 563 repeats the not-resolved call, and any other code only
     * closes the dialog.
     */
    private void onRetryClicked(int requestCode, DialogInterface dialogInterface, int i) {
        if (requestCode == 562) {
            loadConcernDetails();
        } else if (requestCode == 563) {
            markNotResolved();
        }
        dialogInterface.dismiss();
    }

    /**
     * An empty id gives the title "-"; otherwise the title is the concern_title string, " - ", and
     * the id formatted by IdCodec.decode. This must run before onResume, since
     * loadConcernDetails sends concernId.
     */
    private void setConcernTitle() {
        Intent intent = getIntent();
        concernId = intent.getStringExtra(getString(R.string.concenId));
        String title;
        if (concernId.isEmpty()) {
            title = "-";
        } else {
            title = getString(R.string.concern_title) + " - " + IdCodec.decode(concernId);
        }

        AppUtils.setupToolbarTitle(title, this);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        if (requestCode == 562) {
            if (response != null) {
                ConcernDetailResponse model = (ConcernDetailResponse) response;

                if (!model.isError()) {

                    if (model.hasDetails()) {
                        dateView.setText(model.getDate());
                        categoryView.setText(model.getCategory());
                        concernView.setText(model.getConcern());

                        // Displayed upper-cased but compared ignoring case: Pending gives red,
                        // Ongoing gives orange and shows the add-comment button, Resolved gives
                        // green, and any other status leaves the background unchanged.
                        String currentStatus = model.getStatus();
                        statusView.setText(currentStatus.toUpperCase());
                        addCommentButton.setVisibility(View.GONE);
                        if (currentStatus.equalsIgnoreCase("Pending"))
                            statusLayout.setBackground(getResources().getDrawable(R.drawable.red_filled_rectangle));
                        else if (currentStatus.equalsIgnoreCase("Ongoing")) {
                            addCommentButton.setVisibility(View.VISIBLE);
                            statusLayout.setBackground(getResources().getDrawable(R.drawable.orange_filled_rectangle));
                        } else if (currentStatus.equalsIgnoreCase("Resolved")) {
                            statusLayout.setBackground(getResources().getDrawable(R.drawable.green_filled_rectangle));
                        }

                        // With no comments the list is left with whatever adapter it already had,
                        // for example one set on an earlier resume.
                        if (!model.getComments().isEmpty()) {
                            ArrayList<Comment> comments = new ArrayList<>();
                            comments.addAll(model.getComments());

                            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new CommentAdapter(this, comments, currentStatus, concernId);
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

                            ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
                            commentsList.setLayoutManager(layoutManager);
                            commentsList.setAdapter(adapter);

                            UiHelper.hideProgress();
                            adapter.notifyDataSetChanged();
                        }
                    } else AppUtils.showInfoAlert(getString(R.string.oops), getString(R.string.something_went_wrong), this);
                } else {
                    String title = getResources().getString(R.string.oops);
                    String message = model.getErrorMessage();

                    AppUtils.showInfoAlert(title, message, this);
                }
            }
        } else if (requestCode == 563) {
            // Success shows the server message in a success dialog; an error shows it in an error
            // dialog.
            ConcernActionResponse model = (ConcernActionResponse) response;
            if (!model.isError()) {
                AppUtils.showInfoAlert(getString(R.string.success), model.getMessage(), this);
            } else {
                String title = getResources().getString(R.string.oops);
                String message = model.getMessage();

                AppUtils.showInfoAlert(title, message, this);
            }
        }
        UiHelper.hideProgress();
    }

    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        String errorMsg;
        if (error instanceof TimeoutError) {
            errorMsg = getResources().getString(R.string.timeout_error);
            UiHelper.hideProgress();
        } else if (error instanceof NoConnectionError) {
            errorMsg = getResources().getString(R.string.no_connection);
            UiHelper.hideProgress();
        } else if (error instanceof com.android.volley.AuthFailureError) {
            errorMsg = getResources().getString(R.string.auth_failure);
            UiHelper.hideProgress();
        } else if (error instanceof ServerError) {
            errorMsg = getResources().getString(R.string.server_eror);
            UiHelper.hideProgress();
        } else if (error instanceof NetworkError) {
            errorMsg = getResources().getString(R.string.netowork_error);
            UiHelper.hideProgress();
        } else {
            errorMsg = getResources().getString(R.string.webservice_error);
            UiHelper.hideProgress();
        }

        showErrorDialog(errorMsg, this, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_show:
                if (showToggleView.getText().toString().equalsIgnoreCase(getString(R.string.show_more))) {
                    concernView.setMaxLines(Integer.MAX_VALUE);
                    showToggleView.setText(getString(R.string.show_less));
                } else {
                    concernView.setMaxLines(1);
                    showToggleView.setText(getString(R.string.show_more));
                }
                break;
            case R.id.btn_add_comment:
                // Opens AddCommentActivity with the concern id; coming back triggers onResume,
                // which fetches the details and comments again.
                AppUtils.openActivityWithId(NewConcernDetailActivity.this, AddCommentActivity.class, concernId);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadConcernDetails();
    }
}
