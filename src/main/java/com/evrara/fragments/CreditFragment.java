/*
 * Shows the current user's debit transactions from the reward history as a list, with pull to
 * refresh and a panel that appears when there are none. Once the view exists, onViewCreated binds
 * the preferences and views and calls fetchRewardHistory. That method posts the user id and a
 * service name and shows a loading indicator. It runs again on every pull and from the retry
 * dialog. Volley then calls onResponse, which rebuilds the list from the debit entries or swaps in
 * the empty panel, or onErrorResponse, which maps the error type to a message and offers a retry.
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
 * Acts as both the success and the error listener of its own request, so each result comes back
 * here tagged with the request code it was queued with.
 */
public class CreditFragment extends Fragment implements Response.ErrorListener, Response.Listener {
    private String argument1;
    private String argument2;
    private RecyclerView recyclerView;
    /**
     * Host activity, set in onAttach; onDetach calls it without a null check, so it depends on
     * onAttach having succeeded.
     */
    private CreditFragmentListener listener;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout unavailableView;
    /**
     * Created in onViewCreated before the first fetch, which reads the user id from it.
     */
    private AppPreferences userSession;
    /**
     * Divider currently attached to the list, kept so the next successful load can remove it
     * before adding a new one.
     */
    private DividerItemDecoration dividerDecoration;

    public CreditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting here makes a host without the listener fail at attach time with a
        // RuntimeException rather than later at detach.
        if (context instanceof CreditFragmentListener) {
            listener = (CreditFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_credit, container, false);
        // Sets the activity title to the debit-points string when the view is built; onDetach
        // hands the same string to the host through the listener.
        getActivity().setTitle(getResources().getString(R.string.debit_points));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener.setToolbarTitle(getResources().getString(R.string.debit_points));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Any exception during setup is printed and swallowed, leaving the fragment with whatever
        // views were already found.
        try {
            super.onViewCreated(view, savedInstanceState);
            userSession = new AppPreferences(getActivity());
            unavailableView = view.findViewById(R.id.unavailable);
            recyclerView = view.findViewById(R.id.credit_recyclerView);
            refreshLayout = view.findViewById(R.id.swiperefresh);
            // The first load starts as soon as the views are bound; the refresh listener
            // registered after it calls the same method.
            fetchRewardHistory();
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    fetchRewardHistory();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void fetchRewardHistory() {
        try {
            Map<String, String> param = new HashMap<>();
            // Two form parameters: the user id from preferences under the tutor-id key, and the
            // fixed service name RewardHistory.
            param.put(ApiConstants.Endpoints.RedeemOrder.tutorIdKey, userSession.getUserId());
            param.put(ApiConstants.Endpoints.RedeemOrder.serviceKey, "RewardHistory");
            Log.e("callRaisedConcernWS", param.toString());
            // When offline, no request is queued and no loading indicator is shown. The refresh
            // spinner is stopped here because no callback will arrive to stop it.
            if (NetworkUtils.isConnected(getActivity())) {
                GsonRequest<Transactions> gsonRequest = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.RedeemOrder.url,
                        this, this, ApiConstants.Endpoints.RequestCodes.requestCode123, Transactions.class);
                // Caching is off, so each refresh goes to the server instead of replaying an
                // earlier body.
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(param);
                // Volley policy: 30000 ms timeout, one retry, backoff multiplier 1.0, so the retry
                // waits 30000 + 30000 × 1.0 = 60000 ms.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
                UiHelper.showLoading(getActivity());// Show progress
                // Queued on the shared request queue; the result arrives through this fragment's
                // onResponse or onErrorResponse.
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(gsonRequest);
            } else {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                UiHelper.showAlert("Connect your internet", getActivity());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // The spinner is stopped before the attachment check, so it stops even if the fragment has
        // already left.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // Resources and a dialog context need an attached fragment. A late error after the user
        // has left is therefore dropped, including the loading dismissal.
        if (getActivity() != null && isAdded()) {
            UiHelper.dismissLoading();
            String errorMessage;
            // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested
            // first or it would get the generic network message.
            if (error instanceof TimeoutError) {
                errorMessage = getResources().getString(R.string.timeout_error);
            } else if (error instanceof NoConnectionError) {
                errorMessage = getResources().getString(R.string.no_connection);
            } else if (error instanceof AuthFailureError) {
                errorMessage = getResources().getString(R.string.auth_failure);
            } else if (error instanceof ServerError) {
                errorMessage = getResources().getString(R.string.server_eror);
            } else if (error instanceof NetworkError) {
                errorMessage = getResources().getString(R.string.netowork_error);
            } else {
                errorMessage = getResources().getString(R.string.webservice_error);
            }
            // The request code is passed into the dialog so its retry button reissues the same
            // request.
            showRetryDialog(errorMessage, getContext(), requestCode);
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // Only the reward-history code is handled; other codes or a null body leave the
            // loading indicator showing.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode123 && response != null) {
                Transactions transactions = ((Transactions) response);
                ArrayList<Transactions.Transaction> transactionsList = new ArrayList<>();
                // Only the debit entries of the response are displayed; an empty list switches to
                // the unavailable panel instead.
                if (!transactions.getDebit().isEmpty()) {
                    unavailableView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Copies the entries one by one into a fresh list, which is the list handed to
                    // the adapter.
                    for (int i = 0; i < transactions.getDebit().size(); i++) {
                        transactionsList.add(transactions.getDebit().get(i));
                    }
                    // A new adapter and layout manager are installed on every successful load
                    // rather than updating the existing ones.
                    CreditPointsAdapter creditPointsAdapter = new CreditPointsAdapter(getActivity(), transactionsList);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    // The divider from the previous load is removed before a new one is added, so
                    // only one divider decoration is attached at a time.
                    if (dividerDecoration != null) {
                        recyclerView.removeItemDecoration(dividerDecoration);
                    }
                    dividerDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
                    recyclerView.addItemDecoration(dividerDecoration);
                    recyclerView.setAdapter(creditPointsAdapter);
                    UiHelper.dismissLoading();
                    creditPointsAdapter.notifyDataSetChanged();
                } else {
                    // For an empty debit list, both the refresh layout and the list are hidden and
                    // the unavailable panel is shown.
                    refreshLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    unavailableView.setVisibility(View.VISIBLE);
                    UiHelper.dismissLoading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
        }
    }


    /**
     * Builds a cancelable dialog whose neutral button reissues the fetch when the code matches.
     * Any other code just closes the dialog.
     */
    private void showRetryDialog(String message, Context context, final int requestCode) {
        AlertDialog.Builder retryDialog = new AlertDialog.Builder(context, 3);
        retryDialog.setMessage(message).setTitle("Alert !")
                .setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode123) {
                            fetchRewardHistory();
                        }
                        dialog.dismiss();
                    }
                }
        ).show();
    }

    /**
     * Map responses are not used by this fragment; the empty body satisfies the listener
     * interface.
     */
    @Override
    public void onMapResponse(Map response, int requestCode) {

    }

    /**
     * Implemented by the host activity; its single callback sets the toolbar title.
     */
    public interface CreditFragmentListener {
        void setToolbarTitle(String title);
    }
}
