/*
 * Shows a fixed list of three concern categories and, in the background, fetches the tutor's
 * accepted demos and payment-related connects. Both requests start from onViewCreated and answer
 * the same callbacks, which branch on the request code; each non-empty reply is stored in
 * preferences as a set of "(id)name" strings plus a "true"/"false" status flag. A failed request
 * shows a dialog whose retry button reruns the matching load. The host activity must implement
 * OnTitleChangeListener and receives the screen title on view creation and "Dashboard" on detach.
 * Opening the view also logs an analytics event with the user id and the hour.
 */
package com.evrara.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.evrara.adapters.ConcernTypeAdapter;
import com.evrara.model.AcceptedDemosResponse;
import com.evrara.model.AuthToken;
import com.evrara.model.ConnectsResponse2;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.DividerItemDecoration;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Both listener interfaces pass a request code, which is how one fragment handles the demo request
 * and the connect request.
 */
public class RaiseConcernFragment extends Fragment implements Response.ErrorListener, Response.Listener {


    private String param1Value;
    private String param2Value;
    private View rootView;
    private RecyclerView recyclerView;
    private OnTitleChangeListener listener;
    private AppPreferences sessionPrefs;
    /**
     * Backing list shared with the adapter; onViewCreated creates it before the adapter and before
     * addConcernTypes fills it.
     */
    private ArrayList concernItems;
    /**
     * Rebuilt on each demo reply and only used to build the set saved in preferences.
     */
    private ArrayList concernTypeItems;
    /**
     * Rebuilt on each connect reply; like the demo list, only feeds the set saved in preferences.
     */
    private ArrayList setupItems;
    private ConcernTypeAdapter concernAdapter;
    private MoEHelper moEHelper;

    public RaiseConcernFragment() {
        // Required empty public constructor
    }
    /**
     * The retry button reruns the load matching the failed request code; any other code just
     * closes the dialog.
     */
    private void showAlert(final String message, final Context context, int requestCode) {
        new android.app.AlertDialog.Builder(context,android.app.AlertDialog.THEME_HOLO_LIGHT).setMessage(message)
                .setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true)
                .setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(requestCode == Endpoints.RequestCodes.acceptedDemos)
                        {
                            loadAcceptedConcerns();
                        }
                        else if(requestCode == Endpoints.RequestCodes.tutorConnects)
                        {
                            loadSetupData();
                        }

