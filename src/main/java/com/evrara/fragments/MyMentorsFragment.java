/*
 * Fetches the signed-in tutor's mentors with a POST request and shows them as cards in a vertical
 * RecyclerView. onViewCreated finds the views and calls loadMentors, and swiping the refresh
 * layout calls it again. The request carries code 557, which both callbacks check. Success fills
 * the list; a null response, a status other than "true" or empty data shows the empty-state
 * layout; a failure opens a dialog whose retry button reloads. Besides the list, the fragment
 * reports screen start and stop to a push helper, logs an analytics event on creation and tells
 * the host activity its title through OnMentorTitleListener.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evrara.R;
import com.evrara.activities.MainActivity;
import com.evrara.adapters.MentorListAdapter;
import com.evrara.model.TutorListResponse;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MyMentorsFragment extends Fragment implements Response.ErrorListener, Response.Listener {
    /**
     * Created in onCreate; onStart and onStop report this screen's start and stop to it.
     */
    MoEHelper pushHelper;
    private String firstArgument;
    private String secondArgument;
    private View rootView;
    private OnMentorTitleListener listener;
    private RecyclerView mentorList;
    /**
     * The host activity, stored in onViewCreated; the layout manager and the divider are built
     * from it.
     */
    private Context context;
    private LinearLayout unavailableView;
    private AppPreferences sessionManager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Kept so the next load can remove it before adding a fresh one; without that step each
     * refresh would stack another divider.
     */
    private RecyclerView.ItemDecoration mentorDivider;

    public MyMentorsFragment() {
        // Required empty public constructor
    }

    /**
     * On retry, only code 557 triggers a reload; for any other code the dialog is just closed.
     */
    private void showErrorDialog(String message, Context context, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog
                .THEME_HOLO_LIGHT);
        builder.setMessage(message).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable
                (true).setNeutralButton(R.string.retry, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (requestCode) {
                    case 557:
                        loadMentors();
                        break;
                }
                dialog.dismiss();
            }
        }).show();

    }

    /**
     * Hides the whole refresh layout, taking the swipe gesture away along with the list, and shows
     * the unavailable view in its place.
     */
    private void showEmptyState() {
        assert refreshLayout != null;
        refreshLayout.setVisibility(View.GONE);
        unavailableView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends type and tutor_id as POST params under code 557. Without a network it stops the
     * spinner, if refreshLayout is already set, and shows the generic web-service error text. Any
     * exception is printed.
     */
    public void loadMentors() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("type", "My_mentors");
            params.put("tutor_id", sessionManager.getUserId());
            Log.e("callMentorListWS", params.toString());
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                GsonRequest<TutorListResponse> request = new GsonRequest<>(Request.Method.POST,
                        "https://www.tutors.example/TWS03052019/GetInfo.php", this, this, 557, TutorListResponse
                        .class);

                // Caching is off, so each refresh reaches the server.
                request.setShouldCache(false);
                request.setParams(params);
                // Uses a 30 s initial timeout and one retry with multiplier 1.0, so the second
                // attempt waits 60 s before onErrorResponse runs.
                request.setRetryPolicy(new DefaultRetryPolicy(30000,
                        1, 1.0F));
                UiHelper.showLoading((getActivity()));
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
            } else {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                UiHelper.showAlert(getResources().getString(R.string
                        .webservice_error), (getActivity()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The spinner is stopped before the attachment check. Only then are the message and dialog
     * built, since they need an attached activity for getResources and the dialog context.
     */
    @Override
    public void onErrorResponse(final VolleyError error, final int requestCode) {
        assert refreshLayout != null;
        refreshLayout.setRefreshing(false);
        if (getActivity() != null && isAdded()) {
            String errorMessage;
            // In Volley, NoConnectionError is a subclass of NetworkError, so it has to be tested
            // before the NetworkError branch to get its own message.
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
            showErrorDialog(errorMessage, getContext(), requestCode);
        }
    }

    /**
     * Stops the spinner for any response, then handles code 557. A null response, a status other
     * than the string "true" or an empty data list all lead to showEmptyState, and the loading
     * indicator is closed after the switch.
     */
    @Override
    public void onResponse(final Object response, int requestCode) {
        try {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            switch (requestCode) {
                case 557:
                    if (response != null) {
                        TutorListResponse respObj = (TutorListResponse) response;
                        // The status is compared as text, so it must be exactly "true", case
                        // included.
                        if (respObj.getStatus().equals("true")) {
                            if (!respObj.getData().isEmpty()) {
                                // The data is copied into a fresh list and handed to a new adapter
                                // on every load.
                                ArrayList<TutorListResponse.TutorCard> mentorArrayList = new ArrayList<>();
                                mentorArrayList.addAll(respObj.getData());
                                MentorListAdapter mentorAdapter = new MentorListAdapter(getActivity(),
                                        mentorArrayList);
                                // The layout manager is set again on each load, and the previous
                                // divider is removed before a new one is added.
                                mentorList.setLayoutManager(new LinearLayoutManager(context));
                                mentorList.setItemAnimator(new DefaultItemAnimator());
                                if (mentorDivider != null) {
                                    mentorList.removeItemDecoration(mentorDivider);
                                }
                                mentorDivider = new DividerItemDecoration(context, LinearLayoutManager
                                        .VERTICAL);
                                mentorList.addItemDecoration(mentorDivider);
                                mentorList.setAdapter(mentorAdapter);
                                mentorAdapter.notifyDataSetChanged();
                            } else {
                                showEmptyState();
                            }
                        } else {
                            showEmptyState();
                        }
                    } else {

                        showEmptyState();
                    }
                    break;
            }
            UiHelper.dismissLoading();
        } catch (OutOfMemoryError ex) {
            ErrorLogger.logError((getActivity().toString()), ex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMapResponse(final Map response, int requestCode) {

    }

    /**
     * Throws unless the host implements OnMentorTitleListener, which keeps listener non-null for
     * onCreateView and onDetach.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof OnMentorTitleListener) {
            listener = (OnMentorTitleListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement " +
                    "OnFragmentInteractionListener");
        }
    }

    /**
     * Creates the preferences helper that loadMentors reads and the push helper, and opts the
     * shared push helper instance out of IMEI collection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        sessionManager = new AppPreferences(getActivity());
        pushHelper = new MoEHelper(getActivity());
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);

        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }

        // Logs an analytics event named by the screen title, carrying the user id and the hour in
        // 12-hour form. At 14:30, "hh a" gives "02 PM", and Locale.US keeps the AM/PM marker in
        // English.
        Answers.getInstance().logCustom(new CustomEvent(getActivity()
                .getResources().getString(R.string.my_mentor)).putCustomAttribute("UserID", sessionManager
                .getUserId())
                .putCustomAttribute("Time", String.valueOf(new SimpleDateFormat("hh a", Locale
                        .US).format(Calendar.getInstance().getTime()))));

    }

    /**
     * Clearing removes every item from the options menu while this screen is shown.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_mentor, container, false);
        if (listener != null) {
            listener.selectScreen(getActivity().getResources().getString(R.string.my_mentor));
        }
        return rootView;
    }

    /**
     * Drops the reference to the inflated layout once the view is destroyed, while the fragment
     * instance itself may live on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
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

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reports the screen name to the push helper. Exceptions, such as those from getResources
     * without an activity, are printed and ignored.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            pushHelper.onFragmentStart(getActivity(), (getResources().getString(R.string
                    .my_mentor)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors onStart, telling the push helper the same screen has stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            pushHelper.onFragmentStop(getActivity(), (getResources().getString(R.string
                    .my_mentor)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * loadMentors is called before refreshLayout is looked up, so on a first call without network
     * its null check skips the spinner. Volley posts its callbacks to the main thread, so they run
     * after this method has set refreshLayout. The MainActivity cast throws for another host, and
     * the catch only prints the exception.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            context = getActivity();
            mentorList = (RecyclerView) view.findViewById(R.id.mentor_recycler);
            unavailableView = (LinearLayout) view.findViewById(R.id.unavailable);
            loadMentors();
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadMentors();
                }
            });

            ((MainActivity) getActivity()).showFab();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface OnMentorTitleListener {
        void selectScreen(final String screenName);
    }
}
