/*
 * Shows a leaderboard with one tab per city. Once the view exists, onViewCreated finds the tab
 * strip and pager, then calls fetchLeaderBoard, which posts a city-list request through the shared
 * Volley queue with this fragment as both the success and the error listener. onResponse turns the
 * returned cities into tabs and a pager adapter and links the two so that tapping and swiping stay
 * in step. onErrorResponse maps the failure type to a message and offers a retry that sends the
 * same request again. The host activity must implement LeaderBoardListener, which gets the screen
 * title when the view is created and "Dashboard" on detach.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.activities.MainActivity;
import com.evrara.adapters.ListFragmentPagerAdapter;
import com.evrara.model.CitiesResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The two-argument callbacks receive the request code passed to GsonRequest, so one instance can
 * serve every request it queues and tell the replies apart.
 */
public class LeaderBoardFragment extends Fragment implements Response.ErrorListener, Response.Listener {
    /**
     * Argument keys read in onCreate; if the caller passes no arguments bundle, mParam1 and
     * mParam2 stay null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    TabLayout tabLayout;
    ViewPager viewPager;
    LinearLayout cityTabs;
    private AppPreferences sessionManager;
    private LeaderBoardListener mListener;
    private MoEHelper moEHelper;
    /**
     * Replaced by a fresh list on each successful reply and handed to the pager adapter, so tab
     * labels and pages come from the same list.
     */
    private ArrayList<CitiesResponse.City> cities;
    private View rootView;

    /**
     * This is the tab-to-pager half of the link: selecting a tab moves the pager to that tab's
     * index, e.g. tapping the third tab (position 2) shows page 2. Unselecting and reselecting a
     * tab do nothing.
     */
    private TabLayout.OnTabSelectedListener createTabSelectedListener(ViewPager viewPager) {
        // The parameter is copied into a final local so the anonymous listener can capture it.
        final ViewPager finalViewPager = viewPager;
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                finalViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
    }

