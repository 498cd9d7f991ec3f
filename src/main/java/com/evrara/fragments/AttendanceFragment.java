/*
 * Shows the tutor's students for attendance. Once the view exists it posts a request for the
 * tutor's students; the reply shows a net-time value and fills the list. Tapping a student stores
 * that student's board, class and ids in preferences, then either opens the attendance marking
 * screen or, when location is off, asks for location settings. A failed request shows a dialog
 * whose retry button reloads the list. The host activity must implement OnTitleChangeListener,
 * which is given the screen title when the view is built and "Dashboard" on detach; tapping the
 * net-time text opens the yearly attendance screen.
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
import android.widget.TextView;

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
import com.evrara.activities.AttendanceMarkActivity;
import com.evrara.activities.MainActivity;
import com.evrara.activities.YearlyAttendanceActivity;
import com.evrara.adapters.AttendanceTrackerAdapter;
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.model.ConnectsResponse;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.LocationService;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Both listener interfaces used here pass a request code with each callback, so one fragment can
 * answer several requests and tell them apart.
 */
public class AttendanceFragment extends Fragment implements View.OnClickListener,Response.ErrorListener,Response.Listener {


    private String param1Value;
    private String param2Value;
    private View rootView;
    private ListView studentList;
    private LinearLayout unavailableLayout;
    /**
     * Replaced by a new list on every non-empty reply; the adapter and the item-click listener
     * both index into this same list by position.
     */
    private ArrayList<ConnectsResponse.ConnectEntry> students;
    private AttendanceTrackerAdapter studentAdapter;
    /**
     * Set in onAttach, which throws if the host does not implement the interface, so onDetach can
     * use it without a null check.
     */
    private OnTitleChangeListener listener;
    private AppPreferences sessionPrefs;
    private MoEHelper moEHelper;
    private static AlertDialog.Builder alertBuilder;
    /**
     * Shows the net time from the last reply and doubles as the link to the yearly attendance
     * screen.
     */
    private TextView netTimeText;

    public AttendanceFragment() {
        // Required empty public constructor
    }
    /**
     * Only the student-list request code triggers a reload; for any other code the dialog just
     * closes.
     */
    private void onRetryClick(int requestCode, DialogInterface dialog, int which) {
        if(requestCode == Endpoints.RequestCodes.myStudents)
        {
            loadStudents();
        }
        dialog.dismiss();
    }

