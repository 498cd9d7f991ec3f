// Stand-in for Firebase JobDispatcher's RetryStrategy (com.firebase.jobdispatcher.RetryStrategy).
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {
    }
}
