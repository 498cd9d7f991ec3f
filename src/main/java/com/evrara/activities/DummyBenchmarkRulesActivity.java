/*
 * Shows the rules screen before a demo benchmark and logs a screen view plus a custom event
 * carrying the user id and the current hour. The start button opens the test screen and closes
 * this one. Activity start and stop are reported to Google Analytics from onStart and onStop.
 */
package com.evrara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evrara.R;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DummyBenchmarkRulesActivity extends AppCompatActivity implements View.OnClickListener {


    TextView startButton;


    /***
     * Bind UI items
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Exception or OutOfMemoryError raised during setup is passed to ErrorLogger instead
        // of crashing the app. If setup fails before the listener is attached, the start button
        // does nothing.
        try {
            super.onCreate(savedInstanceState);


            setContentView(R.layout.activity_benchmark_rules);

            AppUtils.setupToolbarWithBack(getResources().getString(R.string.rules), this);

            AppPreferences appPref = new AppPreferences(this);

            Tracker t = AnalyticsA.getTracker();
            t.setScreenName("BenchmarkRulesActivity");
            t.send(new HitBuilders.ScreenViewBuilder().build());

            startButton = (TextView) findViewById(R.id.btnStart);
            startButton.setOnClickListener(this);
            // "hh a" is the 12-hour clock hour plus an AM/PM marker, so 14:30 gives "02 PM".
            // Locale.US keeps that marker in English whatever the device language.
            SimpleDateFormat   format = new SimpleDateFormat("hh a", Locale.US);  // Hour of day in US locale.
            String currentHour =format.format(Calendar.getInstance().getTime());

            // The event name and both attribute keys come from string resources, so renaming them
            // there changes what Answers receives.
            Answers.getInstance().logCustom(new CustomEvent(getResources().getString(R.string.dummy_benchmark))
                    .putCustomAttribute(getResources().getString(R.string.user_id), appPref.getUserId())
                    .putCustomAttribute(getResources().getString(R.string.time_attribute), String.valueOf(currentHour)));
        }catch(Exception ex){
            ErrorLogger.logError(this.toString(), ex);
        }catch(OutOfMemoryError ex){
            ErrorLogger.logError(this.toString(), ex);
        }
    }



    /***
     * Start Benchmark
     * @param v
     */
    @Override
    public void onClick(View v) {
        openTestPage();
    }

    /***
     * launch the test page
     */
    private void openTestPage(){
        Intent in = new Intent(DummyBenchmarkRulesActivity.this, DummyBenchmarkTestActivity.class);
        startActivity(in);
        // finish() removes the rules screen from the back stack, so pressing back on the test page
        // does not return here.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home arrow acts exactly like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
