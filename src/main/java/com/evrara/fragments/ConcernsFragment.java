/*
 * Shows the signed-in tutor's raised concerns in a swipe-to-refresh list and opens a detail screen
 * when a row is tapped. onViewCreated wires the list and starts loadConcerns, which posts a form
 * request tagged requestCode123 through the shared Volley queue. The fragment is both the success
 * and the error listener, so onResponse rebuilds the concerns list and adapter, while
 * onErrorResponse picks a message and offers a retry dialog that calls loadConcerns again. The
 * concerns field is shared: onResponse replaces it and the row click handler reads from it by
 * position.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.activities.ConcernDetailActivity;
import com.evrara.adapters.RaisedTestAdapter;
import com.evrara.model.PendingConcerns;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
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
 * Every request this fragment sends returns through onResponse or onErrorResponse on this same
 * object, and the two are told apart by the request code given when the request was built.
 */
public class ConcernsFragment extends Fragment implements com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout unavailableView;
    private Context context;
    private AppPreferences session;
    /**
     * Replaced by a new list on each successful response, and the adapter is built from this same
     * list, so a tapped position indexes the row that was shown.
     */
    private ArrayList<PendingConcerns.Concern> concerns;
    /**
     * Recreated on every successful load instead of being updated in place.
     */
    private RaisedTestAdapter adapter;
    MoEHelper moeHelper;
    /**
     * Set in onAttach from the host context and used in onDetach to reset the host's title.
     */
    private ConcernsFragmentListener listener;

    // Lets the host activity update its title
    public interface ConcernsFragmentListener {
        void onTitleChanged(String name);
    }

    public ConcernsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time when the host does not implement the callback, so listener is set
        // for every later lifecycle step.
        if (context instanceof ConcernsFragmentListener) {
            listener = (ConcernsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moeHelper = new MoEHelper(getActivity());
        // The opt-out is applied to the instance returned by getInstance, not to the moeHelper
        // object created on the line above.
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(),true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.raised_concern, container, false);
        getActivity().setTitle(getResources().getString(R.string.raised_concern));
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Puts the raised-concerns string back as the host's title when the fragment leaves.
        listener.onTitleChanged(getActivity().getResources()
                .getString(R.string.raised_concern));
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // The activity is kept as context and later used for the divider, the adapter and the
            // layout manager in onResponse.
            context = getActivity();
            session = new AppPreferences(getActivity());
            unavailableView = (LinearLayout) view.findViewById(R.id.unavailable);
            recyclerView = (RecyclerView) view.findViewById(R.id.raised_tutor_concern);
            // The divider and touch listener are added once per view; the listener reads the
            // current concerns list.
            recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent i = new Intent(getActivity(), ConcernDetailActivity.class);
                    // Each field of the tapped concern goes to the detail screen as its own extra,
                    // so the detail activity must read these exact keys, including "concenId".
                    i.putExtra("concenId", concerns.get(position).getConcernId());
                    i.putExtra("date", concerns.get(position).getDate());
                    i.putExtra("concernType", concerns.get(position).getConcernName());
                    i.putExtra("concernDetail", concerns.get(position).getConcernDetail());
                    i.putExtra("comment", concerns.get(position).getComment());
                    i.putExtra("type", concerns.get(position).getType());
                    i.putExtra("status", concerns.get(position).getStatus());

                    startActivity(i);
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));
            // The first load starts before refreshLayout is assigned, so if the device is offline,
            // loadConcerns skips the refresh spinner through its null check.
            loadConcerns();
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
            // A swipe reruns the same request. The spinner is stopped by onResponse, by
            // onErrorResponse or by the offline branch of loadConcerns.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadConcerns();
                }
            });
        } catch (Exception e) {
            // Any failure during setup is only logged, and the view stays wired only up to the
            // step that threw.
            e.printStackTrace();
        }
    }

    private void loadConcerns() {
        try {
            // Three form fields are sent: the tutor id from stored preferences plus the fixed
            // option "Concern" and task "ConcernList".
            Map<String, String> params = new HashMap<String, String>();
            params.put(ApiConstants.Endpoints.CommonKeys.tutorIdKey, session.getUserId());
            params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Concern");
            params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "ConcernList");
            Log.e("callRaisedConcernWS", params.toString());
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // requestCode123 tags this request so the callbacks and the retry dialog can
                // recognise it, and the body is parsed into PendingConcerns.
                GsonRequest<PendingConcerns> gsonRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode123, PendingConcerns.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(params);
                // A 30000 ms timeout with one retry, so onErrorResponse runs only after both
                // attempts fail.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The loader shown here is dismissed by onErrorResponse and by every path of
                // onResponse, including its catch block.
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(gsonRequest);
            } else {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                // When offline, no request is queued and no callback will run, so this alert is
                // the only feedback.
                UiHelper.showAlert("Connect your internet", getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void showRetryDialog(String msg, final Context context, final int requestCode) {
        // Retry resends only when the code is requestCode123. Any other code just closes the
        // dialog.
        new AlertDialog.Builder(context, 3)
                .setMessage(msg)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)

                .setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode123) {

                                    loadConcerns();
                                }


                                dialog.dismiss();
                            }
                        })


                .show();
    }

    /**
     * The loader is dismissed for every error type before the message is chosen. The message is
     * chosen only while the fragment is attached, because getResources() needs that.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        UiHelper.dismissLoading();
        if (getActivity() == null || !isAdded()) return;

        String DISPLAY_MESSAGE = "";
        // The order matters because Volley's NoConnectionError is a subclass of NetworkError. If
        // the NetworkError check came first, a missing connection would show the generic network
        // message.
        if (error instanceof TimeoutError) {
            DISPLAY_MESSAGE = getResources().getString(R.string.timeout_error);
        } else if (error instanceof NoConnectionError) {
            DISPLAY_MESSAGE = getResources().getString(R.string.no_connection);
        } else if (error instanceof AuthFailureError) {
            DISPLAY_MESSAGE = getResources().getString(R.string.auth_failure);
        } else if (error instanceof ServerError) {
            DISPLAY_MESSAGE = getResources().getString(R.string.server_eror);
        } else if (error instanceof NetworkError) {
            DISPLAY_MESSAGE = getResources().getString(R.string.netowork_error);
        } else {
            DISPLAY_MESSAGE = getResources().getString(R.string.webservice_error);
        }
        // The failing request's code is passed on so that Retry can send the same request again.
        showRetryDialog(DISPLAY_MESSAGE, getContext(), requestCode);
    }

    /**
     * Only requestCode123 is handled. A null response dismisses the loading indicator and returns.
     */
    @Override
    public void onResponse(Object o, int requestCode) {
        try {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode123) {
                if (o == null) {
                    UiHelper.dismissLoading();
                    return;
                }
                final PendingConcerns pending = (PendingConcerns) o;
                // A fresh list is made before the emptiness check, so the click handler never
                // reads rows from an earlier load.
                concerns = new ArrayList<>();
                if (!pending.getPending().isEmpty()) {
                    unavailableView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // The items are copied one by one, in server order, into the list that backs
                    // the adapter.
                    for (int i = 0; i < pending.getPending().size(); i++) {
                        PendingConcerns.Concern data = pending.getPending().get(i);
                        concerns.add(data);

                    }

                    // The fragment itself is passed to the adapter together with the new list.
                    adapter = new RaisedTestAdapter(context, concerns, this);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);

                    // A new layout manager and animator are set on each successful load, together
                    // with the new adapter.
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);

                    UiHelper.dismissLoading();
                    // Called after setAdapter, on the adapter that was just attached.
                    adapter.notifyDataSetChanged();


                } else {
                    // An empty result hides both the list and its refresh layout and shows the
                    // unavailable view in their place.
                    refreshLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    unavailableView.setVisibility(View.VISIBLE);

                    UiHelper.dismissLoading();
                }


            }
        } catch (Exception e) {
            // Any exception while binding results, for example from a cast or a view call, still
            // dismisses the loader here.
            e.printStackTrace();
            UiHelper.dismissLoading();
        }

    }

    /**
     * Map responses are not used by this fragment.
     */
    @Override
    public void onMapResponse(Map map, int i) {

    }

}
