/*
 * Shows a tutor leaderboard for one city, requested from the server and drawn into a ready-made
 * layout. When arguments are present, onCreate posts a "GetInfo"/"LeaderBoard" request through the
 * shared Volley queue, with this fragment as both the success and the error listener. onResponse
 * fills a pager of offer items that a Timer advances every 2.5 seconds through a main-thread
 * Handler. It also puts the first city entry in a header and the remaining entries in a
 * RecyclerView. Errors are mapped to a message in a retry dialog that sends the same request
 * again. The request leaves in onCreate but the view fields are bound in onViewCreated, so a
 * response that arrives before the views exist throws inside onResponse and ends in its retry
 * dialog.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.evrara.adapters.DemoStatusPagerAdapter;
import com.evrara.adapters.TutorLeaderboardAdapter;
import com.evrara.model.OffersResponse;
import com.evrara.model.OffersResponse.OfferItem;
import com.evrara.model.OffersResponse.TutorTimeEntry;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

/**
 * The listener methods here receive a request code, so one fragment can serve several requests;
 * only requestCode349 is acted on.
 */
public class LeaderboardFragment extends Fragment implements Response.ErrorListener, Response.Listener {

    /**
     * Set from the host in onAttach and cleared in onDetach; nothing else in this class reads it.
     */
    private OnFragmentInteractionListener listener;
    private AppPreferences sessionManager;
    private RelativeLayout offerListLayout;
    private ViewPager brandPager;
    private CircleIndicator indicator;
    private ArrayList<OfferItem> brands;
    /**
     * param1 is the city id sent with the first request and with every retry; when it is an empty
     * string, the header also names the top tutor's city.
     */
    private String param1, param2;
    CircleImageView tutorImage;
    TextView nameText, attendanceText, dateText, netHoursText;
    RecyclerView tutorList;
    private ArrayList<TutorTimeEntry> tutors;
    /**
     * Index of the next pager page the auto-swipe shows, for example 0, 1, 2, 0 with three offers,
     * since it wraps to 0 when it equals brands.size().
     */
    private int currentPage = 0;
    /**
     * At most one live timer: it is replaced on each successful response and cancelled in
     * onDestroy.
     */
    private Timer swipeTimer;
    private LinearLayout leaderboardLayout, unavailableLayout, leaderboardListLayout;

    public LeaderboardFragment() {

    }

