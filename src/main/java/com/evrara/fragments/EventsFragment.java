/*
 * Lists the signed-in user's events in a RecyclerView, fetched by a Volley GsonRequest every time
 * the fragment resumes or the user pulls to refresh. The fragment is both the success and the
 * error listener for its own request, which it tags with id 557. onResponse either binds a new
 * EventAdapter or switches to the empty state; onErrorResponse turns the Volley error type into a
 * message in a retry dialog. A tapped row reaches onItemClick, which packs that event and its
 * attendees into an Intent for the detail screen. The host must implement TitleListener, and
 * lifecycle and usage events go to analytics.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import com.evrara.activities.EventDetailActivity;
import com.evrara.activities.MainActivity;
import com.evrara.adapters.EventAdapter;
import com.evrara.model.EventList;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.ViewClickListener;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class EventsFragment extends Fragment implements Response.ErrorListener, Response.Listener, ViewClickListener {

    private TitleListener listener;
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout unavailableLayout;
    private String mParam1;
    private String mParam2;
    /**
     * Set to the activity in onViewCreated; used for the layout manager and divider built on each
     * load.
     */
    private Context context;
    private AppPreferences session;
    /**
     * Last successful result; onItemClick indexes into it, so a tapped position matches the list
     * the current adapter was built from.
     */
    private EventList response;
    /**
     * Kept so the next load can remove it before adding a fresh one.
     */
    private DividerItemDecoration dividerDecoration;
    MoEHelper moEHelper;

    public interface TitleListener {
        void selectScreen(String data);
    }

    /**
     * Retry only re-issues the events request; a dialog for any other request id just closes.
     * Callers pass getContext() after checking the fragment is still added.
     */
    private void showErrorDialog(String msg, final Context mContext, final int requestid) {
        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setMessage(msg).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry, (dialog, which) -> {
            // 557 is the request id of the events list call
            if (requestid == 557)
                loadEvents();
            dialog.dismiss();
        }).show();
    }

    /**
     * Shown when the server returns no list or an empty one. It hides the whole refresh container,
     * so the user cannot pull to refresh again until a later load returns events.
     */
    private void showEmptyState() {
        assert swipeRefresh != null;
        swipeRefresh.setVisibility(View.GONE);
        unavailableLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Target of the pull-to-refresh gesture; it runs the same load as onResume.
     */
    private void refresh() {
        loadEvents();
    }

    /**
     * Posts the form fields option, task and user_id. Any exception, including the one
     * requireNonNull throws when there is no activity, is only printed.
     */
    public void loadEvents() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("option", "Event");
            params.put("task", "GetEventsList");
            params.put("user_id", session.getUserId());

            Log.e("callMentorListWS", params.toString());
            if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                // Passing this twice routes both success and failure back to this fragment, tagged
                // with 557.
                GsonRequest jsonReq = new GsonRequest<>(Request.Method.POST, "https://www.learning-portal.example/TWS03052019/index.php", this, this, 557, EventList.class);
                // Caching is off so each load asks the server again.
                jsonReq.setShouldCache(false);
                jsonReq.setParams(params);
                // 30 s timeout and one retry; with multiplier 1.0 Volley raises the retry's
                // timeout by 30000 × 1.0 to 60 s, so an unreachable server takes about 90 s to
                // reach onErrorResponse.
                jsonReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
                // The loading indicator opened here is closed in onResponse or onErrorResponse.
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonReq);
            } else {
                // Offline: no request is sent, so the pull spinner is stopped here and an alert
                // replaces the loading indicator.
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
               UiHelper.showAlert(getResources().getString(R.string.webservice_error),getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            ArrayList<EventList.Event> eventDe;
            // The single event is wrapped in an ArrayList because putParcelableArrayListExtra
            // accepts only that type; its attendees go in a second extra. A tap before any
            // successful load, or a position past the list, throws and is only printed.
            eventDe = new ArrayList<>(Collections.singleton(response.getEvents().get(position)));
            ArrayList<EventList.Event.EventAttendee> eventDetailList = eventDe.get(0).getAttendees();
            Intent installappIntent = new Intent(getActivity(), EventDetailActivity.class);
            installappIntent.putParcelableArrayListExtra("event_details", eventDe);
            installappIntent.putParcelableArrayListExtra("event_attendees", eventDetailList);
            startActivity(installappIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestid) {
        assert swipeRefresh != null;
        swipeRefresh.setRefreshing(false);
        if (getActivity() != null && isAdded()) {
            UiHelper.dismissLoading();
            // NoConnectionError is a subclass of NetworkError in Volley, so it has to be tested
            // before NetworkError or it would get the general network message.
            showErrorDialog(error instanceof TimeoutError ? getResources().getString(R.string.timeout_error) :
                    error instanceof NoConnectionError ? getResources().getString(R.string.no_connection) :
                            error instanceof AuthFailureError ? getResources().getString(R.string.auth_failure) :
                                    error instanceof ServerError ? getResources().getString(R.string.server_eror) :
                                            error instanceof NetworkError ? getResources().getString(R.string.netowork_error) :
                                                    getResources().getString(R.string.webservice_error), getContext(), requestid);
        }
    }

    @Override
    public void onResponse(Object result, int requestId) {
        try {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            if (requestId == 557) {
                if (result != null) {
                    response = (EventList) result;
                    if (!response.getEvents().isEmpty()) {
                        // Both containers are set again because an earlier empty result may have
                        // hidden the list.
                        swipeRefresh.setVisibility(View.VISIBLE);
                        unavailableLayout.setVisibility(View.GONE);
                        ArrayList<EventList.Event> eventList = new ArrayList<>(response.getEvents());
                        // A new adapter and layout manager are built on each load from a copy of
                        // the response's list.
                        EventAdapter mAdapter = new EventAdapter(getActivity(), eventList);
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        // The previous divider is removed before a new one is added on each
                        // successful load, so only one decoration stays attached.
                        if (dividerDecoration != null)
                            recyclerView.removeItemDecoration(dividerDecoration);
                        dividerDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
                        recyclerView.addItemDecoration(dividerDecoration);
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        // Taps on rows reach onItemClick through this listener.
                        mAdapter.setOnItemClickListener(this);
                    } else {
                        showEmptyState();
                    }
                } else {
                    showEmptyState();
                }
            }
            UiHelper.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            if (getActivity() != null && isAdded()) {
                showErrorDialog(getResources().getString(R.string.webservice_error), getContext(), requestId);
            }
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(getActivity().toString(), error);
        }

    }

    @Override
    public void onMapResponse(Map map, int requestId) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement TitleListener, so onDetach can call listener
        // without a null check.
        if (context instanceof TitleListener) {
            listener = (TitleListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        session = new AppPreferences(getActivity());
        moEHelper = new MoEHelper(Objects.requireNonNull(getActivity()));
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
        // The event is named by a string resource; Locale.US keeps the AM/PM marker in English
        // whatever the device language, e.g. 09:15 gives "09 AM".
        Answers.getInstance().logCustom(new CustomEvent(getActivity().getResources().getString(R.string.event))
                .putCustomAttribute("UserID", session.getUserId())
                .putCustomAttribute("Time", String.valueOf(new SimpleDateFormat("hh a", Locale.US).format(Calendar.getInstance().getTime()))));
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items the host added, so this screen shows no options menu.
        menu.clear();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_event, container, false);
        if (listener != null) {
            listener.selectScreen(getActivity().getResources().getString(R.string.event));
        }
        return rootView;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view hierarchy while the fragment object may stay alive.
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hands the title back to the dashboard when this screen leaves its host.
        listener.selectScreen("Dashboard");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, including the return from the detail screen, so the list follows
        // the server.
        loadEvents();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // getResources throws when the fragment is not attached, hence the catch around the
            // analytics call.
            moEHelper.onFragmentStart(getActivity(), (getResources().getString(R.string.event)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            moEHelper.onFragmentStop(getActivity(), (getResources().getString(R.string.event)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are found here, before onResume starts the first load; any failure is only printed
        // and leaves the fields null.
        try {
            super.onViewCreated(view, savedInstanceState);
            context = getActivity();
            recyclerView = view.findViewById(R.id.event_recycler);
            unavailableLayout = view.findViewById(R.id.unavailable);
            swipeRefresh = view.findViewById(R.id.swiperefresh);
            // Each pull calls refresh, which calls loadEvents; onResponse or onErrorResponse later
            // stops the spinner.
            swipeRefresh.setOnRefreshListener(this::refresh);
            ((MainActivity) Objects.requireNonNull(getActivity())).showFab();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
