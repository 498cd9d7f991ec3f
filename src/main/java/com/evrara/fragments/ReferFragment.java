/*
 * Shows the signed-in user's referral code and lets the user share it. Once the view exists,
 * onViewCreated wires the share buttons and posts a referral-code request through Volley, with
 * this fragment as both the success and the error listener. onResponse then does one of two
 * things: it sends a blocked user to BlockRedeemActivity, or it fills the code, title and message
 * views and saves the code and the per-channel share texts in AppPreferences. The share buttons
 * read those saved texts back from the session, so sharing uses whatever the last successful
 * response stored. Failures show a dialog whose Retry button repeats the request.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.evrara.activities.BlockRedeemActivity;
import com.evrara.activities.FetchingContactActivity;
import com.evrara.activities.LoginActivity;
import com.evrara.activities.MainActivity;
import com.evrara.model.AppSettings;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.ConfirmDialog;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.Resettable;
import com.evrara.utils.UiHelper;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ReferFragment extends Fragment implements View.OnClickListener, com.android.volley.Response.ErrorListener,
        com.android.volley.Response.Listener, Resettable
{
    /**
     * Host activity, cast in onAttach. It is told the screen label when the view is created and
     * again when the fragment detaches.
     */
    private ReferFragmentListener listener;
    private ImageView facebookButton;
    private ImageView twitterButton;
    private ImageView smsButton;
    private ImageView messageButton;
    /**
     * Displays the trimmed referral code from the last successful response.
     */
    private TextView shareMarksText;
    private TextView copyLabel;
    private TextView titleText;
    private TextView benefitsText;
    private View rootView;

    Context activity;

    private String param1;
    private String param2;
    /**
     * Preferences wrapper that holds the user id, builder, coupon code and share texts. It is
     * created in onCreate and again in onViewCreated, and every request and share action reads it.
     */
    AppPreferences session;
    private MoEHelper moEHelper;

    public ReferFragment()
    {
        // Required empty public constructor
    }

    /**
     * Must run after the views are looked up in onViewCreated, or these calls hit null fields.
     * Every click goes to onClick, which dispatches on the view id.
     */
    private void setClickListeners()
    {
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        copyLabel.setOnClickListener(this);

    }

    /**
     * Builds a cancelable error dialog with a single Retry button. Retry re-sends the referral
     * request only when requestCode is the referral code; for any other code the button just
     * closes the dialog.
     */
    private void showAlertDialog(String msg, Context context, final int requestCode)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 3);
        builder.setMessage(msg);
        builder.setTitle("Alert !");
        builder.setIcon(R.drawable.nabu);
        builder.setCancelable(true);
        builder.setNeutralButton(R.string.retry, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (requestCode == Endpoints.RequestCodes.referenceCode) {
                    fetchReferralCode();
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * On API 23 and above READ_CONTACTS is a runtime permission, so it is checked first. When it
     * is not granted, the request uses code 100, which onRequestPermissionsResult matches so it
     * can open the contacts screen after a grant. Older versions grant the permission at install
     * time, so the screen opens directly.
     */
    private void openContacts()
    {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getContext(), "android.permission.READ_CONTACTS") != 0) {
                requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 100);
            } else {
                Intent i = new Intent(getActivity(), FetchingContactActivity.class);
                startActivity(i);
            }
        } else {
            Intent i = new Intent(getActivity(), FetchingContactActivity.class);
            startActivity(i);
        }
    }

    /**
     * Sends the referral-code POST with option, task, user id and builder taken from the session,
     * so session must already be set. Because this fragment is both listener and error listener,
     * the result arrives in onResponse or onErrorResponse tagged with the referral request code.
     * With no connection, an alert is shown and nothing is queued.
     */
    private void fetchReferralCode()
    {
        try {
            Map<String, String> params = new HashMap();
            params.put(Endpoints.CommonKeys.optionKey, "ReferenceCode");
            params.put(Endpoints.CommonKeys.taskKey, "getCode");
            params.put(Endpoints.CommonKeys.userIdKey, session.getUserId());
            params.put(Endpoints.CommonKeys.builderKey, session.getBuilder());
            Log.e("callOperator", params.toString());
            if (NetworkUtils.isConnected(getActivity())) {
                GsonRequest appSettings = new GsonRequest<>(Request.Method.POST, Endpoints.CommonKeys.url, this, this, Endpoints.RequestCodes.referenceCode, AppSettings.class);
                // Caching is off, so every call reaches the server. The retry policy sets a 30 s
                // first timeout and allows up to 3 retries. With a backoff multiplier of 1.0,
                // Volley doubles the timeout on each retry, so the attempts wait 30, 60, 120 and
                // 240 s.
                appSettings.setShouldCache(false);
                appSettings.setParams(params);
                appSettings.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                // The loading indicator is shown only when a request is actually queued; the
                // response and error callbacks are what dismiss it.
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(appSettings);
            }
            else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode)
    {
        // The guard is needed because getResources throws once the fragment is no longer attached,
        // which can happen when a reply arrives after the user has left the screen.
        if (getActivity() != null && isAdded()) {
            String message = "";

            // The order of these checks matters. In Volley, NoConnectionError is a subclass of
            // NetworkError, so it must be tested first or offline failures would get the generic
            // network message. Anything unmatched gets the web-service message.
            if (volleyError instanceof TimeoutError) {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.timeout_error);
            } else if (volleyError instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.no_connection);
            } else if (volleyError instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.auth_failure);
            } else if (volleyError instanceof ServerError) {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.server_eror);
            } else if (volleyError instanceof NetworkError) {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.netowork_error);
            } else {
                UiHelper.dismissLoading();
                message = getResources().getString(R.string.webservice_error);
            }
            showAlertDialog(message, getContext(), requestCode);
        }
    }

    /**
     * Handles the referral code response. The loading indicator is dismissed only for the referral
     * request code and only after the response is handled; an exception while handling dismisses it
     * in the catch, which shows an error.
     */
    @Override
    public void onResponse(Object response, int requestCode)
    {
        // Unboxed from getAuthStatus, so a missing auth flag throws here and ends in the catch,
        // which shows the retryable error dialog.
        boolean authStatus;
        try {

            if (requestCode == Endpoints.RequestCodes.referenceCode) {
                if (response != null) {
                    AppSettings appSettings = (AppSettings) response;
                    authStatus = appSettings.getAuthStatus();
                    if (authStatus == true) {
                        // A block status of "block", in any letter case, replaces the whole task
                        // with BlockRedeemActivity after storing the block text in the session.
                        // "unblock" with status 1 fills the screen. Any other block status leaves
                        // the screen unchanged.
                        if (appSettings.getBlockStatus().equalsIgnoreCase("block")) {

                            Intent intent = new Intent(getActivity(), BlockRedeemActivity.class);
                            session.setEventText(appSettings.getBlockText().toString());
                            // NEW_TASK together with CLEAR_TASK drops every existing activity, so
                            // Back cannot return here. finish then closes the host as well.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();

                        } else if (appSettings.getBlockStatus().equalsIgnoreCase("unblock")) {

                            if (appSettings.getAuthStatus().equals(true)) {
                                if (appSettings.getStatus().equalsIgnoreCase("1")) {

                                    // The code and the three share texts are saved because onClick
                                    // reads them from the session, not from the views.
                                    session.setCouponCode(appSettings.getCode());

                                    shareMarksText.setText((appSettings.getCode()).trim());
                                    benefitsText.setText((appSettings.getReferMessage()));
                                    titleText.setText((appSettings.getTitle()));
                                    session.setFacebook(appSettings.getFacebook());
                                    session.setWhatsapp(appSettings.getWhatsapp());
                                    session.setTwitter(appSettings.getTwitter());

                                }

                            } else if (appSettings.getAuthStatus().equals(false)) {
                                new ConfirmDialog(getActivity(), "OK", appSettings.getMessage().toString(), this);
                            }
                        }
                    } else {
                        // Reached when the auth status is false. The server's message is shown and
                        // the views keep their previous text.
                        AppUtils.showInfoAlert("Failed!!!", appSettings.getMessage(), getActivity());
                    }
                }
                UiHelper.dismissLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            if (getActivity() != null && isAdded()) {
                showAlertDialog(getResources().getString(R.string.webservice_error), getContext(), requestCode);
            }
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }

    /**
     * Map-shaped responses are ignored; only typed responses are handled, in onResponse.
     */
    @Override
    public void onMapResponse(java.util.Map response, int requestCode)
    {
    }

    /**
     * Resettable callback; this fragment is passed to ConfirmDialog as that Resettable. It wipes
     * all stored preferences, then starts LoginActivity as a fresh task so no signed-in screen
     * remains on the back stack.
     */
    @Override
    public void onReset()
    {
        session.clear();

        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();

    }

    /**
     * Throws a RuntimeException at attach time when the host does not implement
     * ReferFragmentListener, since onCreateView and onDetach both call it.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof ReferFragmentListener) {
            listener = (ReferFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.copy:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Concatenating with an empty string means a null coupon code is copied as the
                // text "null" instead of throwing.
                ClipData clip = ClipData.newPlainText("label", "" + session.getCouponCode());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Copied", Toast.LENGTH_SHORT).show();
                break;
            case R.id.facebook:
                // Sends the share intent to one specific app package. If that app is missing,
                // startActivity throws ActivityNotFoundException and the catch opens the site's
                // home page in a browser instead, without the share text.
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setPackage("com.facebook.katana");
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, session.getFacebook());
                    startActivity(shareIntent);

                } catch (Exception e) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, session.getFacebook());
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"));
                    startActivity(i);
                }
                break;
            case R.id.twitter:
                // Same targeted share. When the app is missing, a toast asks the user to install
                // it.
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setPackage("com.twitter.android");
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, session.getTwitter());
                    startActivity(shareIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(getActivity(), "Kindly install Twitter first");
                }
                break;
            // The sms button shares the stored whatsapp text through that app's package, and
            // catches only ActivityNotFoundException.
            case R.id.sms:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra(Intent.EXTRA_TEXT, session.getWhatsapp());
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "Kindly install Whatsapp first", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.message:
                // Opens the contact screen, asking for the contacts permission first when needed.
                openContacts();
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // Enables the options menu only so that onCreateOptionsMenu runs and clears the host's
        // menu items while this screen is shown.
        setHasOptionsMenu(true);
        getActivity().setTitle(getResources().getString(R.string.refer_and_earn));
        // Created here because the analytics event below needs the user id before the view exists.
        session = new AppPreferences(getActivity());
        moEHelper = new MoEHelper(getActivity());
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);

        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }


        // The "hh a" pattern gives the hour in 12-hour form plus an AM/PM marker, so a visit at
        // 15:20 logs Time as 03 PM.
        com.crashlytics.android.answers.Answers.getInstance()
                .logCustom(new com.crashlytics.android.answers.CustomEvent("Refer & Earn")
                        .putCustomAttribute("UserID", session.getUserId())
                        .putCustomAttribute("Time", String.valueOf(new SimpleDateFormat("hh a").format(Calendar.getInstance().getTime()))));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_refer_nearn, container, false);
        if (listener != null) {
            listener.selectScreen("Refer & Earn");
        }
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the reference to the view tree so the views can be collected while the fragment
        // instance lives on.
        rootView = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Resets the host's screen label when this fragment leaves.
        listener.selectScreen("Dashboard");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 100) {
            // An empty results array, as when the request is interrupted, counts as a denial; 0 is
            // the granted value.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                Intent intent = new Intent(getActivity(), FetchingContactActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "Until you grant the permission, we canot display the names", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    public void onStart()
    {
        super.onStart();
        // Fragment start and stop are reported to MoEHelper under the same screen name so each
        // pair matches.
        moEHelper.onFragmentStart(getActivity(), getResources().getString(R.string.refer_n_earn));
    }

    public void onStop()
    {
        super.onStop();
        moEHelper.onFragmentStop(getActivity(), getResources().getString(R.string.refer_n_earn));
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        try {
            super.onViewCreated(view, savedInstanceState);
            // The host context is kept in a field, and the session is rebuilt from the attached
            // activity before any view work.
            activity = getActivity();
            session = new AppPreferences(getActivity());
            facebookButton = (ImageView) view.findViewById(R.id.facebook);
            twitterButton = (ImageView) view.findViewById(R.id.twitter);
            smsButton = (ImageView) view.findViewById(R.id.sms);
            shareMarksText = (TextView) view.findViewById(R.id.share_marks);
            titleText = (TextView) view.findViewById(R.id.title);
            copyLabel = (TextView) view.findViewById(R.id.copy);
            messageButton = (ImageView) view.findViewById(R.id.message);
            benefitsText = (TextView) view.findViewById(R.id.benifits);
            setClickListeners();
            // Runs only after every view is found, because onResponse writes to shareMarksText,
            // benefitsText and titleText. The showFab call after it casts the host to
            // MainActivity; a failed cast is caught below and only printed, after the request has
            // already been sent.
            fetchReferralCode();
            ((MainActivity) getActivity()).showFab();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }

    /**
     * Implemented by the host activity. selectScreen receives the label of the screen now showing,
     * which here is Refer & Earn or Dashboard.
     */
    public interface ReferFragmentListener
    {
        void selectScreen(String str);
    }
}
