/*
 * Requests a demo benchmark report with one Volley POST and shows it: answer counts, times, the
 * date, three progress rings, and lists of strong and weak chapters inside a scroll view that is
 * scrolled to the bottom after each render. The request starts from setupViews in onCreate and
 * again in every onResume. Its TestResult2 reply returns through onResponse under requestCode328.
 * Errors come back through onErrorResponse, which offers a retry dialog that sends only that
 * request again. Back either shows a rating dialog or finishes, depending on a stored flag.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.evrara.R;
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.adapters.StrongSectionAdapter;
import com.evrara.adapters.WeakSectionAdapter;
import com.evrara.model.TestResult2;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.github.lzyzsd.circleprogress.DonutNewProgress;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.github.lzyzsd.circleprogress.DonutStatusProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DummyBenchmarkReportActivity extends AppCompatActivity implements Response.ErrorListener,Response.Listener{

    private DonutProgress scoreProgress;
    private DonutStatusProgress gradeProgress;
    private DonutNewProgress percentileProgress;
    private TextView correctAnswerText;
    private TextView incorrectAnswerText;
    private TextView correctTimeText;
    private TextView incorrectTimeText;
    private TextView totalTimeText;
    private TextView benchmarkDateText;
    private ListView strongSectionList;
    private ListView weakSectionList;
    private ScrollView mainScroll;
    /**
     * The adapters and their backing lists are replaced with new instances on every successful
     * response.
     */
    StrongSectionAdapter strongAdapter;
    WeakSectionAdapter weakAdapter;
    ArrayList<TestResult2.StrongChapter>strongSections;
    ArrayList<TestResult2.WeakChapter>weakSections;
    /**
     * Read only for the rating flag checked in onBackPressed.
     */
    AppPreferences helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An exception during setup is only printed, and the screen stays open without data.
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_benchmark_report);
            helper=new AppPreferences(this);
            AppUtils.setupToolbarWithBack(getResources().getString(R.string.benchmark_title),this);
            setupViews();
        }catch (Exception e){
            e.printStackTrace();
        }catch (OutOfMemoryError e){
            ErrorLogger.logError(this.toString(),e);
        }
    }

    /**
     * Looks up every view before the first fetch, because onResponse writes to all of them.
     */
    private void setupViews(){
        scoreProgress =(DonutProgress)findViewById(R.id.score);
        gradeProgress=(DonutStatusProgress)findViewById(R.id.grade);
        percentileProgress=(DonutNewProgress)findViewById(R.id.percentile);
        mainScroll=(ScrollView)findViewById(R.id.main_scroll);
        correctAnswerText=(TextView)findViewById(R.id.correct_answer);
        incorrectAnswerText=(TextView)findViewById(R.id.incorrect_answer);
        correctTimeText=(TextView)findViewById(R.id.correct_time);
        incorrectTimeText=(TextView)findViewById(R.id.incorrect_time);
        totalTimeText=(TextView)findViewById(R.id.total_time);
        benchmarkDateText=(TextView)findViewById(R.id.benchmark_date);
        strongSectionList=(ListView)findViewById(R.id.strong_section_list);
        weakSectionList=(ListView)findViewById(R.id.weak_section_list);
        /*scroll main scrollview to the bottom once it is laid out*/
        mainScroll.post(()-> scrollToBottom());
        fetchBenchmarkReport();
    }



    private void showErrorDialog(String message, Activity context, final int requestCode) {
        new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(message).setTitle("Alert !").setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, which) -> DummyBenchmarkReportActivity.this.handleRetry(requestCode,dialog,which)).show();

    }

    /**
     * Only requestCode328 is sent again; the dialog closes either way.
     */
    private void handleRetry(final int requestCode, DialogInterface dialog, int which){
        if(requestCode== ApiConstants.Endpoints.RequestCodes.requestCode328){
            fetchBenchmarkReport();
        }
        dialog.dismiss();
    }

    @Override
    public void onErrorResponse(VolleyError error, final int requestCode) {
        if(!isFinishing()){
            if(error instanceof TimeoutError)
            {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.timeout_error),this,requestCode);

            }else if(error instanceof NoConnectionError){
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.no_connection),this,requestCode);

            }else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.auth_failure),this,requestCode);

            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.server_eror),this,requestCode);

            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.netowork_error),this,requestCode);

            }else {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.webservice_error),this,requestCode);

            }
        } else {
            UiHelper.dismissLoading();
        }
    }

    /**
     * Posts option Benchmark and task getDemoReport and sends no user id. Without a network only
     * an alert is shown.
     */
    private void fetchBenchmarkReport(){
        try {
            Map<String, String> map=new HashMap<>();
            map.put(ApiConstants.Endpoints.CommonKeys.optionKey,"Benchmark");
            map.put(ApiConstants.Endpoints.CommonKeys.taskKey, "getDemoReport");
            Log.e("setupParams", map.toString());
           if(NetworkUtils.isNetworkAvailable(this)) {

                GsonRequest myrequest = new GsonRequest(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode328, TestResult2.class);
               myrequest.setShouldCache(false);
               myrequest.setParams(map);
               // Under Volley's DefaultRetryPolicy with multiplier 1, the one retry doubles the
               // timeout, so the two attempts wait 40 and then 80 seconds.
               myrequest.setRetryPolicy(new DefaultRetryPolicy(40 * 1000, 1, 1));
               // Loading is shown before the request is queued. Both callbacks dismiss it, the
               // success handler also when it throws.
               UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(myrequest);
            }else{
               UiHelper.showAlert(getResources().getString(R.string.no_internet_available),this);
            }
        } catch (Resources.NotFoundException e) {

            e.printStackTrace();

        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(),error);
        }

    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try{
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode328) {
                if (response != null) {

                    TestResult2 testResult=(TestResult2)response;
                    // Counts are shown as part over total; for example, 7 correct out of 10
                    // questions reads 7/10.
                    correctAnswerText.setText(testResult.getCorrect()+"/"+testResult.getTotalQuestions());
                    incorrectAnswerText.setText(testResult.getIncorrect()+"/"+testResult.getTotalQuestions());
                    correctTimeText.setText(testResult.getCorrectTime()+" "+getResources().getString(R.string.sec));
                    incorrectTimeText.setText(testResult.getIncorrectTime()+" "+getResources().getString(R.string.sec));
                    totalTimeText.setText((testResult.getCorrectTime()+testResult.getIncorrectTime())+" \n"+getResources().getString(R.string.seconds));
                    if (testResult.getDate() != null) {
                        // The date is split on spaces and only the first piece is formatted. A
                        // value with no space is passed whole.
                        String[] dateTime = testResult.getDate().split(" ");
                        benchmarkDateText.setText("Date : "+AppUtils.formatDateDmy(dateTime[0]));
                    }
                    // The same int-cast score drives both the score ring and the grade ring, so a
                    // fractional score such as 72.9 is drawn as 72. The percentile goes to its
                    // ring unchanged.
                    AppUtils.setDonutProgressColor((int)testResult.getScore(),scoreProgress,this);
                    AppUtils.setDonutNewProgressColor(testResult.getPercentile(),percentileProgress,this);
                    AppUtils.setScoreProgress((int)testResult.getScore(),gradeProgress,this);
                    // Null strong or weak lists from the server become empty lists, so each
                    // adapter always receives a non-null list.
                    strongSections=new ArrayList<>();
                    if (testResult.getStrong() != null)
                        strongSections.addAll(testResult.getStrong());
                    strongAdapter=new StrongSectionAdapter(this,strongSections);
                    strongSectionList.setAdapter(strongAdapter);
                    ListViewHeightUtils.setListViewHeight(strongSectionList);
                    weakSections=new ArrayList<>();
                    if (testResult.getWeak() != null)
                        weakSections.addAll(testResult.getWeak());
                    weakAdapter=new WeakSectionAdapter(this,weakSections);
                    weakSectionList.setAdapter(weakAdapter);
                    ListViewHeightUtils.setListViewHeight(weakSectionList);
                    // The lists may have changed height, so the scroll to the bottom is posted
                    // again to run after the new layout.
                    mainScroll.post(()-> scrollToBottom());

                }

                UiHelper.dismissLoading();
            }

        }catch (Exception e){
            e.printStackTrace();
            UiHelper.dismissLoading();
            showErrorDialog(getResources().getString(R.string.webservice_error),this,requestCode);
        }catch (OutOfMemoryError error){
            ErrorLogger.logError(this.toString(),error);
        }
    }

    @Override
    public void onMapResponse(Map responseHeaders, int requestCode) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void scrollToBottom() {
        mainScroll.fullScroll(ScrollView.FOCUS_DOWN);

    }

    @Override
    public void onBackPressed() {
        // Until the stored rate flag is set, Back shows the rating dialog instead of closing; once
        // it is set, Back finishes the activity. super.onBackPressed is never called.
        if(!helper.isRateStatus())
            UiHelper.showRateDialog(this);
        else
            finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(DummyBenchmarkReportActivity.this).reportActivityStart(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate on a fresh start, so that start queues the report request
        // twice, once from setupViews and once here. Each later resume fetches the report once.
        fetchBenchmarkReport();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
