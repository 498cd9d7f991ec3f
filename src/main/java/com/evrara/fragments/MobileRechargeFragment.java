/*
 * Lets the user recharge a mobile number. The operator list for the chosen connection type is
 * fetched from the recharge endpoint into a spinner, the inputs are validated, and a recharge
 * request is posted to the same endpoint. Both requests go through Volley with this fragment as
 * both listeners, told apart by request code: 260 for operators and 262 for the recharge. State
 * passes between steps through fields: connectionType comes from each operator fetch, operator
 * from the spinner selection, and mobileNumber and amount are captured at validation. Failures
 * offer a retry of that request, and recharge outcomes appear in a wallet dialog.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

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
import com.evrara.activities.AnalyticsA;
import com.evrara.activities.BlockRedeemActivity;
import com.evrara.activities.LoginActivity;
import com.evrara.adapters.SpinnerArrayAdapter;
import com.evrara.model.OperatorsResponse;
import com.evrara.model.PaymentResponse;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ConfirmDialog;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.Resettable;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class MobileRechargeFragment extends Fragment implements com.android.volley.Response.ErrorListener,
        com.android.volley.Response.Listener, Resettable{

    Spinner operatorSpinner;
    EditText mobileField,amountField;
    Button rechargeButton;

    /**
     * Captured from the input fields by validateAndSubmit and sent as-is by submitRecharge,
     * including when the retry dialog resends the recharge.
     */
    String mobileNumber,amount;
    /**
     * operator stays null until a spinner item is selected, which blocks submission; it then holds
     * the same value as operatorName.
     */
    String operatorName,operatorId,operator;


    private SpinnerArrayAdapter operatorAdapter;

    /**
     * Rebuilt from each operators response, and the spinner adapter is built over it.
     */
    private ArrayList<OperatorsResponse.Operator> operators;

    RadioGroup typeGroup;
    /**
     * Index of the checked radio button within typeGroup: 0 requests prepaid operators and 1
     * requests postpaid.
     */
    int typeIndex;
    /**
     * connectionType holds the type of the latest operator fetch; the retry dialog refetches it
     * and submitRecharge sends it as the service type.
     */
    String prepaidType, postpaidType,connectionType;


    /**
     * Set to the host activity in onViewCreated and used for toasts, the spinner adapter and
     * wallet dialogs, so it is null before the view is created.
     */
    Context context;

    View rootView;


    private com.google.android.gms.analytics.Tracker tracker;

    private MoEHelper moeHelper;

    /** Preferences Object */
    AppPreferences session;
    private AlertDialog.Builder dialogBuilder;


    /**
     * Checks the inputs in order and stops at the first failure with a toast: the mobile number
     * pattern, then a non-empty amount, then a selected operator; only when all pass does
     * submitRecharge run.
     */
    private void validateAndSubmit() {
        mobileNumber = mobileField.getText().toString();
        amount = amountField.getText().toString();
        // Accepts ten digits in 3-3-4 groups with optional dashes and an optional leading "1-":
        // "5551234567", "555-123-4567" and "1-555-123-4567" pass, while "15551234567" fails
        // because the prefix needs its dash.
        if (mobileNumber.matches("^(1\\-)?[0-9]{3}\\-?[0-9]{3}\\-?[0-9]{4}$")) {
            // Only the text length is checked, so any non-empty entry counts as an amount and is
            // sent exactly as typed.
            if (amountField.length() > 0) {
                if (operator != null) {
                    submitRecharge();
                } else {
                    Toast.makeText(context, "Please select an operator", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, "Please enter amount", Toast.LENGTH_LONG).show();
            }
        }
        else {
                Toast.makeText(context, "Please enter a valid Mobile Number", Toast.LENGTH_LONG).show();
            }
        }


    /**
     * Requests the operator list for a connection type, "prepaid" or "postpaid" from the callers
     * here; the reply arrives in onResponse under code 260.
     */
    private void fetchOperators(String type) {
        try {
            // Stored before the network check, so a later retry or recharge uses the type last
            // asked for even if this request never went out.
            connectionType = type;
            Map<String, String> params = new HashMap<>();

            params.put(Endpoints.RechargeParams.typeKey, type);
            Log.e("callOperator", params.toString());

            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                GsonRequest<OperatorsResponse> operatorsRequest = new GsonRequest<>(
                        Request.Method.POST, Endpoints.RechargeParams.url, this, this,
                        Endpoints.RequestCodes.requestCode260, OperatorsResponse.class);
                operatorsRequest.setShouldCache(false);
                operatorsRequest.setParams(params);
                // 30-second initial timeout and up to three automatic retries; Volley grows the
                // timeout on each retry by the backoff multiplier.
                operatorsRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.f));
                // The loading indicator shown here is dismissed in onResponse or onErrorResponse.
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(operatorsRequest);
            } else {
                UiHelper.showAlert("Connect your internet", getActivity());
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
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Errors are ignored once the fragment is detached, because getResources and the dialog
        // need an attached activity.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        int Msgerror;
        UiHelper.dismissLoading();
        // NoConnectionError is a Volley subclass of NetworkError, so it must be tested before the
        // NetworkError branch to keep its own message.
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
        // Dispatches on the request code: 260 fills the operator spinner, 262 handles the recharge
        // outcome, and any other code returns before the loading indicator is dismissed.
        try {

            if (requestCode == Endpoints.RequestCodes.requestCode260) {
                if(response != null) {
                    OperatorsResponse shareresponse = (OperatorsResponse) response;
                    // When the operators list is null, the spinner keeps its previous adapter and
                    // selection.
                    if (shareresponse.getOperators() != null) {
                        // A fresh list replaces the previous type's operators, so switching
                        // between prepaid and postpaid does not mix entries.
                        operators = new ArrayList<OperatorsResponse.Operator>();

                        for (int i = 0; i < shareresponse.getOperators().size(); i++) {
                            OperatorsResponse.Operator recentlyExam = shareresponse.getOperators().get(i);

                            operators.add(recentlyExam);
                        }

                        operatorAdapter = new SpinnerArrayAdapter(context, operators);
                        operatorSpinner.setAdapter(operatorAdapter);
                        operatorSpinner.setSelection(0);
                        // The listener is attached again on every operators response; it copies
                        // the chosen item into the fields that validateAndSubmit and
                        // submitRecharge read.
                        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                                operatorSpinner.setSelection(position);

                                // operatorName takes getId() and operatorId takes getName(), so
                                // operator, the value submitRecharge sends, carries the item's
                                // getId() value.
                                operatorName = ((OperatorsResponse.Operator) operatorSpinner.getItemAtPosition(position)).getId();
                                operatorId = ((OperatorsResponse.Operator) operatorSpinner.getItemAtPosition(position)).getName();

                                operator = operatorName;

                            }


                            @Override
                            public void onNothingSelected(AdapterView<?> parentView) {
                            }

                        });

                    }
                }
            }
            else if (requestCode == Endpoints.RequestCodes.requestCode262) {
                if(response != null) {
                    PaymentResponse shareresponse = (PaymentResponse) response;
                    // Comparisons are case-insensitive; a null block, auth or status field throws,
                    // the exception is caught below, the loading indicator is dismissed and a
                    // failure message is shown.
                    if (shareresponse.getBlockStatus().equalsIgnoreCase("block")) {
                        // A block status opens BlockRedeemActivity, and the block text is stored
                        // in preferences before the activity starts.
                        Intent intent = new Intent(getActivity(), BlockRedeemActivity.class);
                        session.setEventText(shareresponse.getBlockText().toString());
                        startActivity(intent);
                    } else if (shareresponse.getBlockStatus().equalsIgnoreCase("unblock")) {

                        if (shareresponse.getAuthStatus().equals(true)) {

                            // PENDING, FAILED, the insufficient-balance text and WARNING all show
                            // the server's error message; SUCCESS builds its own text from the
                            // amount and transaction id, and any other status gets a generic
                            // failure message.
                            if (shareresponse.getStatus().equalsIgnoreCase("PENDING")) {
                                showWalletDialog(shareresponse.getErrorMsg(),context);

                            } else if (shareresponse.getStatus().equalsIgnoreCase("FAILED")) {
                                showWalletDialog(shareresponse.getErrorMsg(),context);
                            } else if (shareresponse.getStatus().equalsIgnoreCase("Insufficient Wallet Balance")) {
                                showWalletDialog(shareresponse.getErrorMsg(),context);
                            } else if (shareresponse.getStatus().equalsIgnoreCase("WARNING")) {
                                showWalletDialog(shareresponse.getErrorMsg(),context);
                            } else if (shareresponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                                showWalletDialog("Congratulations!! \nYour Recharge of amount Rs."+shareresponse.getAmount()+" is Successful \n Transaction ID : "+shareresponse.getTransactId(),context);
                            } else {
                                showWalletDialog("Sorry Your Transaction could not be completed at the moment!",context);
                            }
                        } else if (shareresponse.getAuthStatus().equals(false)) {
                            // This fragment is passed as the Resettable, and its onReset clears
                            // the session and returns to LoginActivity.
                            new ConfirmDialog(getActivity(), "OK", shareresponse.getMessage(), MobileRechargeFragment.this);
                        }
                    }

                }
            } else {
                return;
            }

            // Reached for codes 260 and 262 whether or not the response was null.
            UiHelper.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            // isAdded guards the dialog, which needs a live activity; a failure while handling the
            // operator list only dismisses loading.
            if (requestCode == Endpoints.RequestCodes.requestCode262 && isAdded()) {
                showWalletDialog("Sorry Your Transaction could not be completed at the moment!",context);
            }
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }

    }
    public void showWalletDialog(String message, Context context) {
        // The builder is held in a field and replaced on each call; the context passed in
        // must still be a live activity for show() to work.
        dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setMessage(message)
                .setTitle("Wallet Recharge")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();


    }

    @Override
    public void onMapResponse(Map response, int requestCode) {

    }


    /**
     * Retry reissues the failed request. Code 260 refetches operators for connectionType, and code
     * 262 resubmits the recharge with the values captured at the last validation, not the current
     * input.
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
                                if (MsgCode == Endpoints.RequestCodes.requestCode260) {
                                    fetchOperators(connectionType);
                                } else if (MsgCode == Endpoints.RequestCodes.requestCode262) {
                                    submitRecharge();
                                }

                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Builds the MakeRecharge request from the captured number, amount, operator and
     * connectionType, plus the user id and builder value from preferences; the reply arrives in
     * onResponse under code 262.
     */
    private void submitRecharge() {
        try {
            Map<String, String> params = new HashMap<>();

            params.put(Endpoints.RechargeParams.typeKey, "MakeRecharge");
            params.put(Endpoints.RechargeParams.numberKey, mobileNumber);
            params.put(Endpoints.RechargeParams.userIdKey, session.getUserId());
            params.put(Endpoints.RechargeParams.amountKey, amount);
            // validateAndSubmit calls this only once an operator was selected.
            params.put(Endpoints.RechargeParams.operatorKey, operator);
            params.put(Endpoints.RechargeParams.serviceTypeKey, connectionType);

            params.put(Endpoints.RechargeParams.builderKey, session.getBuilder());


            Log.e("callRechargeWS", params.toString());

            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                GsonRequest<PaymentResponse> rechargeRequest = new GsonRequest<>(
                        Request.Method.POST, Endpoints.RechargeParams.url, this, this,
                        Endpoints.RequestCodes.requestCode262, PaymentResponse.class);
                rechargeRequest.setShouldCache(false);
                rechargeRequest.setParams(params);
                // The recharge gets no automatic retries: one failed 30-second attempt goes to
                // onErrorResponse, and only the dialog's Retry sends it again.
                rechargeRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.f));
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(rechargeRequest);
            } else {
                UiHelper.showAlert("Connect your internet", getActivity());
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
    public void onReset() {

        // Clears stored preferences, then opens LoginActivity as a new task with CLEAR_TOP and
        // finishes the host activity.
        session.clear();

        Intent intent = new Intent(getActivity(),LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().finish();

    }
    public MobileRechargeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Sets up the push helper and opts out of IMEI collection before any view exists.
        moeHelper = new MoEHelper(getActivity());
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflate the layout for this fragment
        rootView = layoutInflater.inflate(R.layout.frag_mobile_wallet, viewGroup, false);
        // Sends a "MobileFragment" screen view hit each time the view is created.
        tracker = AnalyticsA.getTracker();
        tracker.setScreenName("MobileFragment");

        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so the fragment does not hold the destroyed view hierarchy.
        rootView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);



            // session and context must be set before fetchOperators and before any response
            // callback, since both read them.
            session = new AppPreferences(getActivity());
            context = getActivity();

            rechargeButton = (Button)view.findViewById(R.id.recharge);
            operatorSpinner = (Spinner)view.findViewById(R.id.spn_operator);

            mobileField = (EditText)view.findViewById(R.id.mobile);
            amountField = (EditText)view.findViewById(R.id.amount_mob);



            typeGroup = (RadioGroup)view.findViewById(R.id.type);

            // Prepaid operators load immediately, before the radio listener is attached, so the
            // first list does not wait for a checked-change event.
            fetchOperators("prepaid");

            typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup arg0, int arg1) {
                    // arg1 is the checked button id. When the check is cleared it is -1,
                    // findViewById returns null and indexOfChild gives -1, which falls to the
                    // default branch.
                    typeIndex = typeGroup.indexOfChild(view.findViewById(arg1));
                    switch (typeIndex) {
                        case 0:
                            prepaidType = "prepaid";
                            fetchOperators(prepaidType);
                            break;
                        case 1:
                            postpaidType = "postpaid";
                            fetchOperators(postpaidType);
                            break;

                        default:
                            break;
                    }
                }
            });

            rechargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    validateAndSubmit();
                }
            });

        }
        catch (Exception e){
            e.printStackTrace();
        }
        catch (OutOfMemoryError e) {
            // Out-of-memory errors are logged under the activity's string form rather than
            // printed.
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }


}
