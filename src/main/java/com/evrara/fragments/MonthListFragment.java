/*
 * Shows one year's month entries in a list. The year comes from the fragment arguments, onCreate
 * posts a GetMonthListByYear request to the attendance endpoint, and onResponse fills a
 * NetHoursAdapter for the list view. Because the request starts before the view exists, the
 * adapter is kept in a field and onViewCreated attaches it if the data came first. Failures show a
 * retry dialog that refetches the same year. On detach, the host activity, which must implement
 * OnFragmentInteractionListener, is sent "Dashboard".
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import com.evrara.adapters.NetHoursAdapter;
import com.evrara.model.HoursReport;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MonthListFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class MonthListFragment extends Fragment implements com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener {

    /**
     * Set in onAttach; onDetach calls it.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Read from the "param1" argument in onCreate and reused by the retry dialog.
     */
    private String year;
    ArrayList<HoursReport.HoursEntry>  monthList;
    ListView listView;
    /**
     * Built in onResponse; onViewCreated reuses it when the response arrived before the view.
     */
    NetHoursAdapter monthAdapter;

    MoEHelper moeHelper;

    View rootView;

    AppPreferences session;

    public MonthListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     *
     * @return A new instance of fragment MonthListFragment.
     */

    public static MonthListFragment newInstance(String param1) {
        // The year is stored under "param1", the key that onCreate reads back.
        MonthListFragment fragment = new MonthListFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            session = new AppPreferences(getActivity());
            moeHelper = new MoEHelper(getActivity());
            MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);
            // Without arguments there is no year, so no request is made and the list stays empty.
            if (getArguments() != null) {
                year = getArguments().getString("param1");
                fetchMonthList(year);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_month_list, container, false);
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView)view.findViewById(R.id.list_nethrs_details);
        // Covers a month list that loaded before the view was created; otherwise onResponse sets
        // the adapter itself.
        if (monthAdapter != null) {
            listView.setAdapter(monthAdapter);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must implement the listener; any other context fails at attach time with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Tells the host to go to "Dashboard" whenever this fragment detaches from its activity.
        listener.onFragmentInteraction("Dashboard");

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the fragment start to the push helper, keyed by the activity's string form.
        moeHelper.onFragmentStart(getActivity(), getActivity().toString());
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop reports the fragment stop, matching onStart.
        moeHelper.onFragmentStop(getActivity(), getActivity().toString());

    }

    /**
     * Only code 225 is retried, refetching the stored year; any other code just closes the dialog.
     */
    private void showRetryDialog(String message, Context context, final int MsgCode) {
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if (MsgCode == Endpoints.RequestCodes.requestCode225) {
                                    fetchMonthList(year);
                                }

                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Posts the year's month list request with the stored user id; the reply is handled in
     * onResponse under code 225.
     */
    private void fetchMonthList(String year) {
        try {
            Map<String, String> params = new HashMap<>();

            params.put(Endpoints.AttendanceParams.typeKey, "GetMonthListByYear");
            params.put(Endpoints.AttendanceParams.userIdKey, session.getUserId());
            params.put(Endpoints.AttendanceParams.yearKey, year);

            Log.e("attendenceWS", params.toString());

            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                GsonRequest<HoursReport> latestResltRequest = new GsonRequest<>(
                        Request.Method.POST, Endpoints.AttendanceParams.url, this, this,
                        Endpoints.RequestCodes.requestCode225, HoursReport.class);
                latestResltRequest.setShouldCache(false);
                latestResltRequest.setParams(params);
                // 30-second initial timeout and up to three automatic retries, with the timeout
                // grown by the backoff multiplier on each one.
                latestResltRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.f));
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(latestResltRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
            }
        }
        catch (Resources.NotFoundException e){
            // Only missing resources are caught here besides out-of-memory errors; other
            // exceptions reach the caller, and onCreate catches them.
            e.printStackTrace();

        }
        catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Errors are ignored after detach, since getResources and the dialog need an attached
        // activity.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        int Msgerror;
        UiHelper.dismissLoading();
        // NoConnectionError is a Volley subclass of NetworkError, so this order keeps its specific
        // message.
        if (error instanceof TimeoutError) {
            Msgerror = R.string.timeout_error;
        } else if (error instanceof NoConnectionError) {
            Msgerror = R.string.no_connection;
        } else if (error instanceof AuthFailureError) {
            Msgerror = R.string.auth_failure;
        } else if (error instanceof ServerError) {
            Msgerror = R.string.server_eror;
        } else if (error instanceof NetworkError) {
            Msgerror = R.string.netowork_error;
        } else {
            Msgerror = R.string.webservice_error;

        }
        showRetryDialog(getResources().getString(Msgerror), getContext(), requestCode);

    }



    @Override
    public void onResponse(Object response, int requestCode) {
        try {

            if (requestCode == Endpoints.RequestCodes.requestCode225) {
                UiHelper.dismissLoading();
                // A null response leaves the previous list and adapter in place.
                if (response != null) {

                    HoursReport responseInfo = (HoursReport) response;

                    monthList = new ArrayList<HoursReport.HoursEntry>();

                    // A null list in the response throws and is caught below.
                    for (int i = 0; i < responseInfo.getList().size(); i++) {
                        HoursReport.HoursEntry monthListResponce = responseInfo.getList().get(i);
                        monthList.add(monthListResponce);
                        // Called for each entry, so the preference ends up holding the last
                        // entry's name: entries Jan, Feb and Mar leave "Mar".
                        session.setStatus(monthList.get(i).getName());
                    }


                    // The adapter is assigned before listView is used. If the view does not exist
                    // yet, the next call throws and is caught, and onViewCreated attaches the
                    // stored adapter.
                    monthAdapter = new NetHoursAdapter(getActivity(),monthList);
                    listView.setAdapter(monthAdapter);
                    // The loading indicator is dismissed as soon as a code 225 response arrives.
                    listView.setScrollingCacheEnabled(false);

                    UiHelper.dismissLoading();
                }
            } else {
                // Other request codes are ignored.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }

    @Override
    public void onMapResponse(Map map, int i) {

    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives a target name; onDetach passes "Dashboard".
         */
        void onFragmentInteraction(String backTONet);
    }

}
