/*
 * Shows a fixed message confirming that a reward was redeemed, records a screen view, and sends
 * the user back to the product list on any back action. onCreate sets the layout, the MoEHelper
 * instance and the analytics tracker; onStart and onStop then open and close both the session
 * tracker and Google Analytics activity reporting in pairs, while the other lifecycle callbacks
 * forward to MoEHelper.
 */
package com.evrara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.moe.pushlibrary.MoEHelper;

public class OrderSuccessActivity extends AppCompatActivity {

    TextView successMsg;
    private MoEHelper moeHelper;
    private Tracker tracker;

    /**
     * Instead of returning to the previous screen, this opens ProductListActivity; CLEAR_TOP
     * removes any activities above an existing copy of it, and finish drops this screen too.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), ProductListActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_order_success);

            AppUtils.setupToolbarWithBack("Order Success", this);

            moeHelper = new MoEHelper(this);
            // Opting out is requested on the application-wide MoEHelper instance, not on the one
            // kept in moeHelper.
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);


            tracker = AnalyticsA.getTracker();

            // The hit is recorded under the name "OrderPlacedActivity", not under this class's
            // name.
            tracker.setScreenName("OrderPlacedActivity");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());


            successMsg = (TextView) findViewById(R.id.success_msg);
            successMsg.setText("Thank You for redeeming your reward. \n" + " Your transaction is successful. Kindly check your Email for Voucher code and other terms & conditions!");


        } catch (final Exception e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (final OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }


    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        try {
            moeHelper.onNewIntent(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar arrow goes through the overridden onBackPressed, so it too lands on the
            // product list.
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
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try {

            moeHelper.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        moeHelper.onResume(this);
    }


    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        try {

            moeHelper.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();

        moeHelper.onStart(this);
        // Session and Google Analytics reporting start here and are ended in onStop, keeping each
        // visible period as one paired start and stop.
        com.analytics.tracking.SessionTracker.startSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }


    @Override
    protected void onStop() {
        super.onStop();


        moeHelper.onStop(this);
        com.analytics.tracking.SessionTracker.endSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }


}
