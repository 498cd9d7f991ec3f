/*
 * Holds one job's settings (tag, service, trigger, retry strategy, recurrence, lifetime,
 * constraints, extras and the replace flag) and hands them out through the JobParameters getters.
 * The private constructor means an instance comes only from the nested Builder: setters are called
 * in any order, then build() checks the required fields and copies every builder field into the
 * final fields. The instance keeps the builder's own extras Bundle and constraints array rather
 * than copies, so changing either through the builder after build() also changes what the built
 * job returns.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * A concrete immutable job description, created through {@link Builder}.
 */
final class JobInvocation implements JobParameters {

    private final String tag;
    private final String service;
    private final JobTrigger trigger;
    private final RetryStrategy retryStrategy;
    private final boolean recurring;
    private final int lifetime;
    private final int[] constraints;
    private final Bundle extras;
    private final boolean replaceCurrent;

    /**
     * Only Builder.build() reaches here, after its null check, so tag, service and trigger are
     * never null in a built instance.
     */
    private JobInvocation(Builder builder) {
        tag = builder.tag;
        service = builder.service;
        trigger = builder.trigger;
        retryStrategy = builder.retryStrategy;
        recurring = builder.recurring;
        lifetime = builder.lifetime;
        constraints = builder.constraints;
        extras = builder.extras;
        replaceCurrent = builder.replaceCurrent;
    }

    @Override
    public int[] getConstraints() {
        return constraints;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public RetryStrategy getRetryStrategy() {
        return retryStrategy;
    }

    @Override
    public boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    @Override
    public String getTag() {
        return tag;
    }

    /**
     * Equality and hash use only the tag, service and trigger. Two instances that differ only in lifetime,
     * constraints, extras, retry strategy or flags count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // Once the classes match, the cast below cannot fail; null and other types are unequal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        JobInvocation other = (JobInvocation) obj;
        // These calls cannot throw, because build() has rejected a null tag, service or trigger.
        return tag.equals(other.tag) &&
                service.equals(other.service) &&
                trigger.equals(other.trigger);
    }

    @Override
    public JobTrigger getTrigger() {
        return trigger;
    }

    @Override
    public int getLifetime() {
        return lifetime;
    }

    @Override
    public boolean isRecurring() {
        return recurring;
    }


    @Override
    public int hashCode() {
        // For field hashes t, s and g the result is 961*t + 31*s + g, wrapping on int overflow; it
        // uses the same three fields as equals, so equal instances hash alike.
        int result = tag.hashCode();
        result = 31 * result + service.hashCode();
        result = 31 * result + trigger.hashCode();
        return result;
    }

    @Override
    public String getService() {
        return service;
    }

    /**
     * Used to create new {@link JobInvocation} instances.
     */
    static final class Builder {
        private final Bundle extras;
        private String tag;
        /**
         * Fields left unset keep Java defaults: lifetime 0, the two flags false, and retryStrategy
         * and constraints null, which build() accepts.
         */
        private int lifetime;
        private    boolean replaceCurrent;
        private boolean recurring;
        private JobTrigger trigger;
        private RetryStrategy retryStrategy;
        private int[] constraints;
        private String service;

        Builder() {
            // The Bundle is created once, and addExtras merges into it. Repeated calls accumulate
            // keys, and later values replace earlier ones.
            extras = new Bundle();
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder addExtras(Bundle extras) {
            // A null Bundle is skipped, leaving the extras gathered so far as they were.
            if (extras != null) {
                this.extras.putAll(extras);
            }
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        /**
         * The array is kept as passed in, so later writes to it by the caller show through
         * getConstraints().
         */
        public Builder setConstraints(int[] constraints) {
            this.constraints = constraints;
            return this;
        }

        /**
         * Requires the tag, service and trigger. Any of them still null makes the build throw
         * IllegalArgumentException. The other fields may stay at their defaults.
         */
        JobInvocation build() {
            if (tag == null || service == null || trigger == null) {
                throw new IllegalArgumentException("Required fields were not populated.");
            }
            return new JobInvocation(this);
        }

        public Builder setService(String service) {
            this.service = service;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }
    }
}
