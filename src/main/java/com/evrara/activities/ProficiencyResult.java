/*
 * A closing screen with a single back button. Both the button and the system back key open
 * MainActivity through openActivityClearTop and finish this activity, so the user lands on the
 * main screen rather than the screens that led here. Creation also sends one analytics screen
 * view, and the lifecycle callbacks forward to moEHelper.
 */
package com.evrara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.evrara.R;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.moe.pushlibrary.MoEHelper;

public class ProficiencyResult extends AppCompatActivity {

    MoEHelper moEHelper;
    private Button backButton;
    private com.google.android.gms.analytics.Tracker mTracker;

    /**
     * super.onBackPressed is not called, so the usual back behaviour is replaced by opening
     * MainActivity.
     */
    @Override
    public void onBackPressed() {

        AppUtils.openActivityClearTop(this, MainActivity.class);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_proficiency_result);
            AppUtils.setupToolbarNoIcon("Thank You", this);
            moEHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            mTracker = AnalyticsA.getTracker();
            mTracker.setScreenName("LPTQuiz");
            mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
            backButton = (Button) findViewById(R.id.back_btn);
            // Does the same as the back key, so both exits lead to the same place.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openActivityClearTop(ProficiencyResult.this, MainActivity.class);
                    finish();
                }
            });
        } catch (Exception e) {
            // Exceptions during setup are logged and the screen stays open in whatever state it
            // reached.
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            moEHelper.onNewIntent(this, intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            moEHelper.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike onStart and onStop, the moEHelper call here is wrapped so an exception is printed
     * instead of thrown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            moEHelper.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            moEHelper.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        moEHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        moEHelper.onStop(this);
    }
}
