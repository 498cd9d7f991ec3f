/*
 * Lists the user's closed connects in a ListView and opens a detail screen for a tapped row.
 * onViewCreated creates AppPreferences, finds the list and empty view, and calls loadStudents.
 * loadStudents posts a MyStudent type and the user id to the student endpoint, tagged with
 * requestCode120. onResponse fills the list from getClosedConnects or shows the empty view; a tap
 * stores ids in AppPreferences and passes the row's fields as extras. Network errors lead to a
 * retry dialog, while exceptions in onResponse lead to a plain alert, and the fragment reports its
 * start and stop to the push helper.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.evrara.adapters.StudentListAdapter;
import com.evrara.activities.OldStudentDetailActivity;
import com.evrara.model.ConnectsResponse;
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
 * This fragment is both success and error callback for its own request; only requestCode120 is
 * acted on in onResponse and in the retry handler.
 */
public class ClosedStudentFragment extends Fragment implements Response.ErrorListener,
        Response.Listener
{

    /**
     * Package-private fields; session is created in onViewCreated and must exist before
     * loadStudents builds its parameters.
     */
    AppPreferences session;
    /**
     * Replaced on every response with the request code matched and a non-null body; the row click
     * handler reads it when tapped, so it always sees the latest list.
     */
    ArrayList<ConnectsResponse.ConnectEntry> students;
    LinearLayout emptyView;
    MoEHelper pushHelper;
    private StudentListAdapter adapter;
    private View rootView;
    private ListView listView;

    /**
     * Reloads only for requestCode120; the dialog is dismissed whatever the code.
     */
    private void onRetryClicked(final int requestCode, DialogInterface dialog, int which)
    {
        if (requestCode == Endpoints.RequestCodes.requestCode120)
        {
            loadStudents();
        }
        dialog.dismiss();
    }

    /**
     * Cancelable alert with a single Retry button; the lambda captures requestCode so
     * onRetryClicked knows which request to repeat.
     */
    private void showRetryDialog(String message, Context context, final int requestCode)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context,
                AlertDialog.THEME_HOLO_LIGHT);
        alert.setMessage(message).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, which) -> onRetryClicked(requestCode,
                        dialog, which)).show();
    }

    /**
     * Public, so a reload can be started from outside this fragment. If session is not set yet,
     * the resulting exception is printed and swallowed by the catch below and no request is sent.
     */
    public void loadStudents()
    {
        try
        {
            Map<String, String> params = new HashMap<>();
            params.put(Endpoints.ProfileUpdate.typeKey, "MyStudent");
            params.put(Endpoints.StudentRequest.tutorIdKey, session.getUserId());

            Log.e("getBoardsParams", params.toString());
            if (NetworkUtils.isOnline(getActivity()))
            {
                GsonRequest<ConnectsResponse> logoutRequest = new GsonRequest<>(
                        Request.Method.POST, Endpoints.StudentRequest.url,
                        this, this, Endpoints.RequestCodes.requestCode120,
                        ConnectsResponse.class);
                // Caching is off so each load reaches the server.
                logoutRequest.setShouldCache(false);
                logoutRequest.setParams(params);
                // 30 s first timeout, three retries, multiplier 1: Volley doubles the timeout
                // after each try, so the attempts wait 30, 60, 120 and 240 s, up to 450 s before
                // onErrorResponse.
                logoutRequest.setRetryPolicy(new
                        DefaultRetryPolicy(30000, 3, 1f));
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(logoutRequest);
            } else
            {
                // Offline: only an alert; the loading dialog has not been shown yet, so there is
                // nothing to dismiss.
                UiHelper.showAlert("Connect your internet", getActivity());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } catch (OutOfMemoryError e)
        {
            ErrorLogger.logError(getActivity().toString(), e);
        }

    }

    /**
     * Does nothing unless attached. Otherwise each branch dismisses the loading dialog and picks a
     * message, with NoConnectionError tested before its Volley superclass NetworkError so it keeps
     * its own text.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode)
    {
        if (getActivity() != null && isAdded())
        {
            String message = "";
            if (error instanceof TimeoutError)
            {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.timeout_error);
            } else if (error instanceof NoConnectionError)
            {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.no_connection);
            } else if (error instanceof AuthFailureError)
            {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.auth_failure);
            } else if (error instanceof ServerError)
            {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.server_eror);
            } else if (error instanceof NetworkError)
            {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.netowork_error);
            } else
            {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.webservice_error);
            }
            // Passing the request code lets Retry repeat the same request.
            showRetryDialog(message, getContext(), requestCode);
        }
    }

    /**
     * Handles only requestCode120; responses with any other code are ignored, including for the
     * loading dialog.
     */
    @Override
    public void onResponse(Object response, int requestCode)
    {
        try
        {
            if (requestCode == Endpoints.RequestCodes.requestCode120)
            {
                if (response != null)
                {

                    // The cast relies on requestCode120 having been paired with
                    // ConnectsResponse.class in loadStudents.
                    ConnectsResponse connectsResponse = (ConnectsResponse) response;
                    // students is reset before the null check, so a null closed-connects list
                    // leaves it empty while the views keep their previous visibility.
                    students = new ArrayList<>();
                    if (connectsResponse.getClosedConnects()
                            != null)
                    {
                        if (!connectsResponse.getClosedConnects().isEmpty())
                        {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            // addAll keeps server order, so list position p matches
                            // getClosedConnects().get(p), which the click handler reads its extras
                            // from.
                            students.addAll(connectsResponse
                                    .getClosedConnects());
                            // A new adapter replaces the previous one on each load rather than
                            // updating it.
                            adapter = new StudentListAdapter(getActivity(),
                                    students);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // Turns off the ListView drawing cache used while scrolling.
                            listView.setScrollingCacheEnabled(false);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int
                                        position, long id)
                                {
                                    // The row id is stored in preferences before the detail screen
                                    // starts, alongside the connect_id extra; the student id too,
                                    // for the result screen, as the hub does.
                                    session.setRowId(students.get(position).getRowId());
                                    session.setStudentID(students.get(position).getStudentId());
                                    Intent intent = new Intent(getActivity(),
                                            OldStudentDetailActivity.class);
                                    intent.putExtra("board", connectsResponse
                                            .getClosedConnects().get(position).getBoard());
                                    intent.putExtra("standard", connectsResponse
                                            .getClosedConnects().get(position).getClassName());
                                    intent.putExtra("subjects", connectsResponse
                                            .getClosedConnects().get(position).getSubject());
                                    intent.putExtra("days", connectsResponse
                                            .getClosedConnects().get(position).getDays());
                                    // The fee is sent as the R.string.rupees text followed by the
                                    // entry's raw fee value.
                                    intent.putExtra("fees", getResources().getString(R.string
                                            .rupees) + connectsResponse
                                            .getClosedConnects().get(position).getFees());
                                    intent.putExtra("student_name", connectsResponse
                                            .getClosedConnects().get(position).getStudent());
                                    // connect_id carries the same row id that was just stored in
                                    // preferences.
                                    intent.putExtra("connect_id", connectsResponse
                                            .getClosedConnects().get(position).getRowId());
                                    startActivity(intent);
                                }
                            });
                        } else
                        {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                }
                // Inside the request code check, so any response for this fragment closes the
                // loading dialog; an exception skips it and the catch below closes it instead.
                UiHelper.dismissLoading();
            }
        } catch (Exception e)
        {
            // Exceptions while building the list get a plain alert, not a retry dialog, and only
            // while the fragment is attached.
            e.printStackTrace();
            UiHelper.dismissLoading();
            if (getActivity() != null && isAdded())
            {
                UiHelper.showAlert(getResources().getString(R.string.webservice_error), getActivity());
            }
        } catch (OutOfMemoryError e)
        {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }

    @Override
    public void onMapResponse(Map response, int requestCode)
    {

    }

    /**
     * pushHelper has to be created here, before onStart and onStop use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        pushHelper = new MoEHelper(getActivity());
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);
    }

    /**
     * Removes every item already in the menu, so this screen shows no options; the framework calls
     * this only because onCreateView calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        // The inflated view is kept in a field until onDestroyView clears it.
        rootView = inflater.inflate(R.layout.frag_new_student,
                container, false);
        getActivity().setTitle("My Closed Connects");
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Drops the reference to the inflated view so the fragment does not hold the destroyed
     * hierarchy while it lives on, for example on the back stack.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        rootView = null;
    }

    /**
     * Reports this screen name to the push helper each time the fragment starts.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        pushHelper.onFragmentStart(getActivity(), "Closed Student List Fragment");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // onStop reports the fragment stop, matching onStart.
        pushHelper.onFragmentStop(getActivity(), "Closed Student List Fragment");
    }

    /**
     * session, listView and emptyView are set before loadStudents because it and its callbacks use
     * them. Exceptions and OutOfMemoryError here both go to ErrorLogger instead of being printed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        try
        {
            super.onViewCreated(view, savedInstanceState);
            session = new AppPreferences(getActivity());
            listView = (ListView) view.findViewById(R.id.new_student_list);
            emptyView = (LinearLayout) view.findViewById(R.id.student_unavailable);
            loadStudents();
        } catch (Exception e)
        {
            ErrorLogger.logError(getActivity().toString(), e);
        } catch (OutOfMemoryError e)
        {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }
}
