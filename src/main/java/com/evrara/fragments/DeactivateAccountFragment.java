/*
 * Takes the user through leaving the app: a first card asks for confirmation, then a reason card
 * collects text that is posted to the server. Two POST requests share this fragment as their
 * Volley success and error listener: a deactivation request under RequestCodes.requestCode123 and
 * a concern request under code 559. The request code routes each reply in onResponse and each
 * retry in showRetryDialog, and both requests read reasonField at the moment they are built. A
 * successful deactivation clears the stored session and starts LoginActivity. The hosting activity
 * must implement TitleChangeListener, which is told the screen title when the view is made and
 * "Dashboard" on detach.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.evrara.R;
import com.evrara.activities.LoginActivity;
import com.evrara.activities.MainActivity;
import com.evrara.activities.WalletInformationActivity;
import com.evrara.model.StatusResponse3;
import com.evrara.model.StatusResponse5;
import com.evrara.utils.ApiConstants.Endpoints.CommonKeys;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own click listener and Volley listener, so every button press and every reply
 * comes back through onClick, onResponse and onErrorResponse.
 */
public class DeactivateAccountFragment extends Fragment implements View.OnClickListener, Response.ErrorListener, Response.Listener {
    /**
     * Set in onAttach and never cleared, so onDetach can still call it after the view is gone.
     */
    private TitleChangeListener callback;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArg;
    private String secondArg;

    private View rootView;
    private CardView reasonCard;
    private EditText reasonField;
    private Button deactivateButton;
    private CardView deactivationCard;
    /**
     * Created in onCreate, before any click or reply can need the stored user id.
     */
    private AppPreferences session;
    private AlertDialog.Builder dialogBuilder;

    public DeactivateAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so the later calls on callback have a host that accepts title
        // changes.
        if (context instanceof TitleChangeListener) {
            callback = (TitleChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Skips all UI work when a reply arrives after the fragment has left its activity, since
        // getResources and the dialog need an attached context.
        if (getActivity() != null && isAdded()) {
            // The error type only picks the message string; every branch dismisses the loader and
            // then offers the same retry dialog carrying the request code.
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                showRetryDialog(this.getResources().getString(R.string.timeout_error), this.getContext(), requestCode);
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                showRetryDialog(this.getResources().getString(R.string.no_connection), this.getContext(), requestCode);
            } else if (error instanceof AuthFailureError) {
                // in case of failure in authorization from the server
                UiHelper.dismissLoading();
                showRetryDialog(this.getResources().getString(R.string.auth_failure), this.getContext(), requestCode);
            } else if (error instanceof ServerError) {
                //In case of any server errors.
                UiHelper.dismissLoading();
                showRetryDialog(this.getResources().getString(R.string.server_eror), this.getContext(), requestCode);
            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                showRetryDialog(this.getResources().getString(R.string.netowork_error), this.getContext(), requestCode);
            } else {
                // Any other VolleyError, such as a parse failure, gets the generic web-service
                // message.
                UiHelper.dismissLoading();

                showRetryDialog(this.getResources().getString(R.string.webservice_error), this.getContext(), requestCode);
            }
        }
    }

