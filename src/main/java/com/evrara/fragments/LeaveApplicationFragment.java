/*
 * Lets a user apply for leave: it loads leave reasons and a list of connect users from a web
 * service, collects a date range, reason, selected connects, details and an emergency contact
 * number, validates them and posts the application. onViewCreated binds the views and starts the
 * first load, whose reply (tag 555) fills the reason spinner and the connect list. The submit
 * button runs validateForm and then submitLeave, whose reply (tag 556) resets the form and opens
 * the leave history screen. Both requests share onResponse and onErrorResponse and are told apart
 * by that integer tag. Selected connects are held in two in-memory lists and, as a joined string,
 * in AppPreferences, and a success flag there makes onResume reload the data once the user comes
 * back from the history screen.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evrara.R;
import com.evrara.adapters.ConnectAdapter;
import com.evrara.adapters.ReasonAdapter;
import com.evrara.activities.LeaveHistoryActivity;
import com.evrara.activities.MainActivity;
import com.evrara.model.ReasonsResponse;
import com.evrara.model.BooleanStatusResponse;
import com.evrara.utils.ItemClickListener;
import com.evrara.utils.AppUtils;
import com.evrara.utils.DatePickerFragment;
import com.evrara.utils.UiHelper;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.VolleySingleton;
import com.evrara.utils.RecyclerTouchListener;
import com.evrara.utils.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * The fragment handles clicks for both date views and the submit view, and it receives the replies
 * and errors for both requests. The host context must implement OnFragmentInteractionListener, and
 * onCreate also casts the activity to MainActivity.
 */