    /**
     * Sends taskKey=cityList and optionKey=LeaderBoard as POST form parameters. The reply is
     * parsed into CitiesResponse and delivered to onResponse with requestCode349. Called from
     * onViewCreated and again from the retry button.
     */
    private void fetchLeaderBoard() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "cityList");
            params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "LeaderBoard");
            Log.e("params ", params.toString());
            // With no network, nothing is queued and no loading indicator is shown; the user only
            // sees an alert.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                GsonRequest myReq = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.CommonKeys.url,
                        this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode349, CitiesResponse.class);
                // The request object is configured the same way as elsewhere before it is queued:
                // setShouldCache(false), then the params, then the retry policy.
                myReq.setShouldCache(false);
                myReq.setParams(params);
                // Volley's policy adds timeout times multiplier after each failure, so with 1.0
                // the timeout doubles: 30 s, then 60 s, 120 s and 240 s across the 3 retries.
                myReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1.0f));
                // Dismissed again in onResponse or onErrorResponse, whichever Volley calls.
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(myReq);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
            }
        } catch (Exception e) {
            // Any exception while building or queuing the request is only logged.
            e.printStackTrace();
        }
    }

    /**
     * The retry button sends the request again only for requestCode349, the one code this fragment
     * issues. For any other code it just closes the dialog.
     */
    private void showErrorDialog(String message, Context context, final int requestCode) {
        new AlertDialog.Builder(context, 3)
                .setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode349) {
                                    fetchLeaderBoard();
                                }
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        // Does nothing once the fragment has no host, because getResources and the dialog both
        // need an attached activity.
        if (getActivity() != null && isAdded()) {
            Resources resources;
            int id;
            // Order matters: in Volley, NoConnectionError extends NetworkError, so it must be
            // tested first or it would get the generic network message.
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
            // The request code is passed along so the retry button can send the same request
            // again.
            showErrorDialog(resources.getString(id), getContext(), requestCode);
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            // Replies with other request codes are ignored and leave the loading indicator as it
            // is.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode349) {
                UiHelper.dismissLoading();
                if (response != null) {
                    // The cast matches the CitiesResponse class given to GsonRequest in
                    // fetchLeaderBoard.
                    CitiesResponse citiesResponses = (CitiesResponse) response;
                    this.cities = new ArrayList<>();
                    this.cities.addAll(citiesResponses.getCities());
                    int count = this.cities.size();
                    // One tab per city, only added the first time
                    if (this.tabLayout.getTabCount() == 0) {
                        for (int i = 0; i < count; i++) {
                            // Labels are the city names upper-cased, in reply order, so tab i and
                            // page i both refer to cities.get(i).
                            this.tabLayout.addTab(this.tabLayout.newTab().setText(this.cities.get(i).getCityName().toUpperCase()));
                        }
                    }
                    this.tabLayout.setTabGravity(0);
                    this.tabLayout.setTabMode(0);
                    // This is the pager-to-tab half of the link: swiping the pager updates the
                    // selected tab.
                    this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));

                    // The adapter's page count comes from the tab count, so it matches the tabs
                    // just built.
                    ListFragmentPagerAdapter pagerAdapter = new ListFragmentPagerAdapter(getFragmentManager(), this.tabLayout.getTabCount(), this.cities);
                    this.viewPager.setAdapter(pagerAdapter);
                    pagerAdapter.notifyDataSetChanged();
                    // Set after the adapter, so setCurrentItem always has pages to move to.
                    this.tabLayout.setOnTabSelectedListener(createTabSelectedListener(this.viewPager));



                    // Keeps that many pages alive on each side of the current one, so with 5
                    // cities all pages stay built while swiping. ViewPager raises a limit below 1
                    // to 1, which covers an empty city list.
                    this.viewPager.setOffscreenPageLimit(count);
                }
            }
        } catch (Exception e) {
            // Failures while building the tabs are only logged; the loading indicator was already
            // dismissed above.
            e.printStackTrace();
        }
    }

    /**
     * This fragment's request is parsed into CitiesResponse, so its reply arrives through
     * onResponse instead.
     */
    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    /**
     * Throws if the host does not implement LeaderBoardListener, so mListener is set for as long
     * as the fragment stays attached.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LeaderBoardListener) {
            this.mListener = (LeaderBoardListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called. The menu is cleared there so this screen
        // shows no action-bar items.
        setHasOptionsMenu(true);
        this.sessionManager = new AppPreferences(getActivity());
        this.moEHelper = new MoEHelper(getActivity());
        // Opts this analytics helper out of IMEI collection before any fragment start or stop
        // events are reported.
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);
        if (getArguments() != null) {
            this.mParam1 = getArguments().getString(ARG_PARAM1);
            this.mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_tutor_leader_board, container, false);
        if (this.mListener != null) {
            this.mListener.selectScreen(getResources().getString(R.string.leaderboard));
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so the view hierarchy can be freed while the fragment instance lives
        // on.
        rootView = null;
    }


    public void onDetach() {
        super.onDetach();
        // Restores the host's title when this screen leaves.
        this.mListener.selectScreen("Dashboard");
    }

    public void onStart() {
        super.onStart();
        // Start and stop are reported with the same leaderboard title, so each start has a
        // matching stop.
        this.moEHelper.onFragmentStart(getActivity(), getResources().getString(R.string.leaderboard));
    }

    public void onStop() {
        super.onStop();
        this.moEHelper.onFragmentStop(getActivity(), getResources().getString(R.string.leaderboard));
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            this.cityTabs = (LinearLayout) view.findViewById(R.id.city_tabs);
            this.tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
            this.viewPager = (ViewPager) view.findViewById(R.id.viewPager);
            // Runs only after tabLayout and viewPager are assigned, because onResponse uses both.
            fetchLeaderBoard();
            ((MainActivity) getActivity()).showFab();

        } catch (Exception e) {
            // A host that is not a MainActivity makes the cast fail; that failure is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Lets the host activity show the current screen title.
     */
    public interface LeaderBoardListener {
        void selectScreen(String title);
    }
}
