/*
 * Runs the job scheduled for FCM data messages: it only logs, and both callbacks return false, so
 * no work stays pending or is rescheduled.
 */
package com.evrara.reciever;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters job) {
        Log.e("MyJobService", "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