public class LeaveApplicationFragment extends Fragment implements View.OnClickListener, Response.ErrorListener,
        Response.Listener
{
    /**
     * Read from the "param1" and "param2" arguments in onCreate.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Host callback set in onAttach; it is told the screen title when the view is created and
     * "Dashboard" on detach.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Created in onCreate, so every method that uses it must run after onCreate; it holds the user
     * id, the username, the joined connect selection and the success flag.
     */
    private AppPreferences sessionManager;
    private View rootView;
    private TextView leaveFromView;
    private TextView leaveToView;
    private TextView daysView;
    private RecyclerView connectList;
    /**
     * Tracks which RecyclerView already has the divider and touch listener; a recreated view
     * brings a new connectList, so that setup runs once more for it.
     */
    private RecyclerView decoratedList;
    private EditText emergencyContactField;
    private EditText detailsField;
    private Spinner reasonSpinner;
    private ArrayList<ReasonsResponse.LeaveReason> reasonItems;
    private ReasonAdapter reasonAdapter;
    /**
     * Id of the reason chosen in the spinner, set by its selection listener; validateForm rejects
     * an empty value.
     */
    private String selectedReasonId;
    private ArrayList<ReasonsResponse.ConnectUser> connectItems;
    private ConnectAdapter connectAdapter;
    /**
     * Parsed by calculateDaysLabel from the two text views; submitLeave reads its own local
     * strings instead.
     */
    private Date fromDate;
    private Date toDate;
    /**
     * Inclusive day count from the last calculateDaysLabel call; validateForm requires it to be
     * above zero, and submitLeave sends it as "days".
     */
    private long dayCount;
    /**
     * Ids of the selected connects, used to mark the selected rows and for the non-empty check.
     */
    private List<String> selectedConnectIds = new ArrayList<>();
    /**
     * Parallel list of "connectId-userId" labels; its comma-joined form is what gets stored and
     * sent.
     */
    private List selectedConnectLabels = new ArrayList();
    private TextView submitButton;
    LinearLayout leaveDaysLayout;
    ImageView daysLine;

    public LeaveApplicationFragment() {}

    /**
     * Parses both dd/MM/yyyy texts, stores the dates and the inclusive day count, and returns the
     * label for the days view. Example: To two days after From gives a diff of 172800000 ms and a
     * ratio of 2.0, which rounds to 2; adding 1 gives 3, so both end days count. The same day for
     * both gives 1. To one day before From gives -1 + 1 = 0, so the invalid-range text is
     * returned.
     */
    private String calculateDaysLabel()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try
        {
            fromDate = sdf.parse(
                    leaveFromView.getText().toString());
            toDate = sdf.parse(
                    leaveToView.getText().toString());
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        long diff = toDate.getTime() - fromDate
                .getTime();
        // Rounding to the nearest whole day absorbs a daylight-saving shift of an hour in the span.
        dayCount = Math.round(diff / (double) TimeUnit.DAYS.toMillis(1)) + 1;
        return dayCount > 0 ? String.valueOf(dayCount) + " " + this.getResources().getString(R.string.no_of_days) : "Select Valid Date Range";
    }

    // Only the initial data request (555) is retried from the error dialog.
    private void retryRequest(int summaryStatusByDeviceId, DialogInterface dialog, int which)
    {
        if (summaryStatusByDeviceId == 555)
        {
            fetchLeaveData();
        }
        dialog.dismiss();
    }

    /**
     * DatePicker months are zero-based, hence month + 1. Day and month are zero-padded so the text
     * matches the dd/MM/yyyy pattern that calculateDaysLabel parses. Setting the text fires the To
     * watcher, which recomputes the day count.
     */
    private void onLeaveToDateSet(DatePicker datePicker, int year, int month, int day)
    {
        String formatedDate =
                padTwoDigits(day) + "/" + padTwoDigits(month + 1)
                        + "/" + year;
        leaveToView.setText(formatedDate);
    }

    /**
     * Shows a cancellable alert whose Retry button passes the request tag on to retryRequest, so
     * the tag decides whether a retry sends anything.
     */
    private void showErrorDialog(String message1, Context context, final int summaryStatusByDeviceId)
    {
        new AlertDialog.Builder(context, 3).
                setMessage(message1).
                setTitle("Alert !").
                setIcon(R.mipmap.app_icon).
                setCancelable(true).setNeutralButton(R.string.retry, (dialog, which) -> retryRequest(summaryStatusByDeviceId, dialog, which)).
                show();
    }

    /**
     * Posts option Leave, task GetData and the user id with tag 555, and onResponse fills the
     * spinner and the connect list from the reply. With no network it shows an alert and queues
     * nothing, so no progress indicator is left open.
     */
    private void fetchLeaveData()
    {
        try
        {
            Map<String, String> categoryParams = new HashMap<>();
            categoryParams.put("option", "Leave");
            categoryParams.put("task", "GetData");
            categoryParams.put("user_id", sessionManager.getUserId());
            Log.e("categoryParams", categoryParams.toString());
            if (NetworkUtils.isNetworkAvailable(getActivity()))
            {
                GsonRequest<ReasonsResponse> gsonRequest = new
                        GsonRequest<>(Request.Method.POST, "https://service.example/TWS03052019/index.php", this,
                        LeaveApplicationFragment.this, 555, ReasonsResponse.class);
                // Caching is off, so a reload always reaches the server and picks up the current
                // reasons and connects.
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(categoryParams);
                // A 30 s timeout with 3 retries and no backoff growth; the submit request uses no
                // retries, so it is sent only once.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
                // This progress indicator is dismissed in onResponse or onErrorResponse.
                UiHelper.showProgress(getActivity());
                VolleySingleton.getInstance(getActivity())
                        .addToRequestQueue(gsonRequest);
            } else
            {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } catch (OutOfMemoryError error)
        {
            ErrorLogger.log(getActivity().toString(), error);
        }
    }

    /**
     * Adds or removes the connect at the given adapter position and keeps both lists and the
     * stored string in step. Example: selecting connect 4 of user 12 and then connect 7 of user 30
     * stores "4-12,7-30"; tapping connect 4 again stores "7-30". A null item leaves everything
     * unchanged.
     */
    private void toggleConnect(int position)
    {
        ReasonsResponse.ConnectUser connectUser = connectAdapter.getItem(position);
        if (connectUser != null)
        {
            if (selectedConnectIds.contains(connectUser.getConnectId()))
            {
                selectedConnectIds.remove(connectUser.getConnectId());
                // List.remove(Object) matches by equals, so the rebuilt label removes the entry
                // that was added earlier.
                selectedConnectLabels.remove(connectUser.getConnectId() + "-"
                        + connectUser.getUserId());
            } else
            {
                selectedConnectIds.add(connectUser.getConnectId());
                selectedConnectLabels.add(connectUser.getConnectId() + "-"
                        + connectUser.getUserId());
            }
            sessionManager.setSelectedConnects(TextUtils.join(",", selectedConnectLabels));
            // The adapter receives the id list to mark the selected rows.
            connectAdapter.setSelectedNames(selectedConnectIds);
            Log.e("Selected connects:", sessionManager.getSelectedConnects()
                    + " selected ids" + selectedConnectIds);
        }
    }

    private void onLeaveFromDateSet(DatePicker datePicker, int year, int month, int day)
    {
        String formatedDate =
                padTwoDigits(day) + "/" + padTwoDigits(month + 1)
                        + "/" + year;
        leaveFromView.setText(formatedDate);
    }

    /**
     * Builds the ApplyLeave request from the current views and state and sends it with tag 556.
     * The day count is the value from the last calculateDaysLabel call, and connect_data comes
     * from AppPreferences rather than from the in-memory lists.
     */
    private void submitLeave()
    {
        try
        {
            // These local strings shadow the Date fields; AppUtils reformats both texts before
            // they are sent.
            String fromDate = AppUtils.formatDateForServer(leaveFromView.getText().toString());
            String toDate = AppUtils.formatDateForServer(leaveToView.getText().toString());
            Map<String, String> categoryParams = new HashMap<>();
            categoryParams.put("option", "Leave");
            categoryParams.put("task", "ApplyLeave");
            categoryParams.put("date_from", fromDate);
            categoryParams.put("date_to", toDate);
            categoryParams.put("user_id", sessionManager.getUserId());
            categoryParams.put("days", String.valueOf(dayCount));
            categoryParams.put("reason_id", selectedReasonId);
            categoryParams.put("details", detailsField.getText().toString());
            categoryParams.put("connect_data", sessionManager.getSelectedConnects());
            Log.e("SubmitWs", categoryParams.toString());
            if (NetworkUtils.isNetworkAvailable(getActivity()))
            {
                GsonRequest<BooleanStatusResponse> gsonRequest = new
                        GsonRequest<>(Request.Method.POST, "https://service.example/TWS03052019/index.php", this,
                        LeaveApplicationFragment.this, 556, BooleanStatusResponse.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(categoryParams);
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
                UiHelper.showProgress(getActivity());
                VolleySingleton.getInstance(getActivity())
                        .addToRequestQueue(gsonRequest);
            } else
            {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } catch (OutOfMemoryError error)
        {
            ErrorLogger.log(getActivity().toString(), error);
        }
    }

    /**
     * Checks the fields in a fixed order, shows a toast for the first failure only and returns
     * false; it returns true only when every check passes. The emergency number must be exactly 10
     * characters, so 9 or 11 both fail, and a positive day count is required, so a To date before
     * From blocks submission.
     */
    private boolean validateForm()
    {
        String fromDate = leaveFromView.getText().toString();
        String toDate = leaveToView.getText().toString();
        String emergencyContact = emergencyContactField.getText().toString();
        if (fromDate.length() > 0)
        {
            if (toDate.length() > 0)
            {
                if (dayCount > 0)
                {
                    // The selection is checked on selectedConnectIds, which toggleConnect and
                    // resetForm keep in step with the session value that is sent.
                    if (!selectedConnectIds.isEmpty())
                    {
                        if (emergencyContact.length() == 10)
                        {
                            if (!selectedReasonId.equals(""))
                            {
                                Log.e("connects", sessionManager.getSelectedConnects());
                                return true;
                            } else
                            {
                                AppUtils.showToast(getActivity(), "Please select Reason");
                            }
                        } else
                        {
                            AppUtils.showToast(getActivity(), "Please enter Emergency Contact no");
                        }
                    } else
                    {
                        AppUtils.showToast(getActivity(), "Please select Select Tutor(s)");
                    }
                } else
                {
                    AppUtils.showToast(getActivity(), "Please select valid date range");
                }
            } else
            {
                AppUtils.showToast(getActivity(), "Please enter Leave To");
            }
        } else
        {
            AppUtils.showToast(getActivity(), "Please enter Leave From");
        }
        return false;
    }

    /**
     * Clears the form after a successful submit. The empty texts it sets fire both date watchers,
     * which skip empty strings, so no day count is computed for the cleared dates. The emergency
     * contact field is left as it is.
     */
    private void resetForm()
    {
        leaveFromView.setText("");
        leaveToView.setText("");
        reasonSpinner.setSelection(0);
        leaveDaysLayout.setVisibility(View.GONE);
        daysLine.setVisibility(View.GONE);
        daysView.setText("");
        detailsField.setText("");
        sessionManager.setSelectedConnects("");
        selectedConnectIds.clear();
        selectedConnectLabels.clear();
    }

    /**
     * Left-pads single digits: 7 gives "07", 12 gives "12", 0 gives "00".
     */
    public String padTwoDigits(int d)
    {
        if (d <= 9)
        {
            return "0" + d;
        } else
        {
            return String.valueOf(d);
        }
    }

    /**
     * Dismisses the progress and then, only while the fragment is attached, maps the error type to
     * a message and shows the retry dialog with the same tag.
     */
    @Override
    public void onErrorResponse(VolleyError error, int summaryStatusByDeviceId)
    {
        UiHelper.dismissProgress();
        if (getActivity() != null && isAdded())
        {
            String message = "";
            // Volley's NoConnectionError extends NetworkError, so it is tested before
            // NetworkError; otherwise it would get the general network message.
            if (error instanceof TimeoutError)
            {
                message = getResources().getString(R.string.timeout_error);
            } else if (error instanceof NoConnectionError)
            {
                message = getResources().getString(R.string.no_connection);
            } else if (error instanceof AuthFailureError)
            {
                message = getResources().getString(R.string.auth_failure);
            } else if (error instanceof ServerError)
            {
                message = getResources().getString(R.string.server_eror);
            } else if (error instanceof NetworkError)
            {
                message = getResources().getString(R.string.netowork_error);
            } else
            {
                message = getResources().getString(R.string.webservice_error);
            }
            showErrorDialog(message, getContext(), summaryStatusByDeviceId);
        }
    }

    /**
     * Dispatches on the tag: 555 carries a ReasonsResponse and 556 a BooleanStatusResponse. Any
     * exception, such as a failed cast or a null list in the reply, dismisses the progress and
     * shows the generic service error with the same tag, so a failed load can be retried.
     */
    @Override
    public void onResponse(Object response, int summaryStatusByDeviceId)
    {
        try
        {
            if (summaryStatusByDeviceId == 555)
            {
                ReasonsResponse reasonsResponse = (ReasonsResponse) response;
                reasonItems = new ArrayList<>();
                reasonItems.addAll(((ReasonsResponse) response).getReasons());
                reasonAdapter = new ReasonAdapter(getActivity(), reasonItems);
                reasonSpinner.setAdapter(reasonAdapter);
                // The listener reads ids from the reply's own reason list, which holds the same
                // items given to the adapter, so the positions line up.
                reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id)
                    {
                        selectedReasonId = reasonsResponse.getReasons().get(position).getId();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });
                connectItems = new ArrayList<>();
                connectItems.addAll(((ReasonsResponse) response).getConnectData());
                connectAdapter = new ConnectAdapter(getActivity(), connectItems);
                final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                connectList.setLayoutManager(layoutManager);
                connectList.setItemAnimator(new DefaultItemAnimator());
                // The divider and touch listener are added once per RecyclerView, so a reload
                // from onResume does not stack them.
                boolean firstSetup = decoratedList != connectList;
                // Storing connectList here means the check is true again only after onViewCreated
                // binds a new RecyclerView.
                decoratedList = connectList;
                if (firstSetup)
                {
                    connectList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                }
                connectList.setAdapter(connectAdapter);
                UiHelper.dismissProgress();
                connectAdapter.notifyDataSetChanged();
                if (firstSetup)
                connectList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), connectList, new
                        ItemClickListener()
                        {
                            @Override
                            public void onItemClick(View view, int position)
                            {
                                try
                                {
                                    // Exceptions from toggling are caught so that one bad tap does
                                    // not escape the touch listener.
                                    toggleConnect(position);
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onItemLongClick(View view, int position)
                            {
                            }
                        }));
            } else if (summaryStatusByDeviceId == 556)
            {
                if (response != null)
                {
                    BooleanStatusResponse statusCodeResponse = (BooleanStatusResponse) response;
                    // On success the form is cleared and the success flag is set before the
                    // history screen opens, so onResume reloads the data when the user returns. On
                    // failure the server message is shown and the form is kept.
                    if (statusCodeResponse.getStatus())
                    {
                        resetForm();
                        sessionManager.setIntentFromSuccess(true);
                        AppUtils.showAlertAndOpen("Success", statusCodeResponse.getMessage(), getActivity(), LeaveHistoryActivity.class);
                    } else
                    {
                        AppUtils.showInfoAlert(
                                getResources().getString(R.string.fail_tittle),
                                statusCodeResponse.getMessage(), getActivity());
                    }
                    UiHelper.dismissProgress();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            UiHelper.dismissProgress();
            if (getActivity() != null && isAdded())
            {
                showErrorDialog(getResources().getString(R.string.webservice_error), getContext(), summaryStatusByDeviceId);
            }
        } catch (OutOfMemoryError error)
        {
            ErrorLogger.log(getActivity().toString(), error);
        }
    }

    /**
     * Neither request here uses the map callback.
     */
    @Override
    public void onMapResponse(Map params, int summaryStatusByDeviceId)
    {
    }

    /**
     * Throws if the host context does not implement the interface, so a missing callback fails at
     * attach time and not later.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener)
        {
            listener = (OnFragmentInteractionListener) context;
        } else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Each date view opens a DatePickerFragment whose result goes to the matching set handler, and
     * submit posts only after validateForm passes. Any exception is caught and printed, including
     * the one requireNonNull throws when no activity is attached.
     */
    @Override
    public void onClick(View view)
    {
        try
        {
            switch (view.getId())
            {
                case R.id.leave_from:
                    DatePickerFragment leaveFromPicker = new DatePickerFragment();
                    leaveFromPicker.setOnDateSetListener((DatePicker datepicker, int year, int month, int day)
                            -> onLeaveFromDateSet(datepicker, year, month, day));
                    leaveFromPicker.show(
                            Objects.requireNonNull(getActivity()).getSupportFragmentManager(), "");
                    break;
                case R.id.leave_to:
                    DatePickerFragment leaveToPicker = new DatePickerFragment();
                    leaveToPicker.setOnDateSetListener(
                            (DatePicker datepicker, int year, int month, int day)
                                    -> onLeaveToDateSet(datepicker, year, month, day));
                    leaveToPicker.show(
                            Objects.requireNonNull(getActivity()).getSupportFragmentManager(), "");
                    break;
                case R.id.submit:
                    if (validateForm())
                    {
                        submitLeave();
                    }
                    break;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the title, turns on the options menu, creates the preferences, asks MainActivity to
     * show its FAB and logs an Answers event with the user id and the hour in "hh a" form, such as
     * "03 PM".
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Objects.requireNonNull(getActivity()).setTitle(getResources().getString(R.string.leave_application));
        setHasOptionsMenu(true);
        sessionManager = new AppPreferences(getActivity());
        ((MainActivity) getActivity()).showFab();
        Answers.getInstance().logCustom(new CustomEvent(
                getResources().getString(R.string.leave_application))
                .putCustomAttribute("UserID", sessionManager.getUserId()).putCustomAttribute("Time", String
                        .valueOf(new SimpleDateFormat("hh a", Locale.US)
                                .format(Calendar.getInstance().getTime()))));
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    /**
     * The menu is cleared first so that only this screen's items are shown, and every item gets
     * the same show-as-action value.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.leave_histoty_menu, menu);
        for (int i = 0; i < menu.size(); i++)
        {
            menu.getItem(i).setShowAsAction(2);
        }
    }

    /**
     * Reports the screen title to the host each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater
                .inflate(R.layout.fragment_leave_application, container, false);
        if (listener != null)
        {
            listener.selectScreen(getResources().getString(R.string.leave_application));
        }
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        rootView = null;
    }

    /**
     * Sets the host title back to "Dashboard" when the fragment leaves.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        listener.selectScreen("Dashboard");
    }

    /**
     * Clears the success flag before opening the history screen from the menu, so coming back from
     * there does not reload the data.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.info)
        {
            sessionManager.setIntentFromSuccess(false);
            AppUtils.openActivity(getActivity(), LeaveHistoryActivity.class);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The first load comes from onViewCreated; here data is reloaded only after a success, and
        // that flag is cleared once it has been used.
        if (sessionManager.isIntentFromSuccess())
        {
            sessionManager.setIntentFromSuccess(false);
            fetchLeaveData();
        }
    }

    /**
     * Binds the views and click listeners, fills the emergency field with the stored username,
     * starts the first load and then adds watchers to both date views. The watchers only work once
     * the views above are bound.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        try
        {
            super.onViewCreated(view, savedInstanceState);
            leaveFromView = view.findViewById(R.id.leave_from);
            leaveToView = view.findViewById(R.id.leave_to);
            daysView = view.findViewById(R.id.leave_days);
            connectList = view.findViewById(R.id.connect_list);
            emergencyContactField = view.findViewById(R.id.emargency_contact_no);
            reasonSpinner = view.findViewById(R.id.reason);
            detailsField = view.findViewById(R.id.aditional_details);
            leaveDaysLayout = view.findViewById(R.id.leave_days_ll);
            submitButton = view.findViewById(R.id.submit);
            leaveFromView.setOnClickListener(this);
            leaveToView.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            daysLine = view.findViewById(R.id.days_line);
            emergencyContactField.setText(sessionManager.getUsername());
            fetchLeaveData();
            // When From is set and To is empty, To gets the same date; that setText fires the To
            // watcher, which computes a one-day range, and then this watcher computes it again.
            // Picking one date therefore defaults to a single day with a count of 1.
            leaveFromView.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    if (!s.toString().equals(""))
                    {
                        if (leaveToView.getText().toString().isEmpty())
                        {
                            leaveToView.setText(s.toString());
                        }
                        leaveDaysLayout.setVisibility(View.VISIBLE);
                        daysLine.setVisibility(View.VISIBLE);
                        daysView.setText(calculateDaysLabel());
                    }
                }
            });
            // Mirror of the From watcher: an empty From is filled from To, and empty text, such as
            // that set by resetForm, is skipped.
            leaveToView.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    if (!s.toString().equals(""))
                    {
                        if (leaveFromView.getText().toString().isEmpty())
                        {
                            leaveFromView.setText(s.toString());
                        }
                        leaveDaysLayout.setVisibility(View.VISIBLE);
                        daysLine.setVisibility(View.VISIBLE);
                        daysView.setText(calculateDaysLabel());
                    }
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host context; selectScreen receives the title of the screen being shown.
     */
    public interface OnFragmentInteractionListener
    {
        void selectScreen(String title1);
    }
}
