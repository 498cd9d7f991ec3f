// Stand-in for Firebase JobDispatcher's GooglePlayDriver (com.firebase.jobdispatcher.GooglePlayDriver): without the Play services
// app to wait for triggers, every job runs now by starting its JobService.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public final class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        JobService.pending.put(job.getTag(), job);
        context.startService(new Intent().setClassName(context, job.getService()).putExtra(JobService.EXTRA_TAG, job.getTag()));
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
}
