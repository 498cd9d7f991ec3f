/*
 * Loads the attendance entries of one cycle from the server and shows them in a list. newInstance
 * puts the cycle id into the arguments, and onCreate reads it back and calls fetchAttendance at
 * once. fetchAttendance posts a form request through the shared Volley queue under requestCode225,
 * with this fragment as both the success and the error listener. onResponse copies the returned
 * details into items and binds a fresh AttendanceAdapter to listView, so onViewCreated must have
 * assigned listView before the answer is delivered. onErrorResponse maps the error type to a
 * message in a dialog whose retry button re-posts the same cycle.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.adapters.AttendanceAdapter;
import com.evrara.model.TimesheetResponse;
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

public class AttendanceDetailsFragment extends Fragment implements com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener {
    MoEHelper moEHelper;
    /**
     * Rebuilt from scratch on every requestCode225 response, so entries from two requests are
     * never mixed.
     */
    ArrayList<TimesheetResponse.TimesheetEntry> items;
    AppPreferences session;
    ListView listView;
    private AttendanceFragmentListener listener;
    /**
     * Argument key under which newInstance stores the cycle id that onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Kept in a field so the retry button in showErrorDialog can request the same cycle again.
     */
    private String cycleId;
    private AttendanceAdapter adapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment AttendanceDetailsFragment.
     */

    public static AttendanceDetailsFragment newInstance(String param1) {
        // The string passed here becomes cycleId in onCreate, which starts the fetch right away; a
        // fragment created without arguments skips the fetch.
        AttendanceDetailsFragment fragment = new AttendanceDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    private void showErrorDialog(String text, Context context, final int RequestCodes) {
        new AlertDialog.Builder(context, 3).setMessage(text).setTitle("Alert !")
                .setIcon(R.drawable.nabu).setCancelable(true)
                .setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Only requestCode225 is retried; for any other code the button just
                        // closes the dialog.
                        if (RequestCodes == ApiConstants.Endpoints.RequestCodes.requestCode225) {
                            fetchAttendance(cycleId);
                        }

                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Posts the "GetDetailsByCycle" query for the given cycle and the stored row id. The answer
     * arrives in onResponse(Object, int) under requestCode225.
     */
    private void fetchAttendance(String cycleId) {
        try {

            Map<String, String> tutorNotificationParams = new HashMap<>();
            tutorNotificationParams.put(ApiConstants.Endpoints.AttendanceParams.typeKey, "GetDetailsByCycle");
            tutorNotificationParams.put(ApiConstants.Endpoints.AttendanceParams.idKey, session.getRowIdOrNull());
            tutorNotificationParams.put(ApiConstants.Endpoints.AttendanceParams.selectcycleKey, cycleId);
            Log.e("attendenceWS", tutorNotificationParams.toString());

            // When offline, no request is queued and no loading indicator is shown; only an alert
            // appears.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                GsonRequest<TimesheetResponse> gsonRequest = new GsonRequest<TimesheetResponse>(com.android.volley.Request.Method.POST, ApiConstants.Endpoints.AttendanceParams.url,
                        this, this, ApiConstants.Endpoints.RequestCodes.requestCode225, TimesheetResponse.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(tutorNotificationParams);
                // 30 s initial timeout and up to 3 retries; with a backoff multiplier of 1.0
                // Volley doubles the timeout on each retry, so the attempts wait 30, 60, 120 and
                // 240 s, about 7.5 minutes in the worst case.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                // Shown before the request is queued; onResponse or onErrorResponse dismisses it.
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(gsonRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }


    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {

        // The callback arrives asynchronously and may come after the fragment has left its
        // activity; getResources and getContext need it attached, so a detached fragment drops the
        // error.
        if (getActivity() != null && isAdded()) {
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.timeout_error), getContext(), requestCode);
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.no_connection), getContext(), requestCode);
            } else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.auth_failure), getContext(), requestCode);
            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.server_eror), getContext(), requestCode);

            } else if (error instanceof NetworkError) {
                // Reached only by NetworkError types other than NoConnectionError, which is a
                // Volley subclass of NetworkError and is caught by the earlier branch; swapping
                // the order would give it the generic network message.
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
        try {
            // Responses carrying any other request code are ignored.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode225) {
                if (response != null) {
                    TimesheetResponse attendence = (TimesheetResponse) response;
                    items = new ArrayList<>();
                    // Each entry's date is written to session, so after the loop only the last one
                    // remains; with three entries the third date is kept. An empty details list
                    // binds an empty adapter.
                    for (int i = 0; i < attendence.getDetails().size(); i++) {
                        items.add(attendence.getDetails().get(i));

                        session.setStatus(items.get(i).getDate());

                    }

                    // A new adapter replaces the previous one, so a retry shows only the latest
                    // result.
                    adapter = new AttendanceAdapter(getContext(), items);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    UiHelper.dismissLoading();
                }
            }


        } catch (Exception e) {
            // Any exception while reading or binding the response, such as a ClassCastException
            // from the cast, is printed and the loading indicator is still dismissed.
            e.printStackTrace();
            UiHelper.dismissLoading();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }

    /**
     * Map-shaped responses are not used by this screen; its data arrives through onResponse.
     */
    @Override
    public void onMapResponse(Map response, int requestCode) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AttendanceFragmentListener; otherwise attaching fails
        // with a RuntimeException.
        if (context instanceof AttendanceFragmentListener) {
            listener = (AttendanceFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fetch starts here, before onCreateView, so the request is queued before the view
        // exists. Any exception during setup is logged and does not crash the fragment.
        try {
            super.onCreate(savedInstanceState);
            session = new AppPreferences(getActivity());
            moEHelper = new MoEHelper(getActivity());
            MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);
            if (getArguments() != null) {
                cycleId = getArguments().getString(ARG_PARAM1);
                fetchAttendance(cycleId);
            }
        } catch (Exception e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_month_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the reference to the host so it is not kept after detaching.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop to report this screen under the same name while it is visible.
        moEHelper.onFragmentStart(getActivity(), "Attendance Details");
    }

    @Override
    public void onStop() {
        super.onStop();
        moEHelper.onFragmentStop(getActivity(), "Attendance Details");
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onResponse binds its adapter to this list, so it must be assigned before the response is
        // delivered.
        listView = (ListView) view.findViewById(R.id.list_nethrs_details);


    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface AttendanceFragmentListener {
    }
}
