// Stand-in for Firebase JobDispatcher's JobTrigger (com.firebase.jobdispatcher.JobTrigger): when a job runs; here always now.
package com.firebase.jobdispatcher;

public final class JobTrigger {
    static final JobTrigger NOW = new JobTrigger();

    private JobTrigger() {
    }
}
