/*
 * Shows the concern FAQ as an expandable list of categories loaded from the server, and sends a
 * tapped item either to a details screen or straight to the concern form. onCreate calls
 * initViews, which sets up the session and views and then calls loadFaq. loadFaq queues a request
 * with the user and session ids and passes this activity twice to it; c receives a response object
 * and g an error object. c builds the adapter and click handlers from the response, while g shows
 * a dialog whose retry button can call loadFaq again.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import android.support.v7.app.AppCompatActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.evrara.R;
import com.evrara.adapters.ConcernCategoryAdapter;
import com.evrara.models.FaqListResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.VolleySingleton;
import com.evrara.utils.AppUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.ApiConstants.ApiParams;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConcernCategoryFAQActivity extends AppCompatActivity implements Response.Listener, Response.ErrorListener {


    ConcernCategoryAdapter adapter;
    private ExpandableListView categoryList;
    AppPreferences session;
    private LinearLayout unavailableView;
    SwipeRefreshLayout refreshLayout;


    /**
     * Reloads only when the request code equals RequestCodes.CONCERN_FAQ; the dialog is dismissed
     * in every case, so any other code just closes it.
     */
    private void onRetryClicked(int requestCode, DialogInterface dialogInterface, int id) {
        if (requestCode == RequestCodes.CONCERN_FAQ) {
            loadFaq();
        }

        dialogInterface.dismiss();
    }

    /**
     * Copies the tapped child's sub-category id and its group's id, code and title into the
     * session before either screen opens, then picks the screen by whether that child has FAQ
     * details. categories is the same list the adapter was built from, so the positions the list
     * view reports index it directly.
     */
    private boolean onChildClicked(ArrayList<FaqListResponse.FaqCategory> categories,
            ExpandableListView parent,
            View v, int groupPosition, int childPosition, long id) {

        session.setConcernSubCategoryId(categories.get(groupPosition).getContents().get(childPosition).getSubCategoryId());
        session.setConcernCategoryId(categories.get(groupPosition).getCategoryId());
        session.setConcernCategoryCode(categories.get(groupPosition).getCategoryCode());
        session.setConcernCategoryTitle(categories.get(groupPosition).getTitle());


        // No FAQ details for this item: go straight to raising a concern
        if (categories.get(groupPosition).getContents().get(childPosition).getDetails().isEmpty()) {
            session.setConcernType("3");
            Intent i = new Intent(ConcernCategoryFAQActivity.this, RaiseConcernActivity.class);
            i.putExtra(getString(R.string.question_id), "0");
            i.putExtra(getString(R.string.route_from), getString(R.string.general));
            startActivity(i);
        } else {

            // The details go to ConcernCategoryDetailsActivity as a parcelable list extra,
            // together with the category title.
            ArrayList<FaqListResponse.FaqCategory.FaqContent.FaqDetail> arr_item = categories.get(groupPosition).getContents()
                    .get(childPosition).getDetails();

            Intent mIntent = new Intent(ConcernCategoryFAQActivity.this, ConcernCategoryDetailsActivity.class);
            mIntent.putExtra(getResources().getString(R.string.title),
                    categories.get(groupPosition).getTitle());
            mIntent.putParcelableArrayListExtra(getResources().getString(R.string.concern_faq), arr_item);
            startActivity(mIntent);
        }


        // Returning false tells ExpandableListView the click was not consumed.
        return false;
    }

    private void onRefreshClicked(View view) {
        loadFaq();
    }

    /**
     * The order matters: the session must exist before loadFaq reads the user and session ids, and
     * the list, refresh layout and unavailable view must be found before c or g touch them. Any
     * exception here is printed and the screen stays as inflated.
     */
    private void initViews() {
        try {
            session = new AppPreferences(this);

            AppUtils.setupToolbarWithBack(getString(R.string.reason_for_leave), this);

            categoryList = (ExpandableListView) findViewById(R.id.list_concern_category);
            unavailableView = findViewById(R.id.unavailable);

            refreshLayout = findViewById(R.id.swiperefresh);

            loadFaq();

            // Pulling down the refresh layout reloads the FAQ through onRefreshClicked.
            refreshLayout.setOnRefreshListener(() -> {
                onRefreshClicked(refreshLayout);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Only request code 562 is handled, which is the code loadFaq tags its request with. A null
     * response skips every view update but still dismisses the progress indicator.
     */
    @Override
    public void onResponse(Object response, int requestCode) {

        switch (requestCode) {

        case 562:
            try {
                if (response != null) {
                    refreshLayout.setRefreshing(false);
                    FaqListResponse faqListResponse = (FaqListResponse) response;
                    // An error flag shows the server message in an alert and leaves the list as it
                    // was. A missing success flag or an empty category list hides the refresh
                    // layout and shows the unavailable view instead.
                    if (faqListResponse.isError()) {
                        AppUtils.showInfoAlert(getResources().getString(R.string.oops), faqListResponse.getMessage(),
                                this);

                    } else {
                        if (faqListResponse.isSuccess()) {
                            if (!faqListResponse.getCategories().isEmpty()) {
                                // One copy of the categories backs both the adapter and the
                                // child-click lambda, so a tapped position always refers to the
                                // same entry onChildClicked reads.
                                ArrayList<FaqListResponse.FaqCategory> categories = new ArrayList<>(faqListResponse.getCategories());
                                adapter = new ConcernCategoryAdapter(ConcernCategoryFAQActivity.this, categories);
                                categoryList.setAdapter(adapter);

                                // The first group opens by default, but only if it has contents.
                                if (!faqListResponse.getCategories().get(0).getContents().isEmpty()) {
                                    categoryList.expandGroup(0);
                                }

                                // This is registered only after the adapter is set, because
                                // collapseOtherGroups reads the adapter's group count.
                                categoryList.setOnGroupExpandListener(this::collapseOtherGroups);
                                categoryList
                                        .setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
                                            return onChildClicked(categories, parent, v, groupPosition, childPosition, id);
                                        });

                            } else {

                                refreshLayout.setVisibility(View.GONE);
                                unavailableView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            unavailableView.setVisibility(View.VISIBLE);

                        }

                    }

                }

                UiHelper.dismissProgress();

            } catch (Exception e) {
                e.printStackTrace();
                UiHelper.dismissProgress();
                showErrorDialog(getResources().getString(R.string.webservice_error), this, requestCode);
            }

            break;
        }
    }

    @Override
    public void onMapResponse(Map headers, int requestCode) {

    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Refreshing stops before the error is examined. Every branch dismisses the progress and
        // offers a retry dialog, and only the message differs. The message is chosen from the
        // error's class, with webservice_error as the fallback.
        refreshLayout.setRefreshing(false);
        switch (requestCode) {


        default:
            if (error instanceof com.android.volley.TimeoutError) {
                UiHelper.dismissProgress();
                showErrorDialog(getResources().getString(R.string.timeout_error), this, requestCode);
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissProgress();
                showErrorDialog(getResources().getString(R.string.no_connection), this, requestCode);
            } else if (error instanceof com.android.volley.AuthFailureError) {
                UiHelper.dismissProgress();
                showErrorDialog(getResources().getString(R.string.auth_failure), this,
                        requestCode);
            } else if (error instanceof ServerError) {
                UiHelper.dismissProgress();
                showErrorDialog(getResources().getString(R.string.server_eror), this, requestCode);
            } else if (error instanceof NetworkError) {
                UiHelper.dismissProgress();
                showErrorDialog(getResources().getString(R.string.netowork_error), this,
                        requestCode);
            } else {
                UiHelper.dismissProgress();
                showErrorDialog(getResources().getString(R.string.webservice_error), this,
                        requestCode);

            }
            break;
        }
    }

    /**
     * The retry button hands the request code back to onRetryClicked. The dialog is cancelable, so
     * closing it without pressing retry leaves the screen as it is.
     */
    private void showErrorDialog(String message, Activity activity, final int requestCode) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                activity, 3);

        alertDialogBuilder
                .setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, id) -> {
                    onRetryClicked(requestCode, dialog, id);

                });

        alertDialogBuilder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concern_category_faq);


        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

        case android.R.id.home:
            onBackPressed();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    // Keeps only one group expanded at a time
    public void collapseOtherGroups(int groupPosition) {
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            if (i != groupPosition) {
                categoryList.collapseGroup(i);
            }
        }
    }

    /**
     * Without a network it only shows a message and never shows the progress indicator. Otherwise
     * it shows progress and queues a request tagged 562, the code c switches on. Only resource
     * lookups and out-of-memory errors are caught here; other exceptions reach the caller.
     */
    private void loadFaq() {
        try {
            Map<String, String> paramsCategory = new HashMap<String, String>();


            paramsCategory.put(ApiParams.MODULE, "Concern");
            paramsCategory.put(ApiParams.ACTION, "GetFAQ");
            paramsCategory.put("user_id", session.getUserId());
            paramsCategory.put("session_id", session.getSessionId());
            Log.e("setupParams", paramsCategory.toString());

            if (NetworkUtils.isNetworkAvailable(ConcernCategoryFAQActivity.this)) {
                GsonRequest arrRequestEntries = new GsonRequest<>(
                        Request.Method.POST, ApiConstants.API_URL,
                        this, this,
                        562, FaqListResponse.class);

                arrRequestEntries.setShouldCache(false);
                arrRequestEntries.setParams(paramsCategory);
                arrRequestEntries.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));

                UiHelper.showProgress(this);
                VolleySingleton.getInstance(this).addToRequestQueue(arrRequestEntries);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ErrorLogger.log(this.toString(), ex);
        }
    }
}
