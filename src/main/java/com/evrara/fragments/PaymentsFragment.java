/*
 * Lists the tutor's payment connects from the server and opens a detail screen when one is tapped.
 * The host must implement OnTitleListener: it receives "My Payments" when the view is built and
 * "Dashboard" when the fragment detaches. onViewCreated sets up the views and session and calls
 * fetchPayments, whose reply under requestCode322 goes to onResponse. It then logs an Answers
 * event and asks MainActivity to show its floating button. Errors show a dialog whose Retry
 * fetches again, and MoEHelper is told of start and stop.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.android.volley.Request;
import com.android.volley.json.GsonRequest;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evrara.R;
import com.evrara.activities.MainActivity;
import com.evrara.activities.PaymentDetailsActivity;
import com.evrara.adapters.StudentConnectAdapter;
import com.evrara.model.ConnectsResponse2;
import com.evrara.utils.ApiConstants;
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
import java.util.Map;

public class PaymentsFragment extends Fragment  implements com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener {


    private ListView listView;
    /**
     * Created in onViewCreated. It supplies the tutor id for the request and receives the connect
     * id when a row is tapped.
     */
    AppPreferences session;


    /**
     * Replaced by a new adapter on every successful reply.
     */
    StudentConnectAdapter adapter;

    LinearLayout emptyView;
    private MoEHelper moEHelper;

    public PaymentsFragment() {
        // Required empty public constructor
    }


    /**
     * Copied from the arguments under param1 and param2 in onCreate; nothing else in this class
     * reads them.
     */
    private String firstParam;
    private String secondParam;

    /**
     * Set from the host in onAttach and never cleared here, so onDetach can still call it.
     */
    private PaymentsFragment.OnTitleListener listener;

    /**
     * A copy of the latest connects list that backs the adapter, rebuilt on every reply.
     */
    ArrayList<ConnectsResponse2.Connect> payments;


    /**
     * Cancelable alert with one Retry button. Only a failed requestCode322 request is fetched
     * again; other codes just close the dialog.
     */
    private void showErrorDialog(String errorMessage, Context mContext, final int requestCode1) {
        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setMessage(errorMessage).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (requestCode1 == ApiConstants.Endpoints.RequestCodes.requestCode322) {
                    fetchPayments();
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Posts a GetConnects request with option TutorPayment for the stored user id. The reply
     * arrives in onResponse(Object, int) under requestCode322. It needs session, which onViewCreated sets
     * before calling this.
     */
    public void fetchPayments() {
        try {

            Map<String, String> params = new HashMap();
            params.put(ApiConstants.Endpoints.ConnectRequest.taskKey, "GetConnects");
            params.put(ApiConstants.Endpoints.ConnectRequest.tutorIdKey, session.getUserId());
            params.put(ApiConstants.Endpoints.ConnectRequest.optionKey, "TutorPayment");
            Log.e("setupParams", params.toString());
            // When offline only an alert is shown; no loading indicator is opened and no request
            // is queued.
            if (NetworkUtils.isOnline(getActivity())) {
                final GsonRequest<ConnectsResponse2> myReq = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.ConnectRequest.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode322, ConnectsResponse2.class);
                myReq.setShouldCache(false);
                myReq.setParams(params);
                // Volley retry policy with a 30000 ms first timeout and up to 3 retries; the 1.0
                // multiplier doubles the timeout on each retry.
                myReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(myReq);
            } else {

                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }
    @Override
    public void onErrorResponse(com.android.volley.VolleyError error, int requestCode) {

        // Nothing happens once the fragment is detached, because getResources and the dialog need
        // the activity.
        if (getActivity() != null && isAdded()) {
            // Each branch closes the indicator and picks a message. NoConnectionError comes before
            // NetworkError because Volley makes it a subclass of NetworkError.
            if (error instanceof com.android.volley.TimeoutError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.timeout_error), getContext(), requestCode);
            } else if (error instanceof com.android.volley.NoConnectionError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.no_connection), getContext(), requestCode);
            } else if (error instanceof com.android.volley.AuthFailureError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.auth_failure), getContext(), requestCode);
            } else if (error instanceof com.android.volley.ServerError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.server_eror), getContext(), requestCode);
            } else if (error instanceof com.android.volley.NetworkError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.netowork_error), getContext(), requestCode);
            } else {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.webservice_error), getContext(), requestCode);
            }
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // The indicator is closed before parsing, so it goes away for any reply and even if
        // parsing throws.
        UiHelper.dismissLoading();
        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode322) {
                if (response != null) {

                    final ConnectsResponse2 getPostRes = (ConnectsResponse2) response;
                    // A fresh list per reply, so repeated fetches never duplicate rows.
                    payments = new ArrayList<>();

                    // Either check alone gives the same result. A null connects list would throw
                    // here, and the catch below prints it and shows the empty view.
                    if (getPostRes.getConnects().size() <= 0 && getPostRes.getConnects().isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);

                    } else {
                        emptyView.setVisibility(View.GONE);

                        // Copies every connect in order, so row i in the adapter matches
                        // getConnects().get(i).
                        for (int i = 0; i < getPostRes.getConnects().size(); i++) {
                            ConnectsResponse2.Connect info = getPostRes.getConnects().get(i);
                            payments.add(info);
                        }
                        adapter = new StudentConnectAdapter(getActivity(), payments);
                        listView.setAdapter(adapter);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(getActivity(), PaymentDetailsActivity.class);
                                // Looks the id up in the captured reply rather than in payments;
                                // both hold the same items in the same order. For example, tapping
                                // row 0 stores getConnects().get(0).getConnectId() before
                                // PaymentDetailsActivity starts.
                                session.setRowIdAlt(getPostRes.getConnects().get(position).getConnectId());
                                startActivity(intent);
                            }
                        });


                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading the reply shows the empty view; the list is left as it
            // was.
            emptyView.setVisibility(View.VISIBLE);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }

    @Override
    public void onMapResponse(Map params, int endPoint) {

    }

    public interface OnTitleListener {
        /**
         * Receives a screen title: "My Payments" from onCreateView and "Dashboard" from onDetach.
         */
        public void selectScreen(String screenName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without OnTitleListener makes attachment fail with a RuntimeException.
        if (context instanceof PaymentsFragment.OnTitleListener) {
            listener = (PaymentsFragment.OnTitleListener) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called. That method then empties the shared menu,
        // so no toolbar items show on this screen.
        setHasOptionsMenu(true);
        // Opts MoEHelper out of IMEI collection when the fragment is created.
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");

        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my_payments, container, false);
        // listener was set in onAttach, which runs before this, so the title is sent each time the
        // view is rebuilt.
        if (listener != null) {
            listener.selectScreen("My Payments");

        }
        return rootView;
    }

    View rootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets the host's title to Dashboard as the fragment leaves. It relies on onAttach
        // having set listener, since nothing here clears it.
        listener.selectScreen("Dashboard");
    }

    @Override
    public void onStart() {
        super.onStart();
        // moEHelper is assigned in onViewCreated, which runs before onStart.
        moEHelper.onFragmentStart(getActivity(), getActivity().toString());
    }

    @Override
    public void onStop() {
        super.onStop();
        moEHelper.onFragmentStop(getActivity(), getActivity().toString());
    }
    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {

        try {

            super.onViewCreated(view, savedInstanceState);
            listView = (ListView) view.findViewById(R.id.paymentStudent);
            emptyView = (LinearLayout) view.findViewById(R.id.student_unavailable);
            session = new AppPreferences(getActivity());
            moEHelper = new MoEHelper(getActivity());
            // Called before the analytics event and the cast, so the request is already queued
            // even if either of them throws.
            fetchPayments();

            // Logs the user id and the hour in 12-hour form with an AM/PM marker; for example,
            // 15:20 gives "03 PM" in an English locale.
            Answers.getInstance().logCustom(new CustomEvent("Connect Payments")
                    .putCustomAttribute("UserID", session.getUserId())
                    .putCustomAttribute("Time", String.valueOf(new SimpleDateFormat("hh a").format(Calendar.getInstance().getTime()))));
            ((MainActivity) getActivity()).showFab();
        } catch (
                Exception e) {
            // Catches failures from this method, including a ClassCastException from the
            // MainActivity cast when the host is another activity; they are only printed.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }


}
