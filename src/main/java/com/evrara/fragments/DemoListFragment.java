/*
 * Lists the user's accepted demos and sends a tap either to a security-deposit screen or to a demo
 * detail screen. Every onResume and every pull to refresh calls fetchAcceptedDemos, which posts
 * the type Accepted and the user id. onResponse stores the pending-advance flag in preferences,
 * fills the ListView with a new adapter or shows the empty layout, and asks about a pending
 * payment when one is flagged. Errors are mapped to messages with a retry button. The host must
 * implement DemoListFragmentListener, which is told the screen name on view creation and detach,
 * and must be a MainActivity so its floating button can be shown.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.evrara.activities.DemoDetailActivity;
import com.evrara.activities.DummyBenchmarkRulesActivity;
import com.evrara.activities.MainActivity;
import com.evrara.activities.PreDemoInfoActivity;
import com.evrara.activities.SecurityDepositActivity;
import com.evrara.adapters.DemoStatusAdapter;
import com.evrara.model.AcceptedDemosResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for the dummy-test layout and as the success and error listener of
 * its own Volley request.
 */
public class DemoListFragment extends Fragment implements View.OnClickListener, Response.ErrorListener,
        Response.Listener {
    /**
     * Activity captured in onViewCreated and used to build the adapter.
     */
    private Context context;
    private ListView listView;
    private DemoListFragmentListener listener;
    private String argument1;
    private String argument2;
    private LinearLayout availableLayout;
    private ImageView dummyTestBanner;
    private LinearLayout dummyTestLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the builder of the latest pending-payment dialog; a new one is made each time that
     * prompt is shown.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Code that onRequestPermissionsResult matches against; results with any other code are
     * ignored.
     */
    private int permissionRequestCode = 303;
    private View rootView;
    private AppPreferences userSession;
    private DemoStatusAdapter demoAdapter;
    /**
     * List behind the current adapter, replaced on each successful response. onDemoItemClick looks
     * up the tapped position in it, so it must match the rows shown.
     */
    private ArrayList<AcceptedDemosResponse.AcceptedDemo> demoItems;
    /**
     * Created in onCreate and used by onStart and onStop to report this screen to the push
     * library.
     */
    MoEHelper moEHelper;

    public DemoListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the listener fails here with a RuntimeException.
        if (context instanceof DemoListFragmentListener) {
            listener = (DemoListFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the dummy-test layout registers this listener, so any click that reaches here opens
        // the benchmark rules.
        AppUtils.openActivity(getActivity(), DummyBenchmarkRulesActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called and the info item would not
        // appear.
        setHasOptionsMenu(true);
        moEHelper = new MoEHelper(getActivity());
        userSession = new AppPreferences(getActivity());
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
        // userSession is created above so the user id is available. The Time attribute is the hour
        // from the default locale, for example 09 PM for the pattern hh a.
        com.crashlytics.android.answers.Answers.getInstance().logCustom(new com.crashlytics.android.answers.CustomEvent("Demo List").putCustomAttribute("UserID", userSession.getUserId())
                .putCustomAttribute("Time", String.valueOf(new SimpleDateFormat("hh a").format(Calendar.getInstance().getTime()))));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added earlier before inflating this menu, so only pre_demo_menu's items
        // show.
        menu.clear();
        inflater.inflate(R.menu.pre_demo_menu, menu);
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so each item sits on the toolbar rather than in
            // the overflow.
            item.setShowAsAction(2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_demo, container, false);
        // Unlike onDetach, this call is guarded against a null listener.
        if (listener != null) {
            listener.selectScreen("Demos");
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the destroyed view hierarchy while the fragment instance itself
        // may live on.
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host that the dashboard is shown again as this fragment leaves.
        listener.selectScreen("Dashboard");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the info item opens a screen; every item still falls through to the superclass.
        if (id == R.id.info) {
            AppUtils.openActivity(getActivity(), PreDemoInfoActivity.class);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // -1 is PackageManager.PERMISSION_DENIED. Only the first result is checked; an empty
        // array, as when the request is interrupted, is ignored.
        if ((requestCode == this.permissionRequestCode) && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
            // The dialog cannot be cancelled, so the settings button is the only way to close it.
            new AlertDialog.Builder(getActivity(), 5).setMessage(getResources().getString(R.string.grant_Permission)).setTitle(R.string.enable_Required_Permission).setCancelable(false).setNeutralButton("GO TO SETTINGS", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openAppSettings();
                }
            }).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, including a return from the detail or deposit screens, so the
        // list and the pending flag are reloaded.
        fetchAcceptedDemos();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Failures in the push-library helper are printed and ignored, so they do not
            // interrupt the lifecycle.
            moEHelper.onFragmentStart(getActivity(), getResources().getString(R.string.demo));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            moEHelper.onFragmentStop(getActivity(), getResources().getString(R.string.demo));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            context = getActivity();
            this.listView = ((ListView) view.findViewById(R.id.listDemoAccepted));
            availableLayout = view.findViewById(R.id.demo_available);
            dummyTestBanner = view.findViewById(R.id.dummy_test);
            dummyTestLayout = view.findViewById(R.id.dummy_test_layout);
            // Tapping the banner area calls onClick above.
            dummyTestLayout.setOnClickListener(this);
            AppUtils.loadThumbnail(getActivity(), dummyTestBanner, R.drawable.dummy_test_banner);
            refreshLayout = view.findViewById(R.id.swiperefresh);
            // Method reference: a pull calls fetchAcceptedDemos directly.
            refreshLayout.setOnRefreshListener(this::fetchAcceptedDemos);
            ((MainActivity) getActivity()).showFab();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openAppSettings() {
        // Opens the system details page for this app's package, where the user can grant the
        // permission by hand.
        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getActivity().getPackageName()));
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(localIntent, 168);
    }

    public void fetchAcceptedDemos() {
        try {
            Map<String, String> param = new HashMap<>();
            // Form parameters: the type Accepted and the user id from preferences.
            param.put(ApiConstants.Endpoints.DemoBooking.typeKey, "Accepted");
            param.put(ApiConstants.Endpoints.DemoBooking.tutorIdKey, userSession.getUserId());
            Log.e("getAcceptedParams", param.toString());
            // When offline, the alert shows the generic web-service error text, and the spinner is
            // stopped because no callback will come.
            if (NetworkUtils.isConnected(getActivity())) {
                GsonRequest<AcceptedDemosResponse> gsonRequest = new GsonRequest<>(
                        Request.Method.POST, ApiConstants.Endpoints.DemoBooking.url,
                        this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode136, AcceptedDemosResponse.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(param);
                // 30000 ms timeout, one retry, and multiplier 1.0, so the retry waits 30000 +
                // 30000 × 1.0 = 60000 ms.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(gsonRequest);
            } else {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                UiHelper.showAlert(getResources().getString(R.string.webservice_error), getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the YES button of the pending-payment dialog: it opens the deposit screen, then
     * closes the dialog.
     */
    private void openSecurityDeposit(DialogInterface dialog, int id) {
        AppUtils.openActivity(getActivity(), SecurityDepositActivity.class);
        dialog.dismiss();
    }

    /**
     * Stores the tapped demo's id in preferences before opening the next screen. The pending flag
     * is read from the whole response, not the row. For example, with pendingAdvance true, tapping
     * row 2 stores demoItems.get(2)'s id and opens SecurityDepositActivity.
     */
    private void onDemoItemClick(AcceptedDemosResponse response, AdapterView<?> adapterView, View view, int position, long id) {
        userSession.setDemoId(demoItems.get(position).getDemoId());
        if (response.isPendingAdvance()) {
            AppUtils.openActivity(getActivity(), SecurityDepositActivity.class);
        } else {
            AppUtils.openActivity(getActivity(), DemoDetailActivity.class);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Everything, including stopping the refresh spinner, is skipped once the fragment has
        // left its activity.
        if (getActivity() != null && isAdded()) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            UiHelper.dismissLoading();
            String errorMessage;
            // NoConnectionError is tested before NetworkError, its superclass in Volley, so it
            // keeps its own message.
            if (error instanceof TimeoutError) {
                errorMessage = getResources().getString(R.string.timeout_error);
            } else if (error instanceof NoConnectionError) {
                errorMessage = getResources().getString(R.string.no_connection);
            } else if (error instanceof AuthFailureError) {
                errorMessage = getResources().getString(R.string.auth_failure);
            } else if (error instanceof ServerError) {
                errorMessage = getResources().getString(R.string.server_eror);
            } else if (error instanceof NetworkError) {
                errorMessage = getResources().getString(R.string.netowork_error);
            } else {
                errorMessage = getResources().getString(R.string.webservice_error);
            }
            showRetryDialog(errorMessage, getContext(), requestCode);
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            // Other request codes are ignored, and for them the loading indicator stays up.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode136) {
                // A null body skips binding but still reaches the dismissLoading call below.
                if (response != null) {
                    AcceptedDemosResponse acceptedDemosResponse = ((AcceptedDemosResponse) response);
                    // A fresh list for each response; the item click listener set below reads
                    // positions from it.
                    demoItems = new ArrayList<>();
                    // The pendingAdvance value is stored for the demo rows (DemoStatusAdapter reads it).
                    userSession.setPendingAdvance(acceptedDemosResponse.pendingAdvance);
                    // An empty list hides the refresh layout and shows the empty-state layout
                    // instead.
                    if (!acceptedDemosResponse.getAcceptedDemos().isEmpty()) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        availableLayout.setVisibility(View.GONE);
                        // The payment prompt appears on every load that reports a pending advance,
                        // including each resume and each pull.
                        if (acceptedDemosResponse.isPendingAdvance()) {
                            showPendingPaymentDialog();
                        }
                        demoItems.addAll(acceptedDemosResponse.getAcceptedDemos());
                        demoAdapter = new DemoStatusAdapter(context, demoItems);
                        listView.setAdapter(demoAdapter);
                        listView.setScrollingCacheEnabled(false);
                        // The lambda captures this response, so taps use its pending flag until
                        // the next load replaces the listener.
                        listView.setOnItemClickListener((adapterView, view, position, id) ->
                                onDemoItemClick(acceptedDemosResponse, adapterView, view, position, id));
                    } else {
                        refreshLayout.setVisibility(View.GONE);
                        availableLayout.setVisibility(View.VISIBLE);
                    }
                }
                UiHelper.dismissLoading();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            UiHelper.dismissLoading();
            if (getActivity() != null && isAdded()) {
                UiHelper.showAlert(getResources().getString(R.string.webservice_error), getActivity());
            }
        } catch (OutOfMemoryError ex) {
            ErrorLogger.logError(getActivity().toString(), ex);
        }
    }

    private void showPendingPaymentDialog() {
        // Cancelable dialog: NO only closes it, and YES opens the deposit screen.
        dialogBuilder = new AlertDialog.Builder(getActivity(), 3);
        dialogBuilder.setMessage(getResources().getString(R.string.pending_payment_msg))
                .setTitle("Oops!!!").setIcon(R.drawable.nabu).setCancelable(true)
                .setNegativeButton("NO",
                        (dialog, id) -> dismissDialog(dialog, id))
                .setNeutralButton("YES",
                        (dialog, id) -> openSecurityDeposit(dialog, id)
                ).show();
    }

    /**
     * Static because it only closes the dialog; the button id is ignored.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Retry restarts the accepted-demos fetch only for its request code; any other code just
     * closes the dialog.
     */
    private void showRetryDialog(String message, Context context, final int requestCode) {
        AlertDialog.Builder retryDialog = new AlertDialog.Builder(context, 3);
        retryDialog.setMessage(message).setTitle("Alert !")
                .setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode136) {
                            fetchAcceptedDemos();
                        }
                        dialog.dismiss();
                    }
                }
        ).show();
    }

    /**
     * Map responses are not used here; the empty body satisfies the listener interface.
     */
    @Override
    public void onMapResponse(Map response, int requestCode) {

    }

    /**
     * The host receives a screen name: Demos when the view is created and Dashboard on detach.
     */
    public interface DemoListFragmentListener {
          void selectScreen(String message);
    }
}
