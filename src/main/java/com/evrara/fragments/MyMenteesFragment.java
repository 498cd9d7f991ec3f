/*
 * Fetches the signed-in tutor's mentee groups with a POST request and shows them in an expandable
 * list. Once the view exists, onViewCreated finds the list, the empty-state layout and the refresh
 * layout, then calls loadMentees; a swipe calls it again. Volley hands the result to onResponse or
 * onErrorResponse, and both stop the refresh spinner and close the loading indicator. A failure
 * opens a dialog whose retry button calls loadMentees once more. menteeGroups holds the last
 * loaded groups, and onMenteeClick reads it to build the report screen's intent; the host activity
 * must implement OnMenteeTitleListener, which receives the screen title.
 */
package com.evrara.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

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
import com.evrara.activities.MainActivity;
import com.evrara.activities.MenteeReportActivity;
import com.evrara.adapters.MenteeListAdapter;
import com.evrara.model.MenteesResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the signed-in tutor's mentees, grouped, in an expandable list, and opens a report screen
 * when a mentee is tapped. Volley callbacks arrive through onResponse and onErrorResponse, with request code
 * requestCode143 marking the mentee list.
 */
public class MyMenteesFragment extends Fragment implements Response.ErrorListener, Response.Listener {
    /**
     * Created in onCreate; loadMentees reads the user id from it, so loading must not start before
     * onCreate has run.
     */
    AppPreferences sessionManager;
    /**
     * Replaced with a new list on each non-null mentee response, then indexed by group and child
     * position in onMenteeClick.
     */
    ArrayList<MenteesResponse.MenteeGroup> menteeGroups;
    MenteeListAdapter menteeAdapter;
    SwipeRefreshLayout refreshLayout;
    private String firstArgument;
    private String secondArgument;
    private View rootView;
    private ExpandableListView chapterList;
    private LinearLayout unavailableView;
    /**
     * Set in onAttach, which throws unless the host implements the interface, so onDetach can call
     * it without a null check.
     */
    private OnMenteeTitleListener listener;

    public MyMenteesFragment() {
        // Required empty public constructor
    }

