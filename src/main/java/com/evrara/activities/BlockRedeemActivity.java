/*
 * Shows a notice whose text is read from app preferences, under a toolbar titled with the alert
 * string. Back, or the toolbar home button, returns to MainActivity and finishes this screen, and
 * the start and stop callbacks report the screen to session tracking and Google Analytics.
 */
package com.evrara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class BlockRedeemActivity extends AppCompatActivity {
    AppPreferences session;
    TextView unavailableTextView;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // closed instead of a new copy being stacked over them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_block_redeem);
            AppUtils.setupToolbarWithBack(getResources().getString(R.string.alert), this);
            session = new AppPreferences(this);

            Tracker mTracker;
            mTracker = AnalyticsA.getTracker();
            mTracker.setScreenName("BlockRedeemActivity");
            mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

            unavailableTextView = (TextView) findViewById(R.id.unavailable);
            // The message comes from the stored event text, so it changes with preferences rather
            // than the layout.
            unavailableTextView.setText(session.getEventText());

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow behaves the same as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.analytics.tracking.SessionTracker.startSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.analytics.tracking.SessionTracker.endSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
