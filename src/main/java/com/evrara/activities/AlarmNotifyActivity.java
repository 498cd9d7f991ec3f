/*
 * Rings the default alarm sound and shows a dialog that cannot be cancelled, letting the user
 * either end the session or snooze. onCreate starts the ringtone, sets the snooze choices and
 * calls showDialog. The spinner listener keeps the chosen label in selectedSnooze, which
 * onSnoozeClick reads. Ending opens MainActivity with an "attendance" extra, and snoozing
 * schedules AlarmReceiver again through setAlarm. Both paths stop the ringtone, close the dialog
 * and finish, and the lifecycle methods stop the sound if the activity leaves the screen some
 * other way.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.reciever.AlarmReceiver;
import com.evrara.utils.AppUtils;

public class AlarmNotifyActivity extends Activity {

    private Dialog dialog;
    private Spinner snoozeSpinner;
    private String[] snoozeOptions;
    /**
     * Starts empty and then holds a spinner label such as "10 min". Both "" and "Snooze" mean that
     * no time has been chosen.
     */
    private String selectedSnooze = "";
    private Ringtone ringtone;

    /**
     * dialog to notify the user as the session time is up
     */
    private void showDialog() {
        try {
            dialog = new Dialog(this, R.style.cust_dialog);
            dialog.setTitle("Alert to End Session");
            dialog.setContentView(R.layout.alarm_dialog);
            // Not cancelable, so the back key cannot close the dialog; the user has to press end
            // or ok.
            dialog.setCancelable(false);
            TextView end = (TextView) dialog.findViewById(R.id.end);
            TextView ok = (TextView) dialog.findViewById(R.id.ok);
            ImageView alarmClock = (ImageView) dialog.findViewById(R.id.alarmClock);
            snoozeSpinner = (Spinner) dialog.findViewById(R.id.snooze_alarm);
            AppUtils.startBlinkAnimation(this, R.anim.slide_left);
            // The adapter is built from snoozeOptions, so onCreate must fill that array before it
            // calls showDialog.
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, snoozeOptions);
            snoozeSpinner.setAdapter(spinnerArrayAdapter);
            snoozeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A spinner reports its first item once it is laid out, so this usually
                    // records "Snooze" before the user picks anything.
                    selectedSnooze = snoozeSpinner.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            ok.setOnClickListener(view -> onSnoozeClick(view));
            end.setOnClickListener( view -> onEndSession(view));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEndSession(View view) {
        Intent i2 = new Intent();
        // The target is named by package and class name. FLAG_ACTIVITY_NEW_TASK starts it in a new
        // task if none exists.
        i2.setClassName("com.evrara", "com.evrara.activities.MainActivity");
        i2.putExtra("value", "attendance");
        i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i2);
        ringtone.stop();
        dialog.dismiss();
        this.finish();

    }

    private void onSnoozeClick(View view) {
        // Both the placeholder item and the initial empty value ask the user to pick a time
        // instead of scheduling.
        if (selectedSnooze.equalsIgnoreCase("Snooze") || selectedSnooze.equalsIgnoreCase("")) {
            AppUtils.showInfoAlert("Alert", "Please select snooze time", this);
        } else {
            // The first two characters give the minutes. For example, "05 min" becomes "05", then
            // 5, then 300 seconds, and "30 min" becomes 1800 seconds.
            String snoozeTime = selectedSnooze.substring(0, Math.min(selectedSnooze.length(), 2));
            int totalTime = Integer.parseInt(snoozeTime);
            totalTime = totalTime * 60;
            // Every snooze uses the same request code and receiver intent, so the same
            // PendingIntent matches and AlarmManager replaces any earlier snooze instead of adding
            // another.
            setAlarm(totalTime, 10101010);
            Log.e("Total time ", "" + totalTime);
            ringtone.stop();
            dialog.dismiss();
            this.finish();
        }
    }

    /**
     * sets the pending intent such that when user chooses, to snooze the alarm can be ready to fire
     * @param i delay in seconds
     * @param requestCode request code of the pending intent
     */
    public void setAlarm(int i, int requestCode)
    {

        //Creating an intent to invoke alarm manager receiver
        Intent intent = new Intent(this, AlarmReceiver.class);

        //Creating a pending intent which wraps the actual intent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), requestCode, intent, 0);

        //Getting instance of AlarmManager service
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

        //Setting alarm to wake up device after [i] seconds
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + (i * 1000), pendingIntent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The sound starts before the dialog is built. Any exception here is printed and skips
            // showDialog.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
            ringtone.play();
            // The first entry is a placeholder that onSnoozeClick rejects; the rest start with
            // two-digit minute counts.
            snoozeOptions = new String[]{"Snooze", "05 min", "10 min", "15 min", "30 min"};
            showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The null check covers the case where onCreate failed before the ringtone was
            // assigned.
            if (ringtone != null) {
                ringtone.stop();
            }
            // A dialog still showing when its activity is destroyed leaks its window, so it is
            // closed here.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Stopping here ends the sound as soon as another screen covers this one, even though
            // the dialog itself stays until the user chooses.
            if (ringtone != null) {
                ringtone.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (ringtone != null) {
                ringtone.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
