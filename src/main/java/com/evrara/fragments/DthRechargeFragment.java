/*
 * Lets the user recharge a DTH subscription from the wallet: once the view exists it asks the
 * server for DTH operators and fills a spinner, and the recharge button validates the input and
 * posts a recharge. Both requests go through Volley's shared queue with this fragment as success
 * and error listener, told apart by RequestCodes.requestCode260 for operators and requestCode262
 * for the recharge. The spinner listener writes the selected operator id, and validateAndRecharge
 * copies subscriberId and amount from the fields just before submitRecharge reads them. A recharge
 * reply with a false auth status hands this fragment to ConfirmDialog as a Resettable, and onReset
 * clears the session and returns to login. Lifecycle callbacks forward start, resume and stop to
 * the push helper and send an analytics screen view.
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
import com.android.volley.Response;
import com.evrara.R;
import com.evrara.activities.AnalyticsA;
import com.evrara.activities.BlockRedeemActivity;
import com.evrara.activities.LoginActivity;
import com.evrara.adapters.SpinnerArrayAdapter;
import com.evrara.model.OperatorsResponse;
import com.evrara.model.PaymentResponse;
import com.evrara.utils.ApiConstants.Endpoints.RechargeParams;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;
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
 * Passes itself to Volley as both listeners and to ConfirmDialog as the Resettable.
 */
public class DthRechargeFragment extends Fragment implements Response.ErrorListener, Response.Listener, Resettable {
    private View rootView;
    /**
     * Held per instance, so this builder is not shared between instances. It is replaced on each
     * call to showMessageDialog, and only the last dialog built is kept here.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Views bound in onViewCreated; they stay null until then.
     */
    Spinner operatorSpinner;
    EditText subscriberIdField, amountField;
    Button rechargeButton;
    private SpinnerArrayAdapter operatorAdapter;
    /**
     * The activity, captured in onViewCreated and used for the spinner adapter, toasts and
     * dialogs.
     */
    Context context;
    /**
     * subscriberId and amount are copied from the fields in validateAndRecharge; operatorId and
     * operatorName both hold the selected operator's getId value, and operatorType holds its
     * getName value.
     */
    String subscriberId, amount, operatorId, operatorName, operatorType;
    AppPreferences session;
    /**
     * Rebuilt from scratch on each operator reply, so a repeated fetch replaces the list rather
     * than appending to it.
     */
    private ArrayList<OperatorsResponse.Operator> operators;
    /**
     * Created in onCreate and forwarded the start, resume and stop events.
     */
    private MoEHelper pushHelper;
    private com.google.android.gms.analytics.Tracker analyticsTracker;

