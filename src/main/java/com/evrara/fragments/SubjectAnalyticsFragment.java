/*
 * Shows one subject's analytics. On every resume it posts a SubjectProgress request for the
 * subject id held in param2. When the reply arrives, it draws a two-bar chart comparing the
 * benchmark score with the average from the response. Three buttons store the same subject id in
 * the session and open the chapter, progress or activity report screens. Request failures show a
 * dialog whose Retry repeats the load, and the session is created in onViewCreated, which the
 * lifecycle runs before onResume calls loadReport.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.evrara.activities.ActivityProgressActivity;
import com.evrara.activities.ChapterListActivity;
import com.evrara.activities.ProgressReportActivity;
import com.evrara.model.SubjectScores;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.github.mikephil.charting.charts.BarChart;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubjectAnalyticsFragment extends Fragment implements View.OnClickListener, com.android.volley.Response.ErrorListener,
        com.android.volley.Response.Listener
{
    /**
     * One colour per bar, applied in entry order: index 0 colours the benchmark bar and index 1
     * the average bar.
     */
    public static final int[] CHART_COLORS;
    private SubjectAnalyticsFragmentListener listener;
    private BarChart chart;
    private TextView chapterWiseButton;
    private TextView progressReportButton;
    private TextView activityReportButton;
    /**
     * Benchmark score from the last response, drawn as the first bar.
     */
    private int obtainedMarks;
    /**
     * Holds getNabuAverage from the last response and is drawn as the second bar.
     */
    private int totalMarks;
    private String param1;
    private String param2;
    private com.github.mikephil.charting.data.BarData chartData;
    private com.github.mikephil.charting.data.BarDataSet dataSet;
    ArrayList<com.github.mikephil.charting.data.BarEntry> entries;
    ArrayList<String> xLabels;
    AppPreferences session;
    MoEHelper moEHelper;

    static {
        int[] iArr = new int[2];
        iArr[0] = Color.rgb(139, 195, 74);
        iArr[1] = Color.rgb(3, 169, 244);
        CHART_COLORS = iArr;
    }

    public SubjectAnalyticsFragment()
    {
        // Required empty public constructor
    }

    /**
     * Factory that puts both values in the arguments bundle, which Android restores when it
     * recreates the fragment. param2 is the subject id used for the request and for the session.
     */
    public static SubjectAnalyticsFragment newInstance(String param1, String param2)
    {
        SubjectAnalyticsFragment fragment = new SubjectAnalyticsFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Two empty x labels, one per bar, so the axis shows no text. The label count must match the
     * two entries.
     */
    private void initLabels()
    {
        this.xLabels = new ArrayList<>();
        this.xLabels.add("");
        this.xLabels.add("");
    }

    /**
     * Parameters arrive as total then obtained, but the obtained value goes to x index 0. For a
     * benchmark of 72 and an average of 65, entry 0 holds 72 and entry 1 holds 65.
     */
    private void populateEntries(float totalMarks, float obtainedMarks)
    {
        this.entries = new ArrayList();
        this.entries.add(new com.github.mikephil.charting.data.BarEntry(obtainedMarks, 0));
        this.entries.add(new com.github.mikephil.charting.data.BarEntry(totalMarks, 1));
    }

    /**
     * Builds the POST with task, option, connection row id and subject id. The reply goes to
     * onResponse or onErrorResponse with the subjectProgress code. Without a connection, an alert
     * is shown and nothing is sent.
     */
    private void loadReport(String subjectId)
    {
        Map<String, String> params = new HashMap();
        params.put(Endpoints.CommonKeys.taskKey, "SubjectProgress");
        params.put(Endpoints.CommonKeys.optionKey, "Reports");
        params.put(Endpoints.CommonKeys.connectIdKey, session.getRowIdOrNull());
        params.put(Endpoints.CommonKeys.subjectIdKey, subjectId);
        Log.e("params ", params.toString());
        if (NetworkUtils.isConnected(getActivity())) {
            GsonRequest subjectScore = new GsonRequest<>(Request.Method.POST, Endpoints.CommonKeys.url, this, this, Endpoints.RequestCodes.subjectProgress, SubjectScores.class);
            subjectScore.setShouldCache(false);
            subjectScore.setParams(params);
            // Sets a 30 s first timeout and up to 3 retries. With the 1.0 backoff multiplier, each
            // retry doubles the timeout.
            subjectScore.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            UiHelper.showLoading(getActivity());
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(subjectScore);
        }
        else {
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
        }
    }

    /**
     * Retry reloads the same subject from param2, but only for the subjectProgress code; for other
     * codes it just closes the dialog.
     */
    private void showErrorDialog(String msg, Context context, final int requestCode)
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
                if (requestCode == Endpoints.RequestCodes.subjectProgress) {
                    loadReport(param2);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Must run after populateEntries, because the data set wraps the current entries list. The
     * labels are rebuilt on each call.
     */
    private void setupChart()
    {
        initLabels();
        this.dataSet = new com.github.mikephil.charting.data.BarDataSet(this.entries, "");
        this.chartData = new com.github.mikephil.charting.data.BarData(this.xLabels, this.dataSet);
        this.dataSet.setColors(CHART_COLORS);
        this.chart.setData(this.chartData);
        // Bars grow upward over 4000 ms each time new data is set.
        this.chart.animateY(4000);
        // The Y axis is fixed to 0–100 instead of fitting the data, so both bars are read against
        // the same scale.
        this.chart.setYRange(0.0f, (float) 100, true);
        this.chart.setDrawLegend(false);
        this.chart.setGridColor(getResources().getColor(R.color.White));
        this.chart.setDescription("");
        this.chart.set3DEnabled(false);
    }

    public void onErrorResponse(VolleyError volleyError, int requestCode)
    {
        // getResources needs an attached fragment, hence this guard for replies that arrive after
        // the user has left.
        if (getActivity() != null && isAdded()) {
            String message = "";

            // NoConnectionError extends NetworkError in Volley, so it is tested before
            // NetworkError; unmatched errors get the web-service message.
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
            showErrorDialog(message, getContext(), requestCode);
        }
    }

    public void onResponse(Object response, int requestCode)
    {
        try {

            if (response != null && requestCode == Endpoints.RequestCodes.subjectProgress) {

                // A reply of another type throws ClassCastException here, and the catch turns that
                // into the retryable error dialog.
                SubjectScores scores = (SubjectScores) response;
                obtainedMarks = scores.getBenchmarkScore();
                totalMarks = scores.getNabuAverage();
                populateEntries(totalMarks, obtainedMarks);
                setupChart();

            }
            // The loading indicator is dismissed for every non-null or null response; an
            // exception thrown while building the chart dismisses it in the catch below.
            UiHelper.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            if (getActivity() != null && isAdded()) {
                showErrorDialog(getResources().getString(R.string.webservice_error), getContext(), requestCode);
            }
        }

    }

    public void onMapResponse(Map response, int requestCode)
    {
    }

    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof SubjectAnalyticsFragmentListener) {
            this.listener = (SubjectAnalyticsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Each button saves param2 as the session subject id before opening its screen, so the subject
     * passes through the session rather than through the intent.
     */
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.activityReport:
                session.setSubjectId(param2);
                AppUtils.openActivity(getActivity(), ActivityProgressActivity.class);
                break;
            case R.id.chapterWise:
                session.setSubjectId(param2);
                AppUtils.openActivity(getActivity(), ChapterListActivity.class);
                break;
            case R.id.progressReport:
                session.setSubjectId(param2);
                AppUtils.openActivity(getActivity(), ProgressReportActivity.class);
                break;

        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        moEHelper = new MoEHelper(getActivity());
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);
        if (getArguments() != null) {
            this.param1 = getArguments().getString("param1");
            this.param2 = getArguments().getString("param2");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_subject_analytics, container, false);
    }

    public void onDetach()
    {
        super.onDetach();
        // Clears the host reference so the detached fragment no longer holds its activity.
        this.listener = null;
    }

    public void onResume()
    {
        super.onResume();
        // Reloading on every resume refreshes the chart when the user returns from one of the
        // report screens.
        loadReport(this.param2);
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);
        // Created here, before onResume triggers loadReport, which reads the row id from it.
        session = new AppPreferences(getActivity());
        chart = (BarChart) view.findViewById(R.id.chart1);
        chapterWiseButton = (TextView) view.findViewById(R.id.chapterWise);
        progressReportButton = (TextView) view.findViewById(R.id.progressReport);
        activityReportButton = (TextView) view.findViewById(R.id.activityReport);
        chapterWiseButton.setOnClickListener(this);
        progressReportButton.setOnClickListener(this);
        activityReportButton.setOnClickListener(this);
    }

    /**
     * Empty interface; onAttach still throws if the host does not implement it.
     */
    public interface SubjectAnalyticsFragmentListener
    {
    }
}
