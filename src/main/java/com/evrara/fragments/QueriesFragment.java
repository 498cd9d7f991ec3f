/*
 * Lists the tutor's open queries, reloading them each time the fragment resumes and on a swipe,
 * and opens a details screen for a tapped query. loadQueries posts "Get_Queries" under
 * requestCode311 and claimQuery posts "ClaimQuery" under requestCode142. Both results come back
 * through onResponse or onErrorResponse, which branch on the request code. onResponse also handles
 * wallet results under requestCode263, where confirming calls claimQuery, and travel status under
 * requestCode101. The tapped query's id reaches the details screen through stored preferences, not
 * through an intent extra.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.activities.QueryDetailsActivity;
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.adapters.UnacceptedQueryAdapter2;
import com.evrara.model.NewTuitions;
import com.evrara.model.TravelStatus;
import com.evrara.model.WalletResponse2;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QueriesFragment extends Fragment implements com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener {

    private Context context;
    private ListView queriesList;
    AppPreferences session;
    private UnacceptedQueryAdapter2 adapter;
    private LinearLayout unavailableView;
    private ArrayList<NewTuitions.NewTuition> queries;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Reassigned each time a wallet response needs a dialog. Only the last builder is kept.
     */
    private AlertDialog.Builder dialogBuilder = null;
    private Dialog dialog;
    /**
     * Hold the distance and time from the latest travel-status response, which are shown together
     * in nameView.
     */
    private String displayName = "";
    private String displayDetail = "";
    private TextView nameView;
    /**
     * Set in onAttach and used in onDetach to reset the host's toolbar title.
     */
    private QueriesFragmentListener listener;
    MoEHelper moeHelper;

    // Lets the host activity update its toolbar title
    public interface QueriesFragmentListener {
        void setToolbarTitle(String title);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time when the host does not implement the callback, so listener is set
        // for the rest of the lifecycle.
        if (context instanceof QueriesFragmentListener) {
            listener = (QueriesFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(),true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.tutor_unaccepted_queries, container, false);
        // Sets a fixed title; onDetach later replaces it with the accepted-queries string through
        // the listener.
        getActivity().setTitle("Queries");
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // On detach, the host's toolbar goes back to the accepted-queries title.
        listener.setToolbarTitle(getActivity().getResources()
                .getString(R.string.accepted_queries));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onViewCreated refreshes the list each time the fragment
        // comes back to the foreground, for example after the details screen closes. onResume runs
        // after onViewCreated, so session is already set.
        loadQueries();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        try {

            super.onViewCreated(view, savedInstanceState);
            context = getActivity();
            session = new AppPreferences(getActivity());
            // Created here because onStart and onStop use it, and onViewCreated runs before
            // onStart.
            moeHelper = new MoEHelper(getActivity());
            queriesList = (ListView) view.findViewById(R.id.queries_list);
            unavailableView = (LinearLayout) view.findViewById(R.id.unavailability);
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);

            // A swipe calls the same loadQueries used by onResume.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadQueries();
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();

        }

        catch (OutOfMemoryError e)
        {
            ErrorLogger.logError(getActivity().toString(),e);
        }
    }

    public QueriesFragment()
    {

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Start and stop are reported to the push library under the activity's toString as the
        // fragment name.
        moeHelper.onFragmentStart(getActivity(),getActivity().toString());
    }

    @Override
    public void onStop()
    {
        super.onStop();
        moeHelper.onFragmentStop(getActivity(),getActivity().toString());
    }

    /**
     * Claims the query with the given id and sets the wallet flag to "1". The response arrives
     * under requestCode142 and is handled in onResponse(Object, int).
     */
    private void claimQuery(String id)
    {
        try {
            Map<String, String> params = new HashMap<String, String>();
            // The claim request sends four fields: type "ClaimQuery", the user id from
            // preferences, the query id, and the wallet flag.
            params.put(ApiConstants.Endpoints.TutorQueryParams.typeKey, "ClaimQuery");
            params.put(ApiConstants.Endpoints.TutorQueryParams.userIdKey, session.getUserId());
            params.put(ApiConstants.Endpoints.TutorQueryParams.idKey, id);
            params.put(ApiConstants.Endpoints.TutorQueryParams.useWalletKey,"1");

            Log.e("TutorProfileWSParams", params.toString());

            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // requestCode142 routes the result to the claim branch of onResponse, which
                // reloads the list on success.
                GsonRequest<WalletResponse2> gsonRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.TutorQueryParams.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode142, WalletResponse2.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(params);
                // A 30000 ms timeout with three retries, so a request that gets no answer is tried
                // up to four times before onErrorResponse runs.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(gsonRequest);
            } else {
                // When offline, nothing is queued and no loader is shown; only the alert appears.
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
            }
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }

        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Retry only resends the list load for requestCode311. Errors from a claim (requestCode142)
     * just close the dialog without resending.
     */
    private void showRetryDialog(String msg, final Context context, final int requestCode) {
        new AlertDialog.Builder(context, 3)
                .setMessage(msg)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)

                .setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode311) {
                                    loadQueries();
                                }
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    /**
     * Fetches the tutor's queries with type "Get_Queries". The result is delivered to onResponse(Object,
     * int) under requestCode311.
     */
    public void loadQueries()
    {
        try{
            Map<String, String> params = new HashMap<String, String>();
            // Only two fields are sent: type "Get_Queries" and the user id read from preferences.
            params.put(ApiConstants.Endpoints.TutorQueryParams.typeKey, "Get_Queries");
            params.put(ApiConstants.Endpoints.TutorQueryParams.userIdKey, session.getUserId());

            Log.e("setupParams", params.toString());

            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // The result is parsed into NewTuitions and delivered under requestCode311.
                GsonRequest<NewTuitions> gsonRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.TutorQueryParams.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode311, NewTuitions.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(params);
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The loader shown here is dismissed in onResponse or onErrorResponse, depending
                // on which branch handles the result.
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(gsonRequest);
            } else {
                // Stops a swipe spinner that would otherwise keep turning, since no callback
                // follows when offline.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                UiHelper.showAlert("Connect your internet", getActivity());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // When detached, the method returns here, before any branch below dismisses the loader.
        if (getActivity() == null || !isAdded()) return;
        String DISPLAY_MESSAGE = "";
        // The order matters because Volley's NoConnectionError is a subclass of NetworkError.
        // Checking NetworkError first would show the generic network message when there is no
        // connection.
        if (error instanceof TimeoutError) {
            UiHelper.dismissLoading();
            DISPLAY_MESSAGE = getResources().getString(R.string.timeout_error);
        } else if (error instanceof NoConnectionError) {
            UiHelper.dismissLoading();
            DISPLAY_MESSAGE = getResources().getString(R.string.no_connection);
        }
        else if (error instanceof AuthFailureError) {
            UiHelper.dismissLoading();
            DISPLAY_MESSAGE = getResources().getString(R.string.auth_failure);
        }
        else if (error instanceof ServerError) {
            UiHelper.dismissLoading();
            DISPLAY_MESSAGE = getResources().getString(R.string.server_eror);
        }
        else if (error instanceof NetworkError) {
            UiHelper.dismissLoading();
            DISPLAY_MESSAGE = getResources().getString(R.string.netowork_error);
        }
        else{
            UiHelper.dismissLoading();
            DISPLAY_MESSAGE = getResources().getString(R.string.webservice_error);
        }
        // The failing request's code goes to the dialog, which offers a resend only for the list
        // load.
        showRetryDialog(DISPLAY_MESSAGE, getContext(), requestCode);
    }

    @Override
    public void onResponse(Object o, int requestCode) {
        try{
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // Status "1" means the server returned a list. "0" means there are none. Any other
            // status dismisses the loader and returns.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode311) {
                if (o == null) {
                    UiHelper.dismissLoading();
                    return;
                }
                final NewTuitions tuitions = (NewTuitions) o;
                // A fresh list is made for each list response, before the status is checked.
                queries = new ArrayList<>();
                if (tuitions.getStatus().equalsIgnoreCase("1")) {
                    if (!tuitions.getNewTuitions().isEmpty()) {
                        queriesList.setVisibility(View.VISIBLE);
                        unavailableView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // The server's items are copied in order into the list that backs the
                        // adapter.
                        for (int i = 0; i < tuitions.getNewTuitions().size(); i++) {
                            NewTuitions.NewTuition queryResponse = tuitions.getNewTuitions().get(i);
                            queries.add(queryResponse);
                        }

                        adapter = new UnacceptedQueryAdapter2(context, queries,this);
                        queriesList.setAdapter(adapter);
                        queriesList.setScrollingCacheEnabled(false);
                        // Runs after setAdapter, so the height helper works on the new rows.
                        ListViewHeightUtils.setListViewHeight(queriesList);
                        UiHelper.dismissLoading();
                        adapter.notifyDataSetChanged();

                        // The click handler reads from the tuitions object captured from this
                        // response, not from the queries field. It stores the tapped id with
                        // session.setQueryId, and QueryDetailsActivity starts with no extras.
                        queriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                session.setQueryId(tuitions.getNewTuitions().get(position).getTuitionId());
                                Intent i = new Intent(getActivity(), QueryDetailsActivity.class);
                                startActivity(i);
                            }
                        });
                        // Returns early because the loader was already dismissed above, which
                        // skips the shared dismiss at the end.
                        return;
                    } else {
                        // Status "1" with an empty list shows the unavailable view and falls
                        // through to the shared dismissLoading at the end.
                        unavailableView.setVisibility(View.VISIBLE);
                        queriesList.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                } else if (tuitions.getStatus().equalsIgnoreCase("0")) {
                    // Status "0" leaves queriesList's visibility unchanged and falls through to
                    // the shared dismiss.
                    unavailableView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    UiHelper.dismissLoading();
                    return;
                }
            }

            else if (requestCode== ApiConstants.Endpoints.RequestCodes.requestCode263) {

                // A null wallet response returns here, before any dialog is shown.
                if (o==null) return;
                final WalletResponse2 walletResponse=(WalletResponse2) o;

                // Status "true" shows a congratulation dialog, and its OK button reloads the list
                // before closing.
                if (walletResponse.getStatus().equalsIgnoreCase("true"))
                {
                    UiHelper.dismissLoading();
                    dialogBuilder = new AlertDialog.Builder(getActivity(),3);
                    dialogBuilder.setMessage(walletResponse.getMsg())
                            .setTitle("Congratulations")
                            .setIcon(R.drawable.nabu)
                            .setCancelable(true)
                            .setNeutralButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadQueries();
                                            dialog.dismiss();

                                        }
                                    }).show();
                    return;
                }
                else if (walletResponse.getWalletBalanceAvailability().equals(true))
                {
                    dialog = new Dialog(getActivity());
                    dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                    dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setMessage(walletResponse.getMsg())
                            .setTitle("Apply with Wallet Points?")
                            .setIcon(R.drawable.nabu)
                            .setCancelable(false)
                            .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            })
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Claims with the query id taken from this wallet response, so
                                    // the claim's result arrives under requestCode142.
                                    claimQuery(walletResponse.getQueryId());


                                    dialog.dismiss();

                                }
                            }).show();
                }

                else
                {
                    // For any other wallet result, the server's message is shown as a plain alert.
                    AppUtils.showAlert(walletResponse.getMsg(),getActivity());
                }

            }

            else if (requestCode== ApiConstants.Endpoints.RequestCodes.requestCode142) {

                if (o==null) return;
                final WalletResponse2 walletResponse=(WalletResponse2) o;

                // After a successful claim, an info alert is shown and the list is reloaded, which
                // shows the loader again through loadQueries.
                if (walletResponse.getStatus().equalsIgnoreCase("true"))
                {
                    AppUtils.showInfoAlert("Congratulations",walletResponse.getMsg(),getActivity());

                    loadQueries();
                }

            }

            else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode101) {
                if (o != null) {
                    final TravelStatus travelstatus = (TravelStatus) o;
                    if (travelstatus.getStatus()) {
                        displayName = travelstatus.getDistance();
                        displayDetail = travelstatus.getTime();
                        if (displayName != null && displayDetail != null) {
                            // Shows the distance with the time in brackets, for example distance
                            // "4 km" and time "12 mins" give "4 km(12 mins)".
                            nameView.setText(displayName+"("+displayDetail+")");

                        } else {
                            nameView.setText("...");
                        }

                    }
                }
            }
            else {
                // Unrecognised request codes return without reaching the shared dismiss below.
                return;
            }
            // Shared dismiss for the branches that fall through: an empty list or status "0", the
            // second and third wallet branches, claim results, and travel status.
            UiHelper.dismissLoading();
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }

        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Map responses are not used by this fragment.
     */
    @Override
    public void onMapResponse(Map map, int i) {

    }

}