    /**
     * Builds a new dialog each time; the failed request's code is captured so the retry button
     * knows what to rerun.
     */
    private void showAlert(final String message, final Context context, int requestCode) {
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setMessage(message)
                .setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry, (dialog, which) -> {
                    onRetryClick(requestCode, dialog, which);
                }).show();
    }


    /**
     * Sends the tutor id from preferences with type "MyStudent" as POST parameters; the reply
     * arrives later in onResponse or onErrorResponse, and both dismiss the loading indicator shown
     * here.
     */
    public void loadStudents()
    {
        try
        {

            Map<String,String> getStudentsParams = new HashMap<String, String>();
            getStudentsParams.put(Endpoints.ProfileUpdate.typeKey,"MyStudent");
            getStudentsParams.put(Endpoints.StudentRequest.tutorIdKey,sessionPrefs.getUserId());
            // Logs the outgoing parameters at error level.
            Log.e("getBoardsParams",getStudentsParams.toString());
            if (NetworkUtils.isNetworkAvailable(getActivity())) {


                GsonRequest<ConnectsResponse> getStudentRequest = new GsonRequest<ConnectsResponse>(Request.Method.POST, Endpoints.StudentRequest.url,
                        this, this, Endpoints.RequestCodes.myStudents, ConnectsResponse.class);
                // Caching is off, so every load asks the server again instead of reusing an
                // earlier list.
                getStudentRequest.setShouldCache(false);
                getStudentRequest.setParams(getStudentsParams);
                // 30 s first timeout, one retry; with multiplier 1.0 Volley adds the current
                // timeout to itself, so the retry waits 60 s.
                getStudentRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(getStudentRequest);
            }
            else
            {
                // Offline case: a plain alert with no retry button, and no request is queued.
                UiHelper.showAlert(getResources().getString(R.string.internet_alert),getActivity());
            }
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError oom)
        {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be
            // logged.
            ErrorLogger.logError(getActivity().toString(),oom);
        }
    }

    // Request failed: show a retry dialog for the failed request
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Replies can arrive after the fragment is detached; getResources() and the dialog need an
        // attached fragment, so a late error is ignored.
        if((getActivity() != null) && (isAdded())) {
            // Order matters: in Volley NoConnectionError is a subclass of NetworkError, so it must
            // be tested first or it would get the generic network message.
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
                // Catches every other VolleyError type, such as a parse failure, with the generic
                // web-service message.
                showAlert(getResources().getString(R.string.webservice_error), getContext(), requestCode);
            }
        }
    }

    // Request succeeded: fill the student list
    @Override
    public void onResponse(Object response, int requestCode) {
        try
        {
            if (requestCode == Endpoints.RequestCodes.myStudents)
            {
                if (response != null) {
                    ConnectsResponse response1 = (ConnectsResponse) response;
                    // Set before the list check, so the net time updates even when no students
                    // come back.
                    netTimeText.setText(response1.getNetTime()+"");

                    // A null list changes neither the list nor the empty-state layout; only the
                    // loading indicator is dismissed below.
                    if(response1.getNewConnects()!=null)
                    {
                        if(!response1.getNewConnects().isEmpty())
                        {
                            students = new ArrayList<ConnectsResponse.ConnectEntry>();
                            if(response1.getNewConnects()!=null)
                            {
                                students.addAll(response1.getNewConnects());
                            }

                            studentAdapter = new AttendanceTrackerAdapter(getActivity(), students);
                            studentList.setAdapter(studentAdapter);
                            studentList.setScrollingCacheEnabled(false);
                            ListViewHeightUtils.setListViewHeight(studentList);
                            UiHelper.dismissLoading();
                            // A new listener is set on each reply; it reads the current students
                            // list by the tapped position.
                            studentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                                    {
                                        // Board is lowercased before storing, and the intent below
                                        // passes it in its original case. A null board is stored
                                        // as an empty string.
                                        String board = students.get(position).getBoard();
                                        String boardLower = board != null ? board.toLowerCase() : "";
                                        // All of these preferences are written before the location
                                        // check, so the selection is saved even when the marking
                                        // screen does not open.
                                        sessionPrefs.setBoardName(boardLower);
                                        sessionPrefs.setProfileClass(students.get(position).getClassName());
                                        sessionPrefs.setProfileBoard(boardLower);
                                        sessionPrefs.setStudentId(students.get(position).getStudentId());
                                        sessionPrefs.setRowId(students.get(position).getRowId());
                                        // With location off no screen opens; LocationService is
                                        // asked to check the settings and the user has to tap
                                        // again.
                                        if(AppUtils.isLocationEnabled(getContext()))
                                        {
                                            Intent intent = new Intent(getActivity(),AttendanceMarkActivity.class);
                                            // The marking screen gets the row id, student name and
                                            // the board in its original case.
                                            intent.putExtra("rowID",students.get(position).getRowId());
                                            intent.putExtra("student_name",students.get(position).getStudent());
                                            intent.putExtra("board",students.get(position).getBoard());
                                            getActivity().startActivity(intent);
                                        }
                                        else
                                        {
                                            LocationService mLocationService = new LocationService(getContext());
                                            mLocationService.checkLocationSettings();
                                        }

                                    }
                                }
                            });
                        }
                        else
                        {
                            // Empty list: show the "no students" layout and hide the list.
                            unavailableLayout.setVisibility(View.VISIBLE);
                            studentList.setVisibility(View.GONE);
                        }

                    }

                }
                // Runs for every student-list reply, including a null response.
                UiHelper.dismissLoading();
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a cast failure on an unexpected response type, still
            // dismisses loading and offers a retry if the fragment is attached.
            e.printStackTrace();
            UiHelper.dismissLoading();
            if((getActivity() != null) && (isAdded())) {
                showAlert(getResources().getString(R.string.webservice_error), getContext(), requestCode);
            }
        }
        catch (OutOfMemoryError oome)
        {
            ErrorLogger.logError(getActivity().toString(),oome);
        }


    }

    /**
     * Not used by the requests in this fragment, which all go through GsonRequest.
     */
    @Override
    public void onMapResponse(Map response, int requestCode) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnTitleChangeListener or attaching fails with a
        // RuntimeException.
        if (context instanceof OnTitleChangeListener) {
            listener = (OnTitleChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }




    @Override
    public void onClick(View v) {
        {
            // Only the net-time view is registered with this listener.
            switch (v.getId())
            {
                case R.id.net_time:
                    AppUtils.openActivity(getActivity(), YearlyAttendanceActivity.class);

                    break;
                default:

                    break;

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);

            // Needed for onCreateOptionsMenu to be called, which then clears the menu.
            setHasOptionsMenu(true);
            getActivity().setTitle(getResources().getString(R.string.attendance));
            sessionPrefs = new AppPreferences(getActivity());
            moEHelper = new MoEHelper(getActivity());
            // Opts this app out of IMEI collection by the push library.
            MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(),true);
            // Arguments are optional; without them both values stay null.
            if (getArguments() != null) {
                param1Value = getArguments().getString("param1");
                param2Value = getArguments().getString("param2");
            }

            // Records a visit to this screen under the localized attendance title.
            AppUtils.logUserAction(getResources().getString(R.string.attendance),getActivity());

        }
        catch (Exception e)
        {
            // Setup failures are logged rather than crashing the screen.
            ErrorLogger.logError(getActivity().toString(),e);
        }
        catch (OutOfMemoryError oom)
        {
            ErrorLogger.logError(getActivity().toString(),oom);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item, including ones the host activity added, so this screen shows an
        // empty options menu.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_attendance, container, false);
        // The null check guards against onCreateView running without onAttach having set the
        // listener.
        if(listener!=null)
            listener.selectScreen("Attendance");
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
        // Hands the title back to the dashboard when this fragment leaves.
        listener.selectScreen("Dashboard");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onFragmentStop so the analytics library sees the visible time of this
        // screen.
        moEHelper.onFragmentStart(getActivity(),"Attendance Students List");
    }

    @Override
    public void onStop() {
        super.onStop();
        moEHelper.onFragmentStop(getActivity(),"Attendance Students List");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try
        {
            super.onViewCreated(view, savedInstanceState);
            getActivity().setTitle(getResources().getString(R.string.attendance));
            // All three views must be found before loadStudents, because the reply handlers write
            // to them.
            studentList = (ListView) view.findViewById(R.id.student_list);
            netTimeText  = (TextView) view.findViewById(R.id.net_time);
            unavailableLayout  = (LinearLayout) view.findViewById(R.id.student_unavailable);
            // Starts the network load; its result fills the views found above.
            loadStudents();
            netTimeText.setOnClickListener(this);
            ((MainActivity)getActivity()).showFab();
        }
        catch (Exception e)
        {
            // Exceptions here, including a failed cast when the host is not MainActivity, are only
            // printed.
            e.printStackTrace();
        }
        catch (OutOfMemoryError oom)
        {
            ErrorLogger.logError(getActivity().toString(),oom);
        }
    }


    /**
     * Implemented by the host activity to show which screen is active; receives "Attendance" or
     * "Dashboard" from this fragment.
     */
    public interface OnTitleChangeListener {
        public void selectScreen(String title);
    }
}
