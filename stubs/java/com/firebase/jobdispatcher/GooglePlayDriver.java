// Stand-in for Firebase JobDispatcher's GooglePlayDriver (com.firebase.jobdispatcher.GooglePlayDriver): without the Play services
// app to wait for triggers, every job runs now by starting its JobService, which gets the job's invocation (the project's own
// JobInvocation) as its parameters.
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
        // one invocation per schedule, so that a job scheduled again before it ran runs again
        String invocation = job.getTag() + "#" + JobService.invocations.incrementAndGet();
        JobService.pending.put(invocation, new JobInvocation.Builder()
                .setTag(job.getTag())
                .setService(job.getService())
                .setTrigger(job.getTrigger())
                .setRetryStrategy(job.getRetryStrategy())
                .setLifetime(job.getLifetime())
                .setRecurring(job.isRecurring())
                .setConstraints(job.getConstraints())
                .addExtras(job.getExtras())
                .setReplaceCurrent(job.shouldReplaceCurrent())
                .build());
        context.startService(new Intent().setClassName(context, job.getService()).putExtra(JobService.EXTRA_TAG, invocation));
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
}
