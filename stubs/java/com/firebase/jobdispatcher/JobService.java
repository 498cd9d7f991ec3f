// Stand-in for Firebase JobDispatcher's JobService (com.firebase.jobdispatcher.JobService): runs the job GooglePlayDriver started it for.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class JobService extends Service {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final Map<String, JobParameters> pending = new ConcurrentHashMap<>();
    static final AtomicInteger invocations = new AtomicInteger();

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobParameters job = intent == null ? null : pending.remove(intent.getStringExtra(EXTRA_TAG));
        // true means the work goes on in the background; the job then keeps the service.
        if (job == null || !onStartJob(job)) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
