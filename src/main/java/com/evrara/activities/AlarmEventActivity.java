package com.evrara.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evrara.R;
import com.evrara.reciever.AlarmReceiver;

/**
 * Alarm EVent Activity queued to ring at particular time
 */

public class AlarmEventActivity extends AppCompatActivity {

    private AlarmReceiver receiver;
    /**
     * Keeps the receiver from being registered or unregistered twice as onResume, onPause and
     * onDestroy alternate.
     */
    private boolean receiverRegistered;

    /**
     * returns the boolean value depending on the build versions
     * @return true and false
     */
    private boolean canWriteSettings() {
        // Before API 23 the permission to write system settings is granted at install time, so no
        // runtime check is needed there.
        if (Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(AlarmEventActivity.this)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * schedule alarm manager
     */
    public void scheduleAlarm()
    {
        try {
            // The delay in seconds. Parsing the text "10" gives 10, so the alarm fires 10 s after
            // the tap.
            int i = Integer.parseInt("10");
            //Creating an intent to invoke alarm manager receiver
            Intent intent = new Intent(this,AlarmReceiver.class);

            //Creating a pending intent which wraps the actual intent
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    getApplicationContext(), 234324243, intent, 0);

            //Getting instance of AlarmManager service
            AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

            //Setting alarm to wake up device after [i] seconds
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + (i * 1000), pendingIntent);

            Toast.makeText(this, "Alarm set in " + i + " seconds",Toast.LENGTH_LONG).show();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_alarm_event);

            Button startAlertService = (Button)findViewById(R.id.setAlarm);
            receiver = new AlarmReceiver();

            startAlertService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(canWriteSettings()){
                        Settings.System.putInt(getContentResolver(), Settings.System.ALARM_ALERT, 1);
                    }
                    scheduleAlarm();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // receiver was not registered; safe to ignore
            }
            receiverRegistered = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (receiverRegistered) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // receiver was not registered; safe to ignore
            }
            receiverRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!receiverRegistered) {
            // Registered only while the activity is in the foreground and removed in onPause, so
            // the broadcast is received only while the screen is visible.
            registerReceiver(receiver, new IntentFilter("com.evrara.vibrate"));
            receiverRegistered = true;
        }
    }

}
