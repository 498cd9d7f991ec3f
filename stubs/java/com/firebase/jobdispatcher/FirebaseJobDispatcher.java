// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher.FirebaseJobDispatcher): hands each job to its Driver.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        return driver.schedule(job);
    }
}