                        dialog.dismiss();
                    }
                }).show();
    }
    /**
     * Appends the three fixed categories in the order Connect, Demo, General without clearing
     * first; onViewCreated makes a fresh list, so a rebuilt view still shows exactly three rows.
     */
    private void addConcernTypes()
    {
        AuthToken generalItem = new AuthToken("Connect");
        concernItems.add(generalItem);
        AuthToken complaintItem = new AuthToken("Demo");
        concernItems.add(complaintItem);
        AuthToken serviceItem = new AuthToken("General");
        concernItems.add(serviceItem);
        // Tells the adapter rows were added so the RecyclerView redraws them.
        concernAdapter.notifyDataSetChanged();
    }
    /**
     * POSTs type "Accepted" and the tutor id; the reply is handled in onResponse under the
     * acceptedDemos code.
     */
    public void loadAcceptedConcerns() {
        Map<String, String> getAcceptedParams = new HashMap<>();
        getAcceptedParams.put(Endpoints.DemoBooking.typeKey, "Accepted");
        getAcceptedParams.put(Endpoints.DemoBooking.tutorIdKey,sessionPrefs.getUserId());
        Log.e("getAcceptedParams",getAcceptedParams.toString());
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            GsonRequest<AcceptedDemosResponse> getBoardsRequest = new GsonRequest<AcceptedDemosResponse>(Request.Method.POST, Endpoints.DemoBooking.url,
                    this, this, Endpoints.RequestCodes.acceptedDemos, AcceptedDemosResponse.class);
            getBoardsRequest.setShouldCache(false);
            getBoardsRequest.setParams(getAcceptedParams);
            // One retry, with the timeout growing from 30 s to 60 s on that retry.
            getBoardsRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            UiHelper.showLoading(getActivity());
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(getBoardsRequest);
        }
        else
        {
            // Offline: shows the generic web-service error text with no retry button, and nothing
            // is queued.
            UiHelper.showAlert(getResources().getString(R.string.webservice_error),getActivity());
        }
    }


    // Request failed: show a retry dialog for the failed request
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Ignores errors that arrive after detach, since getResources() and the dialog need an
        // attached fragment.
        if((getActivity() != null) && (isAdded())) {
            // NoConnectionError extends NetworkError in Volley, so it is tested before
            // NetworkError to get its own message.
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                showAlert(getResources().getString(R.string.timeout_error), getContext(), requestCode);
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                showAlert(getResources().getString(R.string.no_connection), getContext(), requestCode);
            } else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                showAlert(getResources().getString(R.string.auth_failure), getContext(), requestCode);
            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                showAlert(getResources().getString(R.string.server_eror), getContext(), requestCode);
            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                showAlert(getResources().getString(R.string.netowork_error), getContext(), requestCode);
            } else {
                UiHelper.dismissLoading();
                showAlert(getResources().getString(R.string.webservice_error), getContext(), requestCode);
            }
        }
    }

    // Request succeeded: store the returned demos or connects in the preferences
    @Override
    public void onResponse(Object response, int requestCode) {
        try
        {
            // Two separate checks; a request code matches at most one of them.
            if (requestCode == Endpoints.RequestCodes.acceptedDemos)
            {
                if (response != null) {
                    AcceptedDemosResponse demosResponse = (AcceptedDemosResponse) response;
                    concernTypeItems = new ArrayList();
                    if (!demosResponse.getAcceptedDemos().isEmpty()) {
                        for (int i = 0; i < demosResponse.getAcceptedDemos().size(); i++) {
                            // Each demo becomes "(id)name"; for demo id 42 and student "A" the
                            // entry is "(42)A".
                            String demoItem = "(" + demosResponse.getAcceptedDemos().get(i).getDemoId() + ")" + demosResponse.getAcceptedDemos().get(i).getStudent();
                            concernTypeItems.add(demoItem);
                        }
                        // The HashSet drops duplicate strings and loses the server's order.
                        Set<String> acceptedItems = new HashSet<String>();
                        acceptedItems.addAll(concernTypeItems);
                        sessionPrefs.setDemoSet(acceptedItems);
                        // The status is stored as the string "true", not a boolean.
                        sessionPrefs.setDemoStatus("true");
                    }
                    else
                    {
                        // With no demos only the flag changes to "false"; a set saved earlier
                        // stays in preferences.
                        sessionPrefs.setDemoStatus("false");
                    }

                }
                UiHelper.dismissLoading();
            }
            if(requestCode == Endpoints.RequestCodes.tutorConnects)
            {
                if (response != null) {
                    ConnectsResponse2 response2= (ConnectsResponse2) response;
                    setupItems = new ArrayList();
                    // Unlike the demo branch, a null connect list is handled here and treated like
                    // an empty one.
                    if (response2.getConnects() != null && !response2.getConnects().isEmpty())
                    {
                        for (int i = 0; i < response2.getConnects().size(); i++) {
                            // Same "(id)name" format as the demos, using the connect id and
                            // student name.
                            String connectItem = "(" + response2.getConnects().get(i).getConnectId() + ")" + response2.getConnects().get(i).getStudentName();
                            setupItems.add(connectItem);
                        }
                        Set<String> connectItems = new HashSet<String>();
                        connectItems.addAll(setupItems);
                        // Saved as a set, so identical id and name pairs appear once.
                        sessionPrefs.setConnectSet(connectItems);
                        sessionPrefs.setStatusFlag("true");
                    }
                    else
                    {
                        // With no connects only the flag is set to "false"; any earlier connect
                        // set stays.
                        sessionPrefs.setStatusFlag("false");
                    }

                }
                UiHelper.dismissLoading();
            }
        }
        catch (Exception e)
        {
            // Exceptions, such as a cast failure on an unexpected response, are only printed and
            // nothing is stored.
            e.printStackTrace();
        }

    }

    /**
     * Not used by the Gson requests in this fragment.
     */
    @Override
    public void onMapResponse(Map response, int requestCode) {
    }

    /**
     * POSTs task "GetConnects", the tutor id and option "TutorPayment"; the reply is handled under
     * the tutorConnects code.
     */
    public void loadSetupData()
    {
        try
        {
            Map<String,String> getConnectsParams = new HashMap<String, String>();
            getConnectsParams.put(Endpoints.ConnectRequest.taskKey,"GetConnects");
            getConnectsParams.put(Endpoints.ConnectRequest.tutorIdKey,sessionPrefs.getUserId());
            getConnectsParams.put(Endpoints.ConnectRequest.optionKey,"TutorPayment");
            Log.e("setupParams",getConnectsParams.toString());
            if (NetworkUtils.isNetworkAvailable(getActivity())) {


                GsonRequest<ConnectsResponse2> getConnectRequest = new GsonRequest<ConnectsResponse2>(Request.Method.POST, Endpoints.ConnectRequest.url,
                        this, this, Endpoints.RequestCodes.tutorConnects, ConnectsResponse2.class);
                getConnectRequest.setShouldCache(false);
                getConnectRequest.setParams(getConnectsParams);
                // Three retries: timeouts of 30, 60, 120 and 240 s across the four attempts, since
                // multiplier 1.0 doubles each one.
                getConnectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));

                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(getConnectRequest);
            }
            else
            {
                // Offline text differs from loadAcceptedConcerns; again no retry button.
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available),getActivity());
            }
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError oom)
        {
            // OutOfMemoryError needs its own catch because it is not an Exception.
            ErrorLogger.logError(getActivity().toString(),oom);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails with a RuntimeException unless the host implements
        // OnTitleChangeListener.
        if (context instanceof OnTitleChangeListener) {
            listener = (OnTitleChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onStart and onStop use it.
        moEHelper = new MoEHelper(getActivity());

        setHasOptionsMenu(true);
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(),true);
        // Must exist before onViewCreated, whose loads read the user id from it.
        sessionPrefs = new AppPreferences(getActivity());
        if (getArguments() != null) {
            param1Value = getArguments().getString("param1");
            param2Value = getArguments().getString("param2");
        }


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.fragment_type_of_concern, container, false);
        // Passes the localized concern title to the host.
        if(listener!=null)
            listener.selectScreen(getResources().getString(R.string.raise_concern_small));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Safe without a null check because onAttach either set the listener or threw.
        listener.selectScreen("Dashboard");
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with onFragmentStop under the same screen name for analytics.
        moEHelper.onFragmentStart(getActivity(), getResources().getString(R.string.raise_concern_small));
    }

    @Override
    public void onStop() {
        super.onStop();
        moEHelper.onFragmentStop(getActivity(),getResources().getString(R.string.raise_concern_small));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try
        {
            super.onViewCreated(view, savedInstanceState);
            // The adapter and its backing list are built here, so they are fresh whenever the view
            // is rebuilt.
            recyclerView = (RecyclerView) view.findViewById(R.id.list);
            concernItems = new ArrayList();
            concernAdapter = new ConcernTypeAdapter(concernItems);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
            recyclerView.setAdapter(concernAdapter);
            concernAdapter.onConcernEvent(this);
            addConcernTypes();
            // Both requests are queued right away and may reply in either order; onResponse routes
            // each by its request code.
            loadAcceptedConcerns();

            loadSetupData();
            // "hh a" gives the hour on a 12-hour clock with an AM/PM marker; 14:30 is logged as
            // "02 PM".
            SimpleDateFormat sdf   = new SimpleDateFormat("hh a");
            String tm     = sdf.format(Calendar.getInstance().getTime());
            // Analytics event recording who opened the screen and at what hour.
            Answers.getInstance().logCustom(new CustomEvent("Raise Concern")
                    .putCustomAttribute("UserID",sessionPrefs.getUserId())
                    .putCustomAttribute("Time",String.valueOf(tm)));
            ((MainActivity)getActivity()).showFab();

        }
        catch (Exception e)
        {
            // Any setup failure, including a failed cast when the host is not MainActivity, is
            // only printed.
            e.printStackTrace();
        }
    }


    /**
     * Implemented by the host activity to show which screen is active; this fragment sends the
     * concern title and "Dashboard".
     */
    public interface OnTitleChangeListener {
        public void selectScreen(String title);
    }

}
