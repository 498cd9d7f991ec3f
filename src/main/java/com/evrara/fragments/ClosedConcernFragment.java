/*
 * Shows the closed concerns for the user id stored in AppPreferences in a pull-to-refresh list,
 * and opens a detail screen for a tapped entry. onViewCreated binds the views and calls
 * loadConcerns. loadConcerns posts the user id with fixed option and task values through the
 * shared Volley queue, tagged with requestCode123. The fragment is both listener and error
 * listener, so the reply comes back to onResponse or onErrorResponse. Each success rebuilds the
 * list, adapter, divider and touch listener, or shows the unavailable view; errors and exceptions
 * while handling a reply end in a retry dialog that calls loadConcerns again.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.evrara.R;
import com.evrara.adapters.RaisedTestAdapter2;
import com.evrara.activities.ConcernDetailActivity;
import com.evrara.model.ClosedConcerns;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.ItemClickListener;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.RecyclerTouchListener;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements both callback interfaces of the request library used here, so one instance receives
 * success and failure for every request it queues; the request code given to GsonRequest tells the
 * callbacks which request answered.
 */
public class ClosedConcernFragment extends Fragment implements Response.ErrorListener,
        Response.Listener
{
    /**
     * Set in onAttach from the host activity and used only in onDetach to pass back the title.
     */
    private ConcernListener listener;
    private RecyclerView recyclerView;
    private LinearLayout unavailableView;
    /**
     * Replaced with a fresh list on every successful response and handed to a new adapter, so no
     * entries carry over between refreshes.
     */
    private ArrayList<ClosedConcerns.ConcernEntry> concerns;
    private RaisedTestAdapter2 adapter;
    private AppPreferences session;
    private MoEHelper pushHelper;
    private Context context;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Null until the first non-empty response; kept so the next load can remove this instance
     * before adding its own.
     */
    private DividerItemDecoration divider;
    /**
     * Like divider, remembered between loads so the next load can remove it before adding a new
     * one.
     */
    private RecyclerTouchListener touchListener;

    /**
     * Contract the host activity must implement; onAttach throws a RuntimeException otherwise.
     */
    public interface ConcernListener
    {
        public void onTitleChanged(String title);
    }

    /**
     * Queues the concern-list request or, when offline, stops the refresh spinner and shows an
     * alert without queuing anything. An exception while building the request is printed and
     * swallowed without telling the user.
     */
    private void loadConcerns()
    {
        try
        {
            Map<String, String> params = new HashMap<>();
            // session must already exist; onViewCreated creates it before the first call.
            params.put(Endpoints.CommonKeys.tutorIdKey, session.getUserId());
            params.put(Endpoints.CommonKeys.optionKey, "Concern");
            params.put(Endpoints.CommonKeys.taskKey, "ConcernList");
            Log.e("callRaisedConcernWS", params.toString());
            if (NetworkUtils.isOnline(getActivity()))
            {
                GsonRequest<ClosedConcerns> logoutRequest = new GsonRequest<>(
                        Request.Method.POST, Endpoints.CommonKeys.url,
                        this, this, Endpoints.RequestCodes.requestCode123,
                        ClosedConcerns.class);
                // Caching is off so each pull-to-refresh reaches the server instead of replaying a
                // stored reply.
                logoutRequest.setShouldCache(false);
                logoutRequest.setParams(params);
                // 30 s first timeout, one retry, backoff multiplier 1: Volley grows the timeout by
                // timeout × multiplier, so the retry waits 30 + 30 × 1 = 60 s before the error
                // callback runs.
                logoutRequest.setRetryPolicy(new
                        DefaultRetryPolicy(30000, 1, 1f));
                // The loading dialog goes up just before queuing; the callback paths below call
                // dismissLoading.
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(logoutRequest);
            } else
            {
                // swipeRefresh is still null on the first call, because onViewCreated looks it up
                // after calling loadConcerns.
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
                UiHelper.showAlert("Connect your internet", getActivity());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cancelable alert whose single neutral button reloads only for requestCode123 and then
     * dismisses; cancelling with back or an outside tap closes it without a reload.
     */
    private void showRetryDialog(String message, Context context, final int requestCode)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context,
                AlertDialog.THEME_HOLO_LIGHT);
        alert.setMessage(message).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true)
                .setNeutralButton(R.string.retry, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                        if (requestCode == Endpoints.RequestCodes.requestCode123)
                            loadConcerns();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Stops the spinner even when detached; everything that needs resources or a context is
     * skipped unless the fragment is still attached.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode)
    {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
        if (getActivity() != null && isAdded())
        {
            String message = "";
            // Checks run in order and the first match wins; in Volley NoConnectionError is a
            // subclass of NetworkError, so it has to be tested before NetworkError to get its own
            // message.
            if (error instanceof TimeoutError)
            {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.timeout_error);
            } else if (error instanceof NoConnectionError)
            {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.no_connection);
            } else if (error instanceof AuthFailureError)
            {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.auth_failure);
            } else if (error instanceof ServerError)
            {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.server_eror);
            } else if (error instanceof NetworkError)
            {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.netowork_error);
            } else
            {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.webservice_error);
            }
            // The request code is passed on so the Retry button repeats the same request.
            showRetryDialog(message, getContext(), requestCode);
        }
    }

    /**
     * Acts only on requestCode123 with a non-null body; other codes or a null body leave the views
     * and the loading dialog as they are.
     */
    @Override
    public void onResponse(Object response, int requestCode)
    {
        try
        {
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
            if (requestCode == Endpoints.RequestCodes.requestCode123)
            {
                if (response != null)
                {
                    // The cast relies on requestCode123 having been paired with
                    // ClosedConcerns.class in loadConcerns.
                    final ClosedConcerns closedConcerns = (ClosedConcerns) response;
                    concerns = new ArrayList<>();
                    // A null closed list throws inside the try. The catch dismisses the loading
                    // dialog and offers a retry.
                    if (!closedConcerns.getClosed().isEmpty())
                    {
                        swipeRefresh.setVisibility(View.VISIBLE);
                        unavailableView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Entries are copied in server order, so adapter position i and
                        // getClosed().get(i) name the same entry; the tap handler below depends on
                        // this.
                        for (int i = 0; i < closedConcerns.getClosed().size(); i++)
                        {
                            ClosedConcerns.ConcernEntry concernEntry = closedConcerns.getClosed().get(i);
                            concerns.add(concernEntry);
                        }

                        // A new adapter and layout manager replace the previous ones on every load
                        // rather than updating the existing adapter.
                        adapter = new RaisedTestAdapter2(context, concerns, this);
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        // The previous divider decoration is removed before a new one is added,
                        // so repeated refreshes do not stack them.
                        if (divider != null)
                            recyclerView.removeItemDecoration(divider);
                        divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
                        recyclerView.addItemDecoration(divider);
                        recyclerView.setAdapter(adapter);
                        UiHelper.dismissLoading();
                        adapter.notifyDataSetChanged();

                        // A new touch listener is added on every successful load. The earlier
                        // one is removed first, so one tap starts the detail screen once.
                        if (touchListener != null)
                            recyclerView.removeOnItemTouchListener(touchListener);
                        touchListener = new RecyclerTouchListener(context, recyclerView, new
                                ItemClickListener()
                        {
                            @Override
                            public void onItemClick(View view, int position)
                            {
                                // position comes from the touch listener and indexes the
                                // closedConcerns captured when this listener was built; each extra
                                // is read from that same entry, under literal keys the detail
                                // activity has to match.
                                Intent intent = new Intent(getActivity(),
                                        ConcernDetailActivity.class);
                                intent.putExtra("concenId", closedConcerns.getClosed()
                                        .get(position).getConcernId());
                                intent.putExtra("date", closedConcerns.getClosed()
                                        .get(position).getDate());
                                intent.putExtra("concernType", closedConcerns.getClosed()
                                        .get(position).getConcernName());
                                intent.putExtra("concernDetail", closedConcerns.getClosed()
                                        .get(position).getConcernDetail());
                                intent.putExtra("comment", closedConcerns.getClosed()
                                        .get(position).getComment());
                                intent.putExtra("type", closedConcerns.getClosed()
                                        .get(position).getType());
                                intent.putExtra("status", closedConcerns.getClosed()
                                        .get(position).getStatus());
                                startActivity(intent);
                            }

                            // Long presses do nothing.
                            @Override
                            public void onItemLongClick(View view, int position)
                            {
                            }
                        });
                        recyclerView.addOnItemTouchListener(touchListener);
                    } else
                    {
                        // Empty list: the refresh layout and list are hidden and only the
                        // unavailable view is shown.
                        swipeRefresh.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        unavailableView.setVisibility(View.VISIBLE);
                        UiHelper.dismissLoading();
                    }
                }
            }
        } catch (Exception e)
        {
            // Reached for a null list or any failure while building the list; the dialog needs
            // getResources, so it is shown only while attached.
            e.printStackTrace();
            UiHelper.dismissLoading();
            if (getActivity() != null && isAdded())
                showRetryDialog(getResources().getString(R.string.webservice_error), getContext(), requestCode);
        }
    }

    @Override
    public void onMapResponse(Map response, int requestCode)
    {

    }

    public ClosedConcernFragment()
    {
        // Required empty public constructor
    }

    /**
     * Fails fast when the host does not implement ConcernListener, so listener is non-null from
     * here on.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof ConcernListener)
        {
            listener = (ConcernListener) context;
        } else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Creates the push helper and, through the library's singleton, opts out of IMEI collection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        pushHelper = new MoEHelper(getActivity());
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);
    }

    /**
     * Only inflates the layout and sets the activity title; view lookups and the first load happen
     * in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_closed_concern,
                container, false);
        getActivity().setTitle(getResources().getString(R.string.closed_concern));
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Passes the closed-concern title string to the host through ConcernListener when the fragment
     * detaches.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        listener.onTitleChanged(getActivity().getResources().getString(R.string.closed_concern));
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * context and session are set before loadConcerns because the request and the later onResponse
     * use them. OutOfMemoryError is an Error, not an Exception, so it needs its own catch and goes
     * to ErrorLogger instead of being printed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        try
        {
            super.onViewCreated(view, savedInstanceState);
            context = getActivity();
            session = new AppPreferences(getActivity());
            recyclerView = (RecyclerView) view.findViewById(R.id.concern_list);
            unavailableView = (LinearLayout) view.findViewById(R.id.unavailability);
            loadConcerns();
            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
            // A pull reruns the same request; onResponse, onErrorResponse and the offline branch
            // each stop the spinner.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    loadConcerns();
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        } catch (OutOfMemoryError e)
        {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }
}
