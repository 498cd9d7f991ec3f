/*
 * Shows the tutor's new students fetched from the server, or an empty-state layout when there are
 * none. onViewCreated sets up the session and view references and then calls fetchStudents, which
 * posts a Volley request tagged requestCode119. The reply reaches onResponse, which fills the
 * list, or onErrorResponse, which shows a dialog whose Retry button calls fetchStudents again.
 * Tapping a row stores that student's row id in the preferences and opens
 * NewStudentDetailActivity. MoEHelper is told of start and stop, which relies on onViewCreated
 * having created it first.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.android.volley.Request;
import com.android.volley.json.GsonRequest;

import com.evrara.R;
import com.evrara.activities.NewStudentDetailActivity;
import com.evrara.adapters.StudentListAdapter;
import com.evrara.model.ConnectsResponse;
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

public class NewStudentFragment extends Fragment implements com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener {


    /**
     * Created in onViewCreated. fetchStudents reads the tutor id from it and the row click handler
     * writes into it, so any call that uses it must come after onViewCreated.
     */
    AppPreferences session;

    private ListView listView;
    private MoEHelper moEHelper;

    private StudentListAdapter adapter;

    LinearLayout emptyView;

    /**
     * Entries of the latest reply. It is replaced on each response, not appended to. The click
     * handler indexes it by the tapped row position, so it must keep the same order as the
     * adapter's data.
     */
    ArrayList<ConnectsResponse.ConnectEntry> students;

    public NewStudentFragment() {
        // Required empty public constructor
    }



    /**
     * Builds a cancelable alert with a single Retry button. Retry re-runs fetchStudents only when
     * the failed request carried requestCode119; for any other code the button just closes the
     * dialog.
     */
    private void showErrorDialog(String errorMessage, Context mContext, final int requestCode1) {
        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setMessage(errorMessage).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (requestCode1 == ApiConstants.Endpoints.RequestCodes.requestCode119) {
                    fetchStudents();
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Posts the MyStudent query for the logged-in tutor. When the device is offline it shows an
     * alert and sends nothing, so no loading indicator is opened.
     */
    public void fetchStudents() {
        try {
            Map<String, String> params = new HashMap();
            params.put(ApiConstants.Endpoints.ProfileUpdate.typeKey, "MyStudent");
            params.put(ApiConstants.Endpoints.StudentRequest.tutorIdKey, session.getUserId());
            Log.e("getBoardsParams", params.toString());
            if (NetworkUtils.isOnline(getActivity())) {
                final GsonRequest<ConnectsResponse> myReq = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.StudentRequest.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode119, ConnectsResponse.class);
                // Caching is off, so every call asks the server again instead of reusing an
                // earlier list.
                myReq.setShouldCache(false);
                myReq.setParams(params);
                // Volley retry policy with a 30000 ms first timeout and up to 3 retries. A
                // multiplier of 1.0 makes Volley double the timeout on each retry: 30, 60, 120,
                // then 240 seconds.
                myReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 3, 1.0f));
                // The indicator opened here is closed by onResponse or onErrorResponse.
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(myReq);
            } else {
                UiHelper.showAlert("Connect your internet", getActivity());
            }
        } catch (Exception e) {
            // Other exceptions are only printed, and no dialog is shown.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error, int requestCode) {
        // A reply can arrive after the fragment has left its activity. Then getResources and the
        // dialog would have nothing to attach to, so the handler does nothing at all.
        if (getActivity() != null && isAdded()) {
            // Each branch closes the loading indicator and picks a message for the error type.
            // NoConnectionError is tested before NetworkError because Volley makes it a subclass
            // of NetworkError, so the later test would otherwise catch it.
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
        try {
            // Only replies tagged requestCode119 are handled. The indicator is closed inside this
            // branch after the list has been updated.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode119) {
                if (response != null) {

                    final ConnectsResponse getPostRes = (ConnectsResponse) response;
                    // A fresh list for each reply, so a repeated fetch never shows entries twice.
                    students = new ArrayList<>();
                    // If the reply has no newConnects list at all, neither the list nor the empty
                    // view changes; only the loading indicator is closed.
                    if(getPostRes.getNewConnects() !=null){
                        if (!getPostRes.getNewConnects().isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        students.addAll(getPostRes.getNewConnects());
                        // A new adapter is built over students on every reply rather than updating
                        // the old one.
                        adapter = new StudentListAdapter(getActivity(), students);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        listView.setScrollingCacheEnabled(false);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Reads the tapped entry from the students field at tap time. For
                                // example, tapping the third row stores students.get(2).getRowId()
                                // in the preferences, then the detail screen opens.
                                session.setRowId(students.get(position).getRowId());
                                AppUtils.openActivity(getActivity(),NewStudentDetailActivity.class);
                            }
                        });

                    } else {
                        // An empty list shows the empty-state layout in place of the list.
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);

                    }
                        }

                }
                UiHelper.dismissLoading();
            }
        } catch (Exception e) {
            // A parse or cast failure closes the indicator. If the fragment is still attached, it
            // offers the same Retry dialog used for network errors.
            e.printStackTrace();
            UiHelper.dismissLoading();
            if (getActivity() != null && isAdded()) {
                showErrorDialog(getResources().getString(R.string.webservice_error), getContext(), requestCode);
            }
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }

    @Override
    public void onMapResponse(Map params, int endPoint) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts MoEHelper out of IMEI collection as soon as the fragment is created, before any
        // view exists.
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frag_new_student, container, false);
        return rootView;
    }

    View rootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the inflated view so the fragment does not keep it after the view is destroyed.
        rootView = null;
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
    public void onViewCreated(View view, Bundle savedInstanceState) {

        try {

            super.onViewCreated(view, savedInstanceState);
            // The session and both views must be set before fetchStudents runs. It reads the tutor
            // id, and its reply later writes into listView and emptyView.
            session = new AppPreferences(getActivity());
            moEHelper = new MoEHelper(getActivity());
            listView = (ListView) view.findViewById(R.id.new_student_list);
            emptyView = (LinearLayout) view.findViewById(R.id.student_unavailable);
            fetchStudents();

        } catch (
                Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }




}
