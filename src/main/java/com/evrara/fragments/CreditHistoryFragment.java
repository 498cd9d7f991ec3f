/*
 * Shows the user's credit point transactions in a pull-to-refresh RecyclerView. onViewCreated
 * creates AppPreferences, finds the views, adds a single divider and calls loadRewards.
 * loadRewards posts the user id and a RewardHistory service value to the redeem-order endpoint,
 * tagged with requestCode123. onResponse copies getCredit into a new list and adapter, or shows
 * the empty view; network errors end in a retry dialog that calls loadRewards again, while
 * exceptions in onResponse only dismiss the loading dialog. The host must implement
 * RewardListener, which receives the credit-points title when the fragment detaches.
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
import com.evrara.adapters.CreditPointsAdapter;
import com.evrara.model.Transactions;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This fragment is both success and error callback for the request it queues; the request code
 * ties a reply to loadRewards.
 */
public class CreditHistoryFragment extends Fragment implements Response.ErrorListener,
        Response.Listener
{

    /**
     * Replaced with a fresh list on every successful response, so entries never carry over between
     * refreshes.
     */
    private ArrayList<Transactions.Transaction> rewards;
    private RecyclerView recyclerView;
    /**
     * Read from the "param1" and "param2" arguments in onCreate; both stay null when the fragment
     * has no arguments.
     */
    private String firstArg;
    private String secondArg;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set in onAttach and used in onDetach to pass back the toolbar title.
     */
    private RewardListener listener;
    private AppPreferences session;
    private LinearLayout emptyView;

    /**
     * Public no-argument constructor the framework uses when it recreates the fragment.
     */
    public CreditHistoryFragment()
    {

    }

    /**
     * Queues the reward history request or, when offline, stops the spinner and shows an alert.
     * Exceptions while building the request are printed and swallowed without telling the user.
     */
    private void loadRewards()
    {
        try
        {
            Map<String, String> params = new HashMap<>();
            // session must exist first; onViewCreated creates it before calling loadRewards.
            params.put(ApiConstants.Endpoints.RedeemOrder.tutorIdKey, session.getUserId());
            params.put(ApiConstants.Endpoints.RedeemOrder.serviceKey, "RewardHistory");
            Log.e("callRaisedConcernWS", params.toString());
            if (NetworkUtils.isOnline(getActivity()))
            {
                GsonRequest<Transactions> logoutRequest = new GsonRequest<>(
                        Request.Method.POST, ApiConstants.Endpoints.RedeemOrder.url,
                        this, this, ApiConstants.Endpoints.RequestCodes.requestCode123,
                        Transactions.class);
                // Caching is off so a pull-to-refresh always reaches the server.
                logoutRequest.setShouldCache(false);
                logoutRequest.setParams(params);
                // One retry with multiplier 1: the first try waits 30 s and the retry 30 + 30 × 1
                // = 60 s before the error callback runs.
                logoutRequest.setRetryPolicy(new
                        DefaultRetryPolicy(30000, 1, 1f));
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(logoutRequest);
            } else
            {
                // On the first call swipeRefresh is already set, since onViewCreated looks it up
                // before loadRewards; the check covers any earlier call.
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
     * Cancelable alert whose Retry button reloads only for requestCode123 and then dismisses;
     * cancelling closes it without a reload.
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

                        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode123)
                            loadRewards();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Stops the spinner even when detached, then, only while attached, dismisses the loading
     * dialog and picks a message by error type; NoConnectionError comes before its Volley
     * superclass NetworkError so it keeps its own text.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode)
    {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
        if (getActivity() != null && isAdded())
        {
            String message = "";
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
            // The request code lets Retry repeat the same request.
            showRetryDialog(message, getContext(), requestCode);
        }
    }

    /**
     * Handles only requestCode123 with a non-null body; anything else leaves the loading dialog as
     * it is.
     */
    @Override
    public void onResponse(Object response, int requestCode)
    {
        try
        {
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode123)
            {
                if (response != null)
                {
                    // The cast relies on requestCode123 having been paired with Transactions.class
                    // in loadRewards. A null getCredit list throws here, and the catch only
                    // dismisses the loading dialog.
                    final Transactions creditHistory = (Transactions) response;
                    rewards = new ArrayList<>();
                    if (!creditHistory.getCredit().isEmpty())
                    {
                        emptyView.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Entries are copied in server order, so list order matches the response.
                        for (int i = 0; i < creditHistory.getCredit().size(); i++)
                        {
                            Transactions.Transaction entry = creditHistory.getCredit().get(i);
                            rewards.add(entry);
                        }
                        // The adapter is a local and a new one replaces the previous adapter on
                        // each load.
                        CreditPointsAdapter adapter = new CreditPointsAdapter(getActivity(),
                                rewards);
                        LinearLayoutManager mLayoutManager = new
                                LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter);
                        UiHelper.dismissLoading();
                        adapter.notifyDataSetChanged();
                    } else
                    {
                        // The refresh layout stays visible on an empty result so the pull gesture
                        // remains available.
                        swipeRefresh.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        UiHelper.dismissLoading();
                    }
                }
            }
        } catch (Exception e)
        {
            // No retry dialog or message here, unlike a network error; the user can pull to
            // refresh again.
            e.printStackTrace();
            UiHelper.dismissLoading();
        }
    }

    @Override
    public void onMapResponse(Map response, int requestCode)
    {

    }

    /**
     * Fails fast when the host does not implement RewardListener, so listener is non-null from
     * here on.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof RewardListener)
        {
            listener = (RewardListener) context;
        } else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    /**
     * Only inflates the layout and sets the activity title; view lookups and the first load happen
     * in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_credit,
                container, false);
        getActivity().setTitle(getResources().getString(R.string.credit_points));
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Passes the credit-points title string to the host through RewardListener when the fragment
     * detaches.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        listener.setToolbarTitle(getActivity().getResources().getString(R.string.credit_points));
    }

    /**
     * The divider is added once here rather than in onResponse, so refreshes never add more.
     * swipeRefresh is found before loadRewards so the offline branch can stop its spinner.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        try
        {
            super.onViewCreated(view, savedInstanceState);
            session = new AppPreferences(getActivity());
            emptyView = (LinearLayout) view.findViewById(R.id.unavailable);
            recyclerView = (RecyclerView) view.findViewById(R.id.credit_recyclerView);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                    DividerItemDecoration.VERTICAL));
            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
            loadRewards();
            // A pull reruns the same request; every response and error path stops the spinner.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    loadRewards();
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Contract the host activity must implement; onAttach throws otherwise, and onDetach calls
     * setToolbarTitle.
     */
    public interface RewardListener
    {
        void setToolbarTitle(String title);
    }
}