    /**
     * Empty public constructor the framework uses to recreate the fragment.
     */
    public DthRechargeFragment() {
    }


    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Nothing is shown once the fragment has left its activity; each error type only changes
        // the message.
        if (getActivity() != null && isAdded()) {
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
                UiHelper.dismissLoading();
                showRetryDialog(this.getResources().getString(R.string.webservice_error), this.getContext(), requestCode);
            }
        }
    }

    /**
     * Only the operator fetch is re-sent from this dialog; for the recharge code the retry button
     * just closes it, so a payment is never re-posted from here.
     */
    private void showRetryDialog(String message, Context context, int requestCode) {
        final int code = requestCode;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 3);
        builder.setMessage(message).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (code == RequestCodes.requestCode260) {
                    DthRechargeFragment.this.fetchOperators("DTH");
                }

                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onMapResponse(Map response, int requestCode) {
    }

    /**
     * Success callback for codes 260 and 262. Any other code returns early without dismissing the
     * loader. Any exception thrown inside is printed and swallowed, and the loader is dismissed.
     */
    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            int responseCode = requestCode;
            Context context;
            if (responseCode == RequestCodes.requestCode260) {
                if (response != null) {
                    // The cast relies on fetchOperators asking Volley to parse requestCode260
                    // replies as OperatorsResponse.
                    OperatorsResponse operatorsResponse = (OperatorsResponse) response;
                    // A null operator list leaves the spinner and operatorId as they were.
                    if (operatorsResponse.getOperators() != null) {
                        this.operators = new ArrayList<>();

                        // Copies each operator in server order, so spinner position i is operator
                        // i.
                        for (int i = 0; i < operatorsResponse.getOperators().size(); ++i) {
                            OperatorsResponse.Operator operators1 = operatorsResponse.getOperators().get(i);
                            this.operators.add(operators1);
                        }

                        this.operatorAdapter = new SpinnerArrayAdapter(this.context, this.operators);
                        this.operatorSpinner.setAdapter(this.operatorAdapter);
                        // Selects the first operator; operatorId stays null until the listener
                        // below fires, and validateAndRecharge refuses to send while it is null.
                        this.operatorSpinner.setSelection(0);
                        this.operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                DthRechargeFragment.this.operatorSpinner.setSelection(position);
                                // The operator value later sent comes from getId; for example,
                                // selecting position 2 sends the third operator's getId value.
                                DthRechargeFragment.this.operatorName = ((OperatorsResponse.Operator) DthRechargeFragment.this.operatorSpinner.getItemAtPosition(position)).getId();
                                DthRechargeFragment.this.operatorType = ((OperatorsResponse.Operator) DthRechargeFragment.this.operatorSpinner.getItemAtPosition(position)).getName();
                                DthRechargeFragment.this.operatorId = DthRechargeFragment.this.operatorName;
                            }

                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                }
            } else {
                // other request codes return without dismissing the loader
                if (responseCode != RequestCodes.requestCode262) {
                    return;
                }
                if (response != null) {
                    // Parsed as PaymentResponse because submitRecharge asked for that class with
                    // requestCode262.
                    PaymentResponse paymentResponse = (PaymentResponse) response;
                    // Block status is compared ignoring case: "block" stores the block text in the
                    // session and opens BlockRedeemActivity, "unblock" goes on to the auth check,
                    // and any other value shows nothing.
                    if ("block".equalsIgnoreCase(paymentResponse.getBlockStatus())) {
                        Intent mIntent = new Intent(this.getActivity(), BlockRedeemActivity.class);
                        this.session.setEventText(paymentResponse.getBlockText().toString());
                        this.startActivity(mIntent);
                    } else if ("unblock".equalsIgnoreCase(paymentResponse.getBlockStatus())) {
                        // Boolean.TRUE.equals and Boolean.FALSE.equals let a null auth status fall
                        // through with no dialog.
                        if (Boolean.TRUE.equals(paymentResponse.getAuthStatus())) {
                            String congratsmsg;
                            // PENDING, FAILED, Insufficient Wallet Balance and WARNING all show
                            // the server's error message; only SUCCESS builds its own text, and
                            // any other status shows nothing.
                            if (paymentResponse.getStatus().equalsIgnoreCase("PENDING")) {
                                congratsmsg = paymentResponse.getErrorMsg();
                                context = this.context;
                                this.showMessageDialog(congratsmsg, context);
                            } else if (paymentResponse.getStatus().equalsIgnoreCase("FAILED")) {
                                congratsmsg = paymentResponse.getErrorMsg();
                                context = this.context;
                                this.showMessageDialog(congratsmsg, context);
                            } else if (paymentResponse.getStatus().equalsIgnoreCase("Insufficient Wallet Balance")) {
                                congratsmsg = paymentResponse.getErrorMsg();
                                context = this.context;
                                this.showMessageDialog(congratsmsg, context);
                            } else if (paymentResponse.getStatus().equalsIgnoreCase("WARNING")) {
                                congratsmsg = paymentResponse.getErrorMsg();
                                context = this.context;
                                this.showMessageDialog(congratsmsg, context);
                            } else if (paymentResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                                // For amount 299 and transaction T1 this reads "Congratulations!!
                                // \nYour Recharge of amount Rs.299 is Successful \nYour
                                // Transaction ID : T1", split over three lines.
                                congratsmsg = "Congratulations!! \nYour Recharge of amount Rs." + paymentResponse.getAmount() + " is Successful \nYour Transaction ID : " + paymentResponse.getTransactId();
                                context = this.context;
                                this.showMessageDialog(congratsmsg, context);
                            }
                        } else if (Boolean.FALSE.equals(paymentResponse.getAuthStatus())) {
                            // Hands this fragment over as the Resettable, tying the dialog to
                            // onReset.
                            new ConfirmDialog(getActivity(), "OK", paymentResponse.getMessage(), this);
                        }
                    }
                }
            }

            // Reached for both handled codes, whatever the payload held.
            UiHelper.dismissLoading();
        } catch (Exception ex) {
            // Any runtime exception while reading the payload still dismisses the loader here; an
            // OutOfMemoryError is passed to ErrorLogger instead.
            ex.printStackTrace();
            UiHelper.dismissLoading();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(getActivity().toString(), error);
        }

    }

    /**
     * Shows a cancellable dialog titled Wallet Recharge whose OK button only closes it.
     */
    public void showMessageDialog(String message, Context context) {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(message).setTitle("Wallet Recharge").setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        dialogBuilder.show();
    }

    /**
     * Both fields must be non-empty and an operator selected. No check on number format or amount range is done here, so
     * any text is sent to the server as it is.
     */
    private void validateAndRecharge() {
        // Copied before the checks, so submitRecharge sends exactly these values.
        this.subscriberId = this.subscriberIdField.getText().toString();
        this.amount = this.amountField.getText().toString();
        String message;
        // Checks run in order subscriber ID, amount, operator, and the first failure shows its
        // toast with nothing sent; EditText.length counts raw characters, so ID "123" with an
        // empty amount shows "Please enter the amount", while a single space would pass.
        if (this.subscriberIdField.length() > 0) {
            if (this.amountField.length() > 0) {
                if (this.operatorId != null) {
                    this.submitRecharge();
                } else {
                    Toast.makeText(this.context, "Please select an operator", Toast.LENGTH_LONG).show();
                }
            } else {
                message = "Please enter the amount";
                Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
            }
        } else {
            message = "Please enter your Subsriber ID";
            Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Sends the recharge as a POST with service type "DTH". operatorId comes from the spinner
     * listener; validateAndRecharge calls this only once it is set.
     */
    private void submitRecharge() {
        try {
            // Built under RechargeParams keys and posted to RechargeParams.url with
            // requestCode262; the reply returns through onResponse.
            final Map<String, String> params = new HashMap<>();
            params.put(RechargeParams.typeKey, "MakeRecharge");
            params.put(RechargeParams.numberKey, subscriberId);
            params.put(RechargeParams.userIdKey, session.getUserId());
            params.put(RechargeParams.amountKey, amount);
            params.put(RechargeParams.operatorKey, operatorId);
            params.put(RechargeParams.serviceTypeKey, "DTH");
            params.put(RechargeParams.builderKey, session.getBuilder());
            Log.e("callRechargeWS", params.toString());
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                GsonRequest<PaymentResponse> request = new GsonRequest<>(Request.Method.POST, RechargeParams.url, this, this,
                        RequestCodes.requestCode262, PaymentResponse.class);
                request.setShouldCache(false);
                request.setParams(params);
                // A 30 s timeout and no retries, so a slow payment is never sent twice.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
                // The loader stays up until onResponse or onErrorResponse dismisses it.
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
            } else {
                // Offline, nothing is queued and no loader appears.
                UiHelper.showAlert("Connect your internet", getActivity());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(getActivity().toString(), error);
        }
    }

    /**
     * Requests the operator list for the given service type under requestCode260; called with
     * "DTH" from onViewCreated and from the retry dialog.
     */
    private void fetchOperators(String serviceType) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(RechargeParams.typeKey, serviceType);
            Log.e("callOperator", params.toString());
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                GsonRequest<OperatorsResponse> request = new GsonRequest<>(Request.Method.POST, RechargeParams.url, this, this,
                        RequestCodes.requestCode260, OperatorsResponse.class);
                request.setShouldCache(false);
                request.setParams(params);
                // Unlike the recharge, the lookup may be retried up to 3 times; with backoff
                // multiplier 1.0 Volley doubles the timeout each time, 30 s then 60 s, 120 s and
                // 240 s.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
            } else {
                UiHelper.showAlert("Connect your internet", getActivity());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(getActivity().toString(), error);
        }
    }

    @Override
    public void onReset() {
        // Clears the stored session, opens LoginActivity with CLEAR_TOP and NEW_TASK, then
        // finishes the hosting activity.
        session.clear();
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginIntent);
        getActivity().finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the onStart, onResume and onStop forwards below find it set.
        pushHelper = new MoEHelper(getActivity());
        // Opts this device out of IMEI collection by the push library.
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dth_wallet, container, false);
        // Sends one screen-view hit named DTHFragment each time the view is inflated, not once per
        // fragment.
        analyticsTracker = AnalyticsA.getTracker();
        analyticsTracker.setScreenName("DTHFragment");
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        return rootView;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view reference while the fragment instance lives on.
        this.rootView = null;
    }

    public void onResume() {
        super.onResume();
        pushHelper.onResume(getActivity());
    }

    public void onStart() {
        super.onStart();

        pushHelper.onStart(getActivity());
    }

    public void onStop() {
        super.onStop();

        pushHelper.onStop(getActivity());
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // The session and context are set before fetchOperators, because the operator reply
            // builds its adapter from this.context and the recharge reads the user id from the
            // session.
            session = new AppPreferences(getActivity());
            this.context = getActivity();
            this.rechargeButton = (Button) view.findViewById(R.id.recharge_dth);
            this.operatorSpinner = (Spinner) view.findViewById(R.id.operator_dth);
            this.subscriberIdField = (EditText) view.findViewById(R.id.sub_id);
            this.amountField = (EditText) view.findViewById(R.id.amount_dth);
            // Runs on each view creation, so returning to this screen fetches and rebuilds the
            // operator list again.
            this.fetchOperators("DTH");
            this.rechargeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    DthRechargeFragment.this.validateAndRecharge();
                }
            });
        } catch (Exception e) {
            // Binding failures are printed and swallowed.
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(getActivity().toString(), error);
        }
    }

    /**
     * The push helper start hook runs only from onStart.
     */
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Adds nothing beyond the superclass call.
        super.onViewStateRestored(savedInstanceState);
    }
}
