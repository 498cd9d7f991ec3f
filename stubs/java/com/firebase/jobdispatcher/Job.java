// Stand-in for Firebase JobDispatcher's Job (com.firebase.jobdispatcher.Job): a one-off job that runs now, until the next boot.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {
    private final String service;
    private final String tag;

    private Job(Builder builder) {
        service = builder.service.getName();
        tag = builder.tag;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public JobTrigger getTrigger() {
        return JobTrigger.NOW;
    }

    /** Lifetime.UNTIL_NEXT_BOOT. */
    @Override
    public int getLifetime() {
        return 1;
    }

    @Override
    public boolean isRecurring() {
        return false;
    }

    @Override
    public int[] getConstraints() {
        return new int[0];
    }

    @Override
    public Bundle getExtras() {
        return null;
    }

    @Override
    public RetryStrategy getRetryStrategy() {
        return RetryStrategy.DEFAULT_EXPONENTIAL;
    }

    @Override
    public boolean shouldReplaceCurrent() {
        return false;
    }

    /**
     * The builder sets only service and tag; the other getters return fixed values.
     */
    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Job build() {
            // The library's validator checks more and throws its ValidationException instead.
            if (service == null || tag == null) {
                throw new IllegalArgumentException("A job needs a service and a tag.");
            }
            return new Job(this);
        }
    }
}
