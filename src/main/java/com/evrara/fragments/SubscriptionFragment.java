/*
 * Lets the user switch a subscription on or off. The current state lives in AppPreferences as the
 * string "true" (unsubscribed) or "false" (subscribed), and updateSubscriptionState copies it into
 * the description, the info text, the button label and subscriptionStatus. Tapping the button asks
 * for confirmation, then sendSubscriptionRequest posts a subscribe or unsubscribe task chosen from
 * that same stored flag. On any non-null reply, onResponse shows the server message, flips the
 * stored flag and redraws. Failures lead to a dialog whose retry button sends the request again.
 * The host must implement SubscriptionListener.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evrara.activities.MainActivity;
import com.evrara.model.UserStatusResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles its own button clicks and both Volley callbacks. Replies are told apart by the request
 * code given to GsonRequest.
 */
public class SubscriptionFragment extends Fragment implements View.OnClickListener, Response.ErrorListener,
        Response.Listener {
    /**
     * Argument keys read in onCreate; if no arguments bundle is passed, mParam1 and mParam2 stay
     * null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    AppPreferences appPrefs;
    private String mParam1;
    private String mParam2;
    private SubscriptionListener mListener;
    private TextView descriptionView;
    private TextView infoView;
    private TextView submitButton;
    /**
     * Holds the state the screen currently shows. onResponse reads it to decide which way to flip
     * the stored flag.
     */
    private String subscriptionStatus;

    private View rootView;

    /**
     * A flag of "true" makes the screen offer subscribing, and "false" makes it offer
     * unsubscribing. Any other value leaves the texts and the status as they were.
     */
    private void updateSubscriptionState() {
        if (appPrefs.getUnsubscribe().equals("true")) {
            subscriptionStatus = "Unsubscribed";
            descriptionView.setText(R.string.subscribe_text);
            infoView.setText(R.string.subscribe_info);
            submitButton.setText(R.string.subscribe);
        } else if (appPrefs.getUnsubscribe().equals("false")) {
            subscriptionStatus = "Subscribed";
            descriptionView.setText(R.string.unsubscribe_text);
            infoView.setText(R.string.unsubscribe_info);
            submitButton.setText(R.string.unsubscribe);
        }
    }

    /**
     * The retry button sends the request again only for requestCode350. For any other code it just
     * closes the dialog.
     */
    private void showErrorDialog(String message, Context context, final int requestCode) {
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode350) {
                                    sendSubscriptionRequest();
                                }
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Worked example: with the flag "true" the parameters are option=Unsubscribe,
     * task=SubscribeUser, the user id and subscribe=1. With "false" they are task=UnsubscribeUser
     * and unsubscribe=1.
     */
    private void sendSubscriptionRequest() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.TaskRequest.optionKey, "Unsubscribe");
            params.put(ApiConstants.Endpoints.TaskRequest.taskKey, appPrefs.getUnsubscribe().equals("true") ? "SubscribeUser" : "UnsubscribeUser");
            params.put(ApiConstants.Endpoints.TaskRequest.userIdKey, appPrefs.getUserId());
            params.put(appPrefs.getUnsubscribe().equals("true") ? "subscribe" : "unsubscribe", "1");
            Log.e("callSubscribeUnsubscribeWS", params.toString());

            if (NetworkUtils.isNetworkAvailable(getActivity())) {

                GsonRequest myReq = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.TaskRequest.url,
                        this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode350, UserStatusResponse.class);
                myReq.setShouldCache(false);
                myReq.setParams(params);
                // Each retry doubles the timeout under Volley's policy: 30 s, 60 s, 120 s, 240 s.
                myReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1.0f));
                // Dismissed in onResponse or onErrorResponse.
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(myReq);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onErrorResponse(VolleyError volleyError, int requestId) {
        // Skips all UI once the fragment has no host, because getResources and the dialog need an
        // attached activity.
        if (getActivity() != null && isAdded()) {
            Resources resources;
            int id;
            // NoConnectionError is a subclass of NetworkError, so it must be tested before
            // NetworkError.
            if (volleyError instanceof TimeoutError) {
                UiHelper.dismissLoading();
                resources = getResources();
                id = R.string.timeout_error;
            } else if (volleyError instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                resources = getResources();
                id = R.string.no_connection;
            } else if (volleyError instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                resources = getResources();
                id = R.string.auth_failure;
            } else if (volleyError instanceof ServerError) {
                UiHelper.dismissLoading();
                resources = getResources();
                id = R.string.server_eror;
            } else if (volleyError instanceof NetworkError) {
                UiHelper.dismissLoading();
                resources = getResources();
                id = R.string.netowork_error;
            } else {
                UiHelper.dismissLoading();
                resources = getResources();
                id = R.string.webservice_error;
            }
            // Passing the request id on lets the retry button send the same request again.
            showErrorDialog(resources.getString(id), getContext(), requestId);
        }
    }

    @Override
    public void onResponse(Object response, int requestId) {
        // Replies with other request ids are ignored, including the dismissal of the loading
        // indicator.
        if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode350) {
            if (response != null) {
                UserStatusResponse userStatusResponse = (UserStatusResponse) response;
                // The title depends on getUserStatus being "true", and the body is the server's
                // message. The flip below runs whatever the status is.
                AppUtils.showInfoAlert(userStatusResponse.getUserStatus().equals("true") ? "Successfull!!" : "Oops!!", userStatusResponse.getMessage(), getActivity());
                // Flip the stored state to the opposite of what was shown before the request
                appPrefs.setUnsubscribe(subscriptionStatus.equals("Unsubscribed") ? "false" : "true");
                // Redraws from the new flag, so the next tap sends the opposite task.
                updateSubscriptionState();
            }
            // Runs even when the reply is null, so the loading indicator never stays up after a
            // matching reply.
            UiHelper.dismissLoading();
        }

    }

    /**
     * Replies here are parsed into UserStatusResponse, so they arrive through onResponse instead.
     */
    @Override
    public void onMapResponse(Map map, int requestId) {

    }


    /**
     * Throws if the host does not implement SubscriptionListener, so mListener is set for as long
     * as the fragment stays attached.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SubscriptionListener) {
            this.mListener = (SubscriptionListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onClick(View view) {

        // The positive slot holds "Cancel" and the negative slot holds "OK", so the request is
        // sent from the negative button. setCancelable(false) means the back key cannot close the
        // dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage("Are you sure want to continue?")
                .setCancelable(false)
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    // AlertDialog closes itself after a button click, so only the request is sent
                    // here.
                    public void onClick(DialogInterface dialog, int which) {
                        sendSubscriptionRequest();
                    }
                }).show();


    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        appPrefs = new AppPreferences(getActivity());
        if (getArguments() != null) {
            this.mParam1 = getArguments().getString(ARG_PARAM1);
            this.mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Logs an event with the user id and the hour of day in "hh a" form; for example, 3:45 PM
        // gives "03 PM".
        Answers.getInstance().logCustom(new CustomEvent("Subscription")
                .putCustomAttribute("UserID", appPrefs.getUserId())
                .putCustomAttribute("Time", String.valueOf(new SimpleDateFormat("hh a").format(Calendar.getInstance().getTime())))
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu leaves no action-bar items on this screen; setHasOptionsMenu above is
        // what makes this callback run.
        menu.clear();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_subscribe_unsubscribe, container, false);
        if (this.mListener != null) {
            this.mListener.selectScreen(getResources().getString(R.string.subscription_tittle));
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }


    public void onDetach() {
        super.onDetach();
        // Restores the host's title when this screen leaves.
        this.mListener.selectScreen("Dashboard");
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            this.descriptionView = (TextView) view.findViewById(R.id.text);
            this.infoView = (TextView) view.findViewById(R.id.info);
            this.submitButton = (TextView) view.findViewById(R.id.submit);
            // The fragment is the click listener, and its onClick does not check which view was
            // clicked.
            this.submitButton.setOnClickListener(this);
            // Must run after the three views are found, because it writes to all of them.
            updateSubscriptionState();
            ((MainActivity) getActivity()).showFab();

        } catch (Exception e) {
            // A failed view lookup or a host that is not a MainActivity is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Lets the host activity show the current screen title.
     */
    public interface SubscriptionListener {
        void selectScreen(String title);
    }
}
