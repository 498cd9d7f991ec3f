/*
 * Shows the user's queries from the server in a list with pull-to-refresh and an empty-state view,
 * and opens a query's details on tap. onViewCreated sets context, session and the views, calls
 * fetchQueries, and then wires the swipe gesture to call it again. fetchQueries posts a
 * "Get_Queries" form for the stored user id through the shared Volley queue under requestCode294.
 * onResponse either binds an AcceptedQueriesAdapter or swaps in emptyView, and it also handles
 * requestCode101 travel-status answers by writing distance and time into titleView. Errors show a
 * dialog with a retry button, and onDetach asks the host to reset its toolbar title.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.activities.QueryDetailsActivity;
import com.evrara.adapters.AcceptedQueriesAdapter;
import com.evrara.model.TravelStatus;
import com.evrara.model.TuitionApplications;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QueriesAcceptedFragment extends Fragment implements com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener {
    /**
     * Set in onViewCreated and handed to the adapter.
     */
    private Context context;
    private QueriesListener listener;
    private ListView queriesList;
    AppPreferences session;
    private LinearLayout emptyView;
    private AcceptedQueriesAdapter adapter;
    /**
     * Recreated on each requestCode294 response and then filled from the server list.
     */
    private ArrayList<TuitionApplications.AppliedTuition> queries;
    /**
     * Distance and time from the last successful travel-status response, joined into the title
     * text.
     */
    private String titlePrimary = "";
    private TextView titleView;
    private String titleSecondary = "";
    /**
     * Null until onViewCreated assigns it, which happens after its first fetchQueries call.
     */
    private SwipeRefreshLayout swipeRefresh;


    /**
     * Android recreates fragments through a public no-argument constructor, so this constructor
     * must stay.
     */
    public QueriesAcceptedFragment() {
        // Required empty public constructor
    }
    private void showErrorDialog(String text, Context context, final int RequestCodes) {
        new AlertDialog.Builder(context, 3).setMessage(text).setTitle("Alert !")
                .setIcon(R.drawable.nabu).setCancelable(true)
                .setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Only the queries request is retried; other codes just close the dialog.
                        if (RequestCodes == ApiConstants.Endpoints.RequestCodes.requestCode294) {
                            fetchQueries();
                        }

                        dialog.dismiss();
                    }
                })
                .show();

    }
        /**
         * Needs session to be set, which onViewCreated does before its first call.
         */
        public void fetchQueries() {
            try {

                Map<String, String> setupParams = new HashMap<>();
                setupParams.put(ApiConstants.Endpoints.TutorQueryParams.typeKey, "Get_Queries");
                setupParams.put(ApiConstants.Endpoints.TutorQueryParams.userIdKey, session.getUserId());

                Log.e("setupParams", setupParams.toString());

                if (NetworkUtils.isNetworkAvailable(getActivity())) {

                    GsonRequest<TuitionApplications> gsonRequest = new GsonRequest<TuitionApplications>(com.android.volley.Request.Method.POST, ApiConstants.Endpoints.TutorQueryParams.url,
                            this, this, ApiConstants.Endpoints.RequestCodes.requestCode294, TuitionApplications.class);
                    gsonRequest.setShouldCache(false);
                    gsonRequest.setParams(setupParams);
                    // 30 s timeout and a single retry; Volley's 1.0 backoff doubles the second
                    // attempt's timeout, so an unreachable server takes about 90 s (30 + 60) to
                    // fail.
                    gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                    UiHelper.showLoading(getActivity());
                    VolleySingleton.getInstance(getActivity()).addToRequestQueue(gsonRequest);
                } else {
                    // On the first call from onViewCreated swipeRefresh is still null, and this
                    // offline branch runs synchronously, so the check is needed here.
                    if (swipeRefresh != null)
                        swipeRefresh.setRefreshing(false);
                    UiHelper.showAlert("Connect your internet", getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                ErrorLogger.logError(getActivity().toString(), e);
            }
        }

        @Override
        public void onErrorResponse (VolleyError error,int requestCode){
            // Stops the pull spinner even when the fragment is detached; the dialog below runs
            // only while it is attached.
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);

            if (getActivity() != null && isAdded()) {
                // Dismissed once up front, so each branch only picks the message.
                // NoConnectionError subclasses NetworkError in Volley, so it is tested first.
                UiHelper.dismissLoading();

                if ((error instanceof TimeoutError)) {
                    showErrorDialog(getResources().getString(R.string.timeout_error), getContext(), requestCode);
                } else if ((error instanceof NoConnectionError)) {
                    showErrorDialog(getResources().getString(R.string.no_connection), getContext(), requestCode);

                } else if ((error instanceof AuthFailureError)) {
                    showErrorDialog(getResources().getString(R.string.auth_failure), getContext(), requestCode);
                } else if ((error instanceof ServerError)) {
                    showErrorDialog(getResources().getString(R.string.server_eror), getContext(), requestCode);


                } else if ((error instanceof NetworkError)) {
                    showErrorDialog(getResources().getString(R.string.netowork_error), getContext(), requestCode);

                } else {
                    showErrorDialog(getResources().getString(R.string.webservice_error), getContext(), requestCode);

                }

            }
        }

        public void onResponse (Object response,int requestCode){
            try {
                // The spinner stops before the request code is checked, so it stops for both kinds
                // of response.
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
                // requestCode294 carries the query list; requestCode101 carries a travel status.
                if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode294) {
                    if (response != null) {
                        final TuitionApplications tuitionApplications = (TuitionApplications) response;
                        queries = new ArrayList<>();
                        // The status is a string: "1" means a list may follow, "0" is treated like
                        // an empty list, and any other value leaves the views as they were.
                        if (tuitionApplications.getStatus().equalsIgnoreCase("1")) {
                            if (!tuitionApplications.getApplied().isEmpty()) {
                                // The list and the refresh layout are shown together and emptyView
                                // is hidden, the reverse of the two empty branches below.
                                swipeRefresh.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                queriesList.setVisibility(View.VISIBLE);
                                // Copied in server order, so a list position still indexes the
                                // same item in getApplied().
                                queries.addAll(tuitionApplications.getApplied());
                                adapter = new AcceptedQueriesAdapter(context, queries, this);
                                queriesList.setAdapter(adapter);
                                // Lets focusable views inside the rows take focus instead of the
                                // row absorbing it.
                                queriesList.setItemsCanFocus(true);
                                queriesList.setScrollingCacheEnabled(false);
                                UiHelper.dismissLoading();
                                adapter.notifyDataSetChanged();

                                queriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The tapped item's application id goes into session
                                        // before the activity starts, because the intent itself
                                        // carries no extras.
                                        session.setQueryId(tuitionApplications.getApplied().get(position).getApplicationId());

                                        Intent intent = new Intent(getActivity(), QueryDetailsActivity.class);
                                        startActivity(intent);

                                    }
                                });
                            } else {
                                queriesList.setVisibility(View.GONE);
                                swipeRefresh.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                UiHelper.dismissLoading();

                            }
                        } else if (tuitionApplications.getStatus().equalsIgnoreCase("0")) {
                            queriesList.setVisibility(View.GONE);
                            swipeRefresh.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            UiHelper.dismissLoading();

                        }
                    }
                } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode101) {
                    if (response != null) {
                        TravelStatus status = (TravelStatus) response;
                        // The title changes only when the status flag is true. For example,
                        // distance "12 km" and time "20 min" give "12 km(20 min)", and if either
                        // is null the title becomes "...".
                        if (status.getStatus()) {
                            titlePrimary = status.getDistance();
                            titleSecondary = status.getTime();
                            if (titlePrimary != null && titleSecondary != null)
                                titleView.setText(titlePrimary + "(" + titleSecondary + ")");
                            else
                                titleView.setText("...");
                        }

                    }
                    // Runs whether or not the travel response was null.
                    UiHelper.dismissLoading();
                }
            }
            catch (Exception e){
                // Exceptions are logged under a fixed tag, while an OutOfMemoryError is only
                // printed.
                ErrorLogger.logError("Query Accepted Fragment",e);
            }
            catch (OutOfMemoryError e){
                e.printStackTrace();
            }
        }

        /**
         * Map-shaped responses are not used here.
         */
        @Override
        public void onMapResponse (Map response,int requestCode){

        }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement QueriesListener, which onDetach uses to reset the toolbar title;
        // any other host fails to attach with a RuntimeException.
        if (context instanceof QueriesListener) {
            listener = (QueriesListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts out of IMEI collection every time this fragment is created.
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        View rootView = inflater.inflate(R.layout.tutor_accepted_queries, container, false);
        // Sets the host title while this screen is shown; onDetach restores it through the
        // listener.
        getActivity().setTitle("Queries");

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the title set in onCreateView by switching to the new_queries string.
        listener.setToolbarTitle(getActivity().getResources().getString(R.string.new_queries));
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context and session must exist before fetchQueries runs a few lines below.
        context = getActivity();
        session = new AppPreferences(getActivity());
        queriesList = (ListView) view.findViewById(R.id.accepted_queries);
        emptyView = (LinearLayout) view.findViewById(R.id.unavailable);
        // Issued before swipeRefresh is looked up, which is why the null checks in fetchQueries
        // and onErrorResponse matter for this order.
        fetchQueries();
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Each pull triggers a full refetch; the spinner is stopped by the response handler, the
        // error handler or the offline branch.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchQueries();
            }
        });
    }

    public interface QueriesListener {
        void setToolbarTitle(String title);
    }

}
