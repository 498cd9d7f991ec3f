/*
 * Shows a list of offers from the server, or a placeholder view when there are none. fetchOffers
 * runs when the view is created and again on every resume. It shows a loading indicator and queues
 * a Gson POST request with request code 303, and this fragment receives both the success and the
 * error callback. A "true" status with offers fills a new OffersAdapter; any other result shows
 * the unavailable view. Errors open a dialog whose retry button calls fetchOffers again. The host
 * must implement OffersListener, which is given the screen title when the view is created and
 * "Dashboard" on detach.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import com.evrara.activities.MainActivity;
import com.evrara.adapters.OffersAdapter;
import com.evrara.model.OffersResponse2;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OffersFragment extends Fragment
        implements com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener {

    private AppPreferences userSession;
    private android.content.Context context;
    private MoEHelper moeHelper;
    private LinearLayout unavailableView;

    private String mParam1;
    private String mParam2;
    private RecyclerView offerList;
    private View rootView;
    /**
     * Replaced with a fresh list on each successful response, so offers from an earlier fetch
     * never pile up.
     */
    private ArrayList<OffersResponse2.Offer> offers;
    private OffersAdapter adapter;

    public OffersFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host does not implement OffersListener, so listener is set from attach
        // onward; onDetach calls it without a null check.
        if (context instanceof OffersFragment.OffersListener) {
            listener = (OffersFragment.OffersListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, and the host's menu items would
        // stay visible on this screen.
        setHasOptionsMenu(true);

        moeHelper = new MoEHelper(getActivity());
        // The IMEI opt-out is applied here, in onCreate, before onStart first reports to
        // moeHelper.
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);

        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_offer, container, false);
        getActivity().setTitle(getResources().getString(R.string.offer));
        // The same offer string is used for the activity title and for the host's selectScreen, so
        // both name the same screen.
        if (listener != null) {
            listener.selectScreen(getResources().getString(R.string.offer));
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // Kept for OffersAdapter, which is built later in onResponse.
            context = getActivity();
            userSession = new AppPreferences(getActivity());
            offerList = view.findViewById(R.id.offer_list);
            unavailableView = view.findViewById(R.id.unavailable);
            // If the host is not a MainActivity, the cast throws and the catch skips this fetch;
            // the fetch in onResume still runs.
            MainActivity activity = (MainActivity) getActivity();
            activity.showFab();
            fetchOffers();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    private void fetchOffers() {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("option", "Offer");
            map.put("task", "GetOffers");
            Log.e("callOfferWS", map.toString());
            // When offline, no request is queued and no loading indicator is shown, so nothing is
            // left to dismiss.
            if (NetworkUtils.isConnected(getActivity())) {

                // Request code 303 comes back in onResponse and in the retry dialog, and selects
                // the offers branch in both.
                GsonRequest<OffersResponse2> gsonRequest = new GsonRequest<OffersResponse2>
                        (Request.Method.POST, "https://www.tutorapi.example/TWS03052019/index.php", this, this,
                                ApiConstants.Endpoints.RequestCodes.requestCode303,
                                OffersResponse2.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(map);
                // Volley adds the timeout times the multiplier on each retry, so the timeout
                // doubles: 30 s, 60 s, 120 s and 240 s across the first attempt and three retries.
                DefaultRetryPolicy Retry = new DefaultRetryPolicy(30000, 3, (float) 1.0);
                gsonRequest.setRetryPolicy(Retry);
                // The indicator is dismissed in onErrorResponse, or in onResponse when the
                // response is non-null.
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(gsonRequest);

            } else {
                UiHelper.showAlert(String.valueOf(getResources().getString(R.string.internet_alert)), getActivity());
            }
        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestcode) {
        // getResources throws once the fragment is detached, so a late callback does nothing after
        // leaving the screen.
        if (getActivity() != null && isAdded()) {
            UiHelper.dismissLoading();
            // The order matters: NoConnectionError is a subclass of NetworkError, so it must be
            // tested before NetworkError or it would get the generic network message.
            if (error instanceof TimeoutError) {
                showErrorDialog(getResources().getString(R.string.timeout_error), getContext(), requestcode);
            } else if (error instanceof NoConnectionError) {
                showErrorDialog(getResources().getString(R.string.no_connection), getContext(), requestcode);
            } else if (error instanceof AuthFailureError) {
                showErrorDialog(getResources().getString(R.string.auth_failure), getContext(), requestcode);
            } else if (error instanceof ServerError) {
                showErrorDialog(getResources().getString(R.string.server_eror), getContext(), requestcode);
            } else if (error instanceof NetworkError) {
                showErrorDialog(getResources().getString(R.string.netowork_error), getContext(), requestcode);
            } else {
                showErrorDialog(getResources().getString(R.string.webservice_error), getContext(), requestcode);
            }
        }
    }

    private void showErrorDialog(String error, Context context, final int requestcode) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, 3);
        alert.setMessage(error).setTitle("Alert !").setIcon(R.mipmap.app_icon).setCancelable(true).setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry refetches only for the offers request code; for any other code the button
                // just closes the dialog.
                if (requestcode == ApiConstants.Endpoints.RequestCodes.requestCode303) {
                    fetchOffers();
                }
                dialog.dismiss();
            }
        });
        alert.show();
    }

    @Override
    public void onResponse(Object response, int requestcode) {
        try {
            if (requestcode == ApiConstants.Endpoints.RequestCodes.requestCode303) {
                if (response != null) {
                    OffersResponse2 resp = (OffersResponse2) response;
                    offers = new ArrayList<>();

                    // The comparison is case-sensitive, so a status of "True" shows the
                    // unavailable view.
                    if (resp.getStatus().equals("true")) {
                        if (!resp.getOffers().isEmpty()) {
                            offerList.setVisibility(View.VISIBLE);
                            unavailableView.setVisibility(View.GONE);
                            for (int i = 0; i < resp.getOffers().size(); i++) {
                                OffersResponse2.Offer offer = resp.getOffers().get(i);
                                offers.add(offer);
                            }
                            // A new adapter and layout manager are set on every successful fetch,
                            // so each resume rebuilds the list.
                            adapter = new OffersAdapter(context, offers, this);
                            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager
                                    (getActivity());
                            offerList.setLayoutManager(linearLayoutManager1);
                            offerList.setAdapter(adapter);
                        } else {
                            offerList.setVisibility(View.GONE);
                            unavailableView.setVisibility(View.VISIBLE);
                        }
                    } else {

                        offerList.setVisibility(View.GONE);
                        unavailableView.setVisibility(View.VISIBLE);
                    }
                    // Reached only for a non-null response.
                    UiHelper.dismissLoading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed response, such as a null status or offer list, ends here: the loading
            // indicator is closed and the error dialog offers a retry.
            UiHelper.dismissLoading();
            if (getActivity() != null && isAdded()) {
                showErrorDialog(getResources().getString(R.string.webservice_error), getContext(), requestcode);
            }
        }
    }

    @Override
    public void onMapResponse(Map response, int requestcode) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host that Dashboard is current again when the fragment leaves.
        listener.selectScreen("Dashboard");
    }

    private OffersFragment.OffersListener listener;

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so on first display it follows the fetch already started in
        // onViewCreated.
        fetchOffers();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onFragmentStop in onStop, both under the same offer-string screen name.
        moeHelper.onFragmentStart(getActivity(), getResources().getString(R.string.offer));
    }

    @Override
    public void onStop() {
        super.onStop();
        moeHelper.onFragmentStop(getActivity(), getResources().getString(R.string.offer));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items the host or other fragments added, leaving this screen with an empty
        // options menu.
        menu.clear();
    }

    /**
     * Hosts implement this to learn which screen is shown: the offer string while this fragment is
     * present, and "Dashboard" after it detaches.
     */
    public interface OffersListener {
        void selectScreen(String def);
    }
}