    /**
     * Retry re-sends only the request the code names: requestCode123 repeats deactivateAccount and
     * 559 repeats raiseConcern, each reading the reason field as it is now; any other code just
     * closes the dialog.
     */
    private void showRetryDialog(String message, Context context, int requestCode) {

        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setMessage(message).
                setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true).
                setNeutralButton(R.string.retry, (dialog, id) -> {
                    if (requestCode == RequestCodes.requestCode123) {
                        deactivateAccount();
                    } else if (requestCode == 559)
                        raiseConcern();
                    dialog.dismiss();

                }).show();
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // The two codes are checked independently, and a null response skips its block but still
        // reaches the loader dismissal at the end.
        if (requestCode == RequestCodes.requestCode123) {
            if (response != null) {

                // The cast relies on deactivateAccount having asked Volley to parse this code's
                // body as StatusResponse5.
                StatusResponse5 responseRecieved = (StatusResponse5) response;
                if (responseRecieved.isSuccess()) {
                    AppUtils.showInfoAlert("Success", responseRecieved.getMessage(), getActivity());
                    // The session is cleared before LoginActivity starts; the hosting activity is
                    // then finished.
                    session.clear();
                    Intent launchIntent = new Intent(getActivity(), LoginActivity.class);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent);
                    getActivity().finish();
                } else {
                    // On a failed deactivation the dialog cannot be cancelled; its OK button goes
                    // through onConcernConfirmed, which sends the reason as a concern instead.
                    dialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                    dialogBuilder.setMessage(responseRecieved.getMessage()).setTitle("Failed!").
                            setIcon(R.drawable.nabu).setCancelable(false).
                            setNeutralButton(android.R.string.ok, (dialog1, id1) -> onConcernConfirmed(dialog1, id1));
                    dialogBuilder.show();
                }

            }
        }
        if (requestCode == 559) {
            if (response != null) {
                // Matches the class raiseConcern asked Volley to parse for code 559.
                StatusResponse3 responseRecieved = (StatusResponse3) response;
                // On success showAlertAndFinish is given MainActivity as its target; a false
                // status shows the server's message instead.
                if (responseRecieved.getStatus().equals(true)) {
                    AppUtils.showAlertAndFinish("Deactivation Concern Raised", "Our team will reach you in next working 48 hours.",
                            getActivity(), MainActivity.class);
                } else {
                    AppUtils.showInfoAlert("Alert!", responseRecieved.getMessage(), getActivity());
                }
            }
        }

        // Runs for every request code, including ones neither block handles.
        UiHelper.dismissLoading();

    }

    @Override
    public void onMapResponse(Map mResponse, int requestCode) {

    }

    /**
     * Sends the concern before closing the dialog, using whatever reasonField holds at that
     * moment.
     */
    private void onConcernConfirmed(android.content.DialogInterface dialog1, int id1) {
        raiseConcern();
        dialog1.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        session = new AppPreferences(getActivity());
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1);
            secondArg = getArguments().getString(ARG_PARAM2);
        }
        // Records a visit under the deactivation title each time the fragment is created.
        AppUtils.logUserAction(getResources().getString(R.string.deactivation_title), getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items the activity or an earlier fragment inflated, so only this
        // screen's menu shows.
        menu.clear();
        inflater.inflate(R.menu.deactivation_info_menu, menu);
        // Forces each item into the action bar instead of the overflow.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deactivate_acount, container, false);
        if (callback != null) {
            // Tells the host activity to show the deactivation title once the view exists.
            callback.selectScreen(getResources().getString(R.string.deactivation_title));
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view reference so the old view tree can be freed while the fragment instance
        // lives on.
        rootView = null;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        callback.selectScreen("Dashboard");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The info item stores which screen asked for help in the session before opening
        // WalletInformationActivity; the click still falls through to the superclass.
        if (item.getItemId() == R.id.info) {
            session.setRewardScreen("deactivation");
            AppUtils.openActivity(getActivity(), WalletInformationActivity.class);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Any exception while binding views is printed and swallowed; the listeners are set before
        // the cast to MainActivity, so they are already in place if that cast throws.
        try {
            super.onViewCreated(view, savedInstanceState);
            this.reasonCard = view.findViewById(R.id.card_reason);
            Button yesButton = view.findViewById(R.id.yes);
            Button noButton = view.findViewById(R.id.no);
            this.deactivationCard = view.findViewById(R.id.card_deactivation);
            this.reasonField = view.findViewById(R.id.reason);
            this.deactivateButton = view.findViewById(R.id.btn_deactivate);

            yesButton.setOnClickListener(this);
            noButton.setOnClickListener(this);
            this.deactivateButton.setOnClickListener(this);
            ((MainActivity) getActivity()).showFab();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        // The yes button swaps the confirmation card for the reason card and the deactivate
        // button; the no button returns to MainActivity with the activities above it cleared.
        switch (v.getId()) {
            case R.id.yes:
                this.deactivationCard.setVisibility(View.GONE);
                this.reasonCard.setVisibility(View.VISIBLE);
                this.deactivateButton.setVisibility(View.VISIBLE);
                break;
            case R.id.no:
                AppUtils.openActivityClearTop(getActivity(), MainActivity.class);
                break;
            // The deactivate button sends the reason as a concern under code 559, and only when
            // the reason is not blank.
            case R.id.btn_deactivate:
                if (isReasonValid()) {
                    raiseConcern();
                }
                break;
        }
    }

    private boolean isReasonValid() {
        // Trims before measuring, so a reason of only spaces such as "   " counts as empty and
        // shows the toast.
        if (reasonField.getText().toString().trim().length() > 0)
            return true;
        else
            AppUtils.showToast(getActivity(), "Please describe the reason of deactivation");
        return false;
    }

    /**
     * Posts the deactivation task for the current user; the reason goes as typed, untrimmed. Only
     * a missing resource or an out-of-memory error is caught here.
     */
    private void deactivateAccount() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("option", "User");
            params.put("task", "deactivateMyAccount");
            params.put("reason", this.reasonField.getText().toString());
            params.put("user_id", session.getUserId());

            Log.e("callDeactivateAccountWS", params.toString());
            // Offline, nothing is queued and no loader appears, so nothing later needs dismissing.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                GsonRequest<StatusResponse5> request = new GsonRequest<>(Request.Method.POST,
                        "https://www.learning.example/TWS03052019/index.php", this, this,
                        RequestCodes.requestCode123, StatusResponse5.class);
                request.setShouldCache(false);
                request.setParams(params);
                // 30 s timeout and up to 3 retries; with backoff multiplier 1.0 Volley doubles the
                // timeout on each retry, 30 s then 60 s, 120 s and 240 s.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));
                // The loader shown here is dismissed in onResponse or onErrorResponse.
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface TitleChangeListener {
        /**
         * Receives the title the host should display for the current screen.
         */
        void selectScreen(String title);
    }

    /**
     * Sends the typed reason as a concern about the current user under request code 559, with
     * fixed type and reason values.
     */
    private void raiseConcern() {
        Map<String, String> params = new HashMap<>();
        params.put(CommonKeys.taskKey, "RaiseConcern");
        params.put(CommonKeys.optionKey, "Concern");
        params.put(CommonKeys.concernKey, this.reasonField.getText().toString());
        params.put(CommonKeys.typeKey, "3");
        params.put(CommonKeys.typeIdKey, this.session.getUserId());
        params.put(CommonKeys.reasonKey, "44");
        Log.e("callRaiseConcernWS", params.toString());
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            GsonRequest<StatusResponse3> request = new GsonRequest<>(Request.Method.POST,
                    CommonKeys.url, this, this,
                    559, StatusResponse3.class);
            request.setShouldCache(false);
            request.setParams(params);
            // No automatic retries here, unlike deactivateAccount, so the retry dialog is the only
            // way this concern is resent.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
            UiHelper.showLoading(getActivity());
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.internet_alert), getActivity());
        }
    }
}