    /**
     * Only the mentee-list request code triggers a reload; for any other code the dialog is just
     * closed. In both cases the dismissal comes after the new request has been queued.
     */
    private void onRetryClick(int requestCode, DialogInterface dialog, int which) {
        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode143) {
            loadMentees();
        }
        dialog.dismiss();
    }

    /**
     * Wired as the refresh listener on the refresh layout, so it runs on the swipe gesture.
     */
    private void onRefreshClick(View v) {
        loadMentees();
    }

    /**
     * Builds a cancelable dialog with a single neutral retry button; the lambda captures the
     * failed request's code and passes it on to onRetryClick.
     */
    private void showErrorDialog(String message, Activity context, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog
                .THEME_HOLO_LIGHT);
        builder.setMessage(message).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable
                (true).setNeutralButton(R.string.retry, (dialog, which) -> {
            onRetryClick(requestCode, dialog, which);
        }).show();
    }

    /**
     * Both lists come from the same group, and the mentee at childposition supplies the reports
     * and five string extras. A tap on the second mentee of the first group reads
     * menteeGroups.get(0).getMentees().get(1). Returning false leaves the click unconsumed, so the
     * list's default handling still runs.
     */
    private boolean onMenteeClick(ExpandableListView parent, View v, int groupposition, int
            childposition, long id) {
        ArrayList<MenteesResponse.MenteeGroup.Mentee.ReportField> reports = menteeGroups.get
                (groupposition).getMentees().get(childposition).getReports();
        ArrayList<MenteesResponse.MenteeGroup.Mentee> mentees = menteeGroups.get(groupposition).getMentees();
        Intent menteeReportIntent = new Intent(getActivity(),
                MenteeReportActivity.class);
        // Putting the list in as a parcelable extra requires ReportField to implement Parcelable.
        menteeReportIntent.putParcelableArrayListExtra("Report_list", reports);
        menteeReportIntent.putExtra("mentee_name", mentees.get(childposition).getTutorName());
        menteeReportIntent.putExtra("mentee_area", mentees.get(childposition).getAreaName());
        menteeReportIntent.putExtra("mentee_dof", mentees.get(childposition).getDate());
        menteeReportIntent.putExtra("mentee_image", mentees.get(childposition).getPhoto());
        menteeReportIntent.putExtra("mobile_no", mentees.get(childposition).getTutorMobile());
        startActivity(menteeReportIntent);
        return false;
    }

    /**
     * Sends type and tutor_id as POST form params and tags the request with requestCode143, so the
     * callbacks can recognise it. Without a network connection it shows an alert instead and sends
     * nothing.
     */
    public void loadMentees() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "My_mentees");
        params.put("tutor_id", sessionManager.getUserId());
        Log.e("params ", params.toString());
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            GsonRequest<MenteesResponse> request = new GsonRequest<>(Request.Method.POST,
                    "https://www.tutors.example/TWS03052019/GetInfo.php", this, this, ApiConstants.Endpoints
                    .RequestCodes.requestCode143, MenteesResponse.class);

            // Caching is off, so every pull-to-refresh reaches the server.
            request.setShouldCache(false);
            request.setParams(params);
            // Uses a 30 s initial timeout, up to 3 retries and a backoff multiplier of 1.0. Volley
            // adds timeout × multiplier after each failure, so the attempts wait 30, 60, 120 and
            // 240 s before the error callback fires.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));
            // The indicator opened here is closed by whichever callback answers.
            UiHelper.showLoading(getActivity());
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available),
                    getActivity());
        }
    }

    /**
     * Stops the swipe spinner first, even for a detached fragment. It then returns early when the
     * fragment is not added, because getResources and the dialog both need an attached activity.
     */
    @Override
    public void onErrorResponse(final VolleyError error, final int requestCode) {
        assert refreshLayout != null;
        refreshLayout.setRefreshing(false);
        if (!isAdded()) {
            return;
        }
        String errorMessage;
        // The order of these checks matters. In Volley, NoConnectionError extends NetworkError, so
        // it must be tested first or a lost connection would get the generic network message.
        if (error instanceof TimeoutError) {
            UiHelper.dismissLoading();
            errorMessage = getResources().getString(R.string.timeout_error);
        } else if (error instanceof NoConnectionError) {
            UiHelper.dismissLoading();
            errorMessage = getResources().getString(R.string.no_connection);
        } else if (error instanceof AuthFailureError) {
            UiHelper.dismissLoading();
            errorMessage = getResources().getString(R.string.auth_failure);
        } else if (error instanceof ServerError) {
            UiHelper.dismissLoading();
            errorMessage = getResources().getString(R.string.server_eror);
        } else if (error instanceof NetworkError) {
            UiHelper.dismissLoading();
            errorMessage = getResources().getString(R.string.netowork_error);
        } else {
            UiHelper.dismissLoading();
            errorMessage = getResources().getString(R.string.webservice_error);
        }
        // Needs an attached activity for both getResources() and the dialog context, which the
        // isAdded() check above ensures.
        showErrorDialog(errorMessage, getActivity(), requestCode);

    }

    /**
     * Success callback. A null response skips all view updates but still closes the loading
     * indicator. Any exception, including a failed cast, is printed and the indicator is closed.
     */
    @Override
    public void onResponse(final Object response, int requestCode) {
        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode143) {
                if (response != null) {

                    refreshLayout.setRefreshing(false);
                    // The cast holds because loadMentees builds the request for
                    // MenteesResponse.class.
                    MenteesResponse respObj = (MenteesResponse) response;
                    menteeGroups = new ArrayList<>();
                    // When the data list is empty, the whole refresh layout is hidden and the
                    // unavailable view is shown; the adapter is left as it was.
                    if (!respObj.getData().isEmpty()) {
                        menteeGroups.addAll(respObj.getData());
                        // A new adapter is created for each response rather than updating the
                        // previous one.
                        menteeAdapter = new MenteeListAdapter(getActivity(),
                                menteeGroups);
                        chapterList.setAdapter(menteeAdapter);
                        // Only groups with at least one mentee are expanded. For groups holding 2,
                        // 0 and 1 mentees, groups 0 and 2 open.
                        for (int i = 0; i < respObj.getData().size(); i++) {
                            if (!respObj.getData().get(i).getMentees().isEmpty()) {
                                chapterList.expandGroup(i);
                            }
                        }

                        // The child click listener is set again on each non-empty response,
                        // replacing the previous one.
                        chapterList.setOnChildClickListener((parent, v,
                                                             groupPosition,
                                                             childPosition,
                                                             id) -> {
                            return onMenteeClick(parent, v, groupPosition, childPosition,
                                    id);
                        });
                    } else {
                        refreshLayout.setVisibility(View.GONE);
                        unavailableView.setVisibility(View.VISIBLE);
                    }
                }
                UiHelper.dismissLoading();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            UiHelper.dismissLoading();
        }
    }

    @Override
    public void onMapResponse(final Map response, int requestCode) {

    }

    /**
     * Throws unless the host implements OnMenteeTitleListener, so this fragment can only be
     * attached to such activities.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof OnMenteeTitleListener) {
            listener = (OnMenteeTitleListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement " +
                    "OnFragmentInteractionListener");
        }
    }

    /**
     * Builds the preferences helper that loadMentees needs and logs a user action named by the
     * screen title. Any exception here is printed, and creation carries on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setHasOptionsMenu(true);
            sessionManager = new AppPreferences(getActivity());
            if (getArguments() != null) {
                firstArgument = getArguments().getString("param1");
                secondArgument = getArguments().getString("param2");
            }

            AppUtils.logUserAction(getResources().getString(R.string.my_mentee), getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clearing the menu removes every options item, the host's included, while this fragment is
     * shown.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    /**
     * Reports this screen's title to the host; onAttach has already set listener by this point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_mentee, container, false);
        if (listener != null) {
            listener.selectScreen(getActivity().getResources().getString(R.string.my_mentee));
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;

    }

    /**
     * Resets the host's title to the dashboard when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener.selectScreen("Dashboard");
    }

    /**
     * The views are looked up before loadMentees, so the callbacks find refreshLayout and
     * chapterList already set. Casting the activity to MainActivity throws for any other host, and
     * the catch only prints the exception.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            chapterList = (ExpandableListView) view.findViewById(R.id.list_chap);
            unavailableView = (LinearLayout) view.findViewById(R.id.unavailable);
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
            loadMentees();
            refreshLayout.setOnRefreshListener(() -> {
                onRefreshClick(refreshLayout);
            });
            ((MainActivity) getActivity()).showFab();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface OnMenteeTitleListener {
        void selectScreen(final String screenName);
    }
}
