// Stand-in for Firebase JobDispatcher's JobParameters (com.firebase.jobdispatcher.JobParameters): what a job says about itself.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getService();

    String getTag();

    JobTrigger getTrigger();

    int getLifetime();

    boolean isRecurring();

    int[] getConstraints();

    Bundle getExtras();

    RetryStrategy getRetryStrategy();

    boolean shouldReplaceCurrent();
}