    /**
     * The arguments go into a Bundle so they survive fragment re-creation; onCreate reads them
     * back, and without arguments no request is sent.
     */
    public static LeaderboardFragment newInstance(String param1, String param2) {
        LeaderboardFragment fragment = new LeaderboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a range from the first of the current month to today in the device's default time
     * zone, for example "1 Apr Y - 14 Apr Y" on day 14 of month index 3, where Y is the current
     * year. Calendar.MONTH is zero-based, which is why it indexes the array directly.
     */
    private String getDateRange() {
        String curDate = "";
        GregorianCalendar gc = new GregorianCalendar();
        String[] monthNamesFull = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        String month = monthNamesFull[gc.get(Calendar.MONTH)];
        int currDay = gc.get(Calendar.DATE);
        int year = gc.get(Calendar.YEAR);
        String startDate = "1 " + month + " " + year;
        String today = currDay + " " + month + " " + year;
        curDate = (startDate + " - " + today);
        return curDate;
    }

    /**
     * When the network check fails, only an alert is shown and no request is queued, so no loading
     * indicator is left open.
     */
    private void loadLeaderboard(String cityId) {
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "GetInfo");
        params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "LeaderBoard");
        params.put(ApiConstants.Endpoints.CommonKeys.cityIdKey, cityId);
        Log.e("params ", params.toString());
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            GsonRequest<OffersResponse> br = new GsonRequest<>(Request.Method.POST,
                    ApiConstants.Endpoints.CommonKeys.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode349, OffersResponse.class);
            // Caching is off, so every call, retries included, goes to the server.
            br.setShouldCache(false);
            br.setParams(params);
            // Volley's DefaultRetryPolicy adds timeout times multiplier on each retry, so with 1.0
            // the attempts wait 30, 60, 120 and 240 seconds: four tries in all.
            br.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            // The loading indicator opens before enqueueing and is dismissed in onErrorResponse or
            // at the end of onResponse.
            UiHelper.showLoading(getActivity());
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(br);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
        }
    }

    /**
     * Show Alert dialog with a retry button if an error occurred during the
     * retrieval of the leaderboard
     *
     * @param alert       the error message
     * @param context     the current context
     * @param requestCode the request that failed
     */
    private void showRetryDialog(String alert, Context context, final int requestCode) {
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setMessage(alert).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true)
                .setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only the leaderboard request code is re-sent, with the same city id; for
                        // any other code the button just closes the dialog.
                        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode349) {
                            loadLeaderboard(param1);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // The response can arrive after the fragment has left its activity, and getResources would
        // then throw, so nothing is shown unless the fragment is attached.
        if (getActivity() != null) {
            if (isAdded()) {
                UiHelper.dismissLoading();
                String alert = "";
                // The order of checks matters: in Volley, NoConnectionError is a subclass of
                // NetworkError, so it must be tested first or it would get the generic network
                // message.
                if (error instanceof TimeoutError) {
                    alert = getResources().getString(R.string.timeout_error);

                } else if (error instanceof NoConnectionError) {
                    alert = getResources().getString(R.string.no_connection);
                } else if (error instanceof AuthFailureError) {
                    alert = getResources().getString(R.string.auth_failure);
                } else if (error instanceof ServerError) {
                    alert = getResources().getString(R.string.server_eror);
                } else if (error instanceof NetworkError) {
                    alert = getResources().getString(R.string.netowork_error);
                } else {
                    alert = getResources().getString(R.string.webservice_error);
                }
                showRetryDialog(alert, getContext(), requestCode);
            }
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            // Responses with any other code skip straight to the final dismissLoading.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode349) {
                final OffersResponse offersResponse = (OffersResponse) response;
                leaderboardLayout.setVisibility(View.VISIBLE);
                unavailableLayout.setVisibility(View.GONE);
                // A fresh list replaces the field each time, and the runnable reads the field when
                // it runs, not a captured copy.
                brands = new ArrayList<>();
                if (!offersResponse.getOfferList().isEmpty()) {
                    offerListLayout.setVisibility(View.VISIBLE);
                    brands.addAll(offersResponse.getOfferList());
                    DemoStatusPagerAdapter adapter = new DemoStatusPagerAdapter(getContext(), brands);
                    brandPager.setAdapter(adapter);
                    indicator.setViewPager(brandPager);
                    // The Handler is created on the thread that delivers Volley responses, the
                    // main thread, so the timer thread posts page changes there instead of
                    // touching the pager itself.
                    final Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (currentPage == brands.size()) {
                                currentPage = 0;
                            }
                            // Shows the current index, then advances it, so the wrap check above
                            // runs before the next call.
                            brandPager.setCurrentItem(currentPage++, true);
                        }
                    };

                    // A new Timer is created on every successful leaderboard response, and the
                    // previous one is cancelled first, so only one schedule moves the pager.
                    if (swipeTimer != null) {
                        swipeTimer.cancel();
                    }
                    swipeTimer = new Timer();
                    swipeTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(runnable);
                        }
                    }, 2500, 2500);
                } else {
                    offerListLayout.setVisibility(View.GONE);
                }

                // The status is compared as the string "true"; any other value shows the
                // unavailable layout, and a null status throws into the outer catch.
                if (offersResponse.getStatus().equals("true")) {
                    leaderboardListLayout.setVisibility(View.VISIBLE);
                    unavailableLayout.setVisibility(View.GONE);
                    // Index 0 of the city data is the top tutor shown in the header, and only
                    // entries from index 1 onward go into the list below. An empty list makes
                    // get(0) throw. The outer catch offers a retry and leaves the status layouts as
                    // they were already set.
                    TutorTimeEntry topTutor = offersResponse.getCityData().get(0);
                    tutorImage.setBorderColor(getActivity().getResources().getColor(R.color.theme_blue));
                    tutorImage.setBorderWidth(2);
                    com.squareup.picasso.Picasso.with(getActivity()).load(topTutor.getPhoto()).fit().into(tutorImage);
                    nameText.setText(topTutor.getTutorName().toUpperCase());
                    // Overall time is expected as "H:M...". Only the first two fields are shown,
                    // and a value with no colon throws at index 1, which the outer catch handles.
                    String[] overallSplitted = topTutor.getOverallTime().split(":");
                    netHoursText.setText("Net hours - " + overallSplitted[0] + " Hrs " + overallSplitted[1] + " Min");
                    String cityNameTxt = "";
                    try {
                        // If param1 is null, equals throws here; the catch keeps cityNameTxt
                        // empty, so the rest of the header still renders.
                        cityNameTxt = (param1.equals("") ? "(" + topTutor.getCity() + ")" : "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The city time uses the same "H:M" layout as the overall time, and a value
                    // with no colon throws in the same way.
                    String[] splitTutorCityTime = topTutor.getTime().split(":");
                    attendanceText.setText(splitTutorCityTime[0] + " Hrs " + splitTutorCityTime[1] + " Min " + cityNameTxt);
                    tutors = new ArrayList<>();
                    // Starts at 1 because entry 0 is already shown in the header; with a single
                    // entry, the list is empty.
                    for (int j = 1; j < offersResponse.getCityData().size(); j++) {
                        TutorTimeEntry tutorEntry = offersResponse.getCityData().get(j);
                        tutors.add(tutorEntry);
                    }
                    TutorLeaderboardAdapter tutorLeaderboardAdapter = new TutorLeaderboardAdapter(getActivity(), tutors, param1);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    tutorList.setLayoutManager(linearLayoutManager);
                    tutorList.setItemAnimator(new DefaultItemAnimator());
                    tutorList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
                    tutorList.setAdapter(tutorLeaderboardAdapter);
                    // The indicator is also dismissed after the try, which covers the error and
                    // non-leaderboard paths as well.
                    UiHelper.dismissLoading();
                    tutorLeaderboardAdapter.notifyDataSetChanged();
                } else {
                    leaderboardListLayout.setVisibility(View.GONE);
                    unavailableLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // getResources throws when the fragment is detached, so the retry dialog is offered
            // only while it is added.
            if (isAdded()) {
                showRetryDialog(getResources().getString(R.string.webservice_error), getContext(), requestCode);
            }
        }
        // Runs after every response, including ones whose handling threw and was caught above.
        UiHelper.dismissLoading();
    }

    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement this interface even though it declares no methods; otherwise
        // attaching fails with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, where the menu is cleared and the host's items
        // are hidden while this fragment is shown.
        setHasOptionsMenu(true);
        sessionManager = new AppPreferences(getActivity());
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
            loadLeaderboard(param1);
        }
        // Logs an analytics event on each onCreate with the user id and the hour, formatted as in
        // "03 PM" with a US locale.
        Answers.getInstance().logCustom(new CustomEvent("Leaderboard").putCustomAttribute("UserID", sessionManager.getUserId())
                .putCustomAttribute("Time", String.valueOf(new SimpleDateFormat("hh a", Locale.US).format(Calendar.getInstance().getTime()))));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_leader_board, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the timer thread from posting swipes for a destroyed view, and nulling
        // it lets a later response start a new timer.
        if (swipeTimer != null) {
            swipeTimer.cancel();
            swipeTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Any lookup failure is only printed, and the fields stay null; a later onResponse that
        // touches them throws into its own catch.
        try {
            super.onViewCreated(view, savedInstanceState);
            offerListLayout = (RelativeLayout) view.findViewById(R.id.offer_list);
            brandPager = (ViewPager) view.findViewById(R.id.brand_pager);
            indicator = (CircleIndicator) view.findViewById(R.id.indicator);
            tutorImage = view.findViewById(R.id.tutor_image);
            nameText = view.findViewById(R.id.name);
            attendanceText = view.findViewById(R.id.city_attendance);
            tutorList = view.findViewById(R.id.tutor_list);
            leaderboardLayout = view.findViewById(R.id.tutor_leaderbord);
            leaderboardListLayout = view.findViewById(R.id.tutor_leaderbord_list);
            unavailableLayout = view.findViewById(R.id.unavailable);
            netHoursText = view.findViewById(R.id.net_hours);
            dateText = view.findViewById(R.id.date);
            // The date label is computed once per view creation, so it does not roll over while
            // the view stays open.
            dateText.setText(getDateRange());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Declares no methods; the shown code uses it only for the instanceof check in onAttach.
     */
    public interface OnFragmentInteractionListener {
    }
}
