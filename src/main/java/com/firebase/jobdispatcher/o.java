package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * A concrete immutable job description, created through {@link a_2}.
 */
final class o implements JobParameters {

    private final String a;
    private final String b;
    private final JobTrigger c;
    private final RetryStrategy h;
    private final boolean d;
    private final int e;
    private final int[] f;
    private final Bundle g;
    private final boolean i;

    /**
     * Stores the builder's array and Bundle references as they are, so the instance sees later
     * changes made through the builder.
     */
    private o(a_2 builder) {
        a = builder.a;
        b = builder.b;
        c = builder.c;
        h = builder.h;
        d = builder.d;
        e = builder.e;
        f = builder.f;
        g = builder.g;
        i = builder.i;
    }

    @Override
    public int[] getConstraints() {
        return f;
    }

    @Override
    public Bundle getExtras() {
        return g;
    }

    @Override
    public RetryStrategy getRetryStrategy() {
        return h;
    }

    @Override
    public boolean shouldReplaceCurrent() {
        return i;
    }

    @Override
    public String getTag() {
        return a;
    }

    /**
     * Equality and hash use only a, b and c. Two instances that differ only in lifetime,
     * constraints, extras, retry strategy or flags count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        o other = (o) obj;
        return a.equals(other.a) &&
                b.equals(other.b) &&
                c.equals(other.c);
    }

    @Override
    public JobTrigger getTrigger() {
        return c;
    }

    @Override
    public int getLifetime() {
        return e;
    }

    @Override
    public boolean isRecurring() {
        return d;
    }


    /**
     * Must combine exactly the fields compared in equals so that equal instances hash alike.
     */
    @Override
    public int hashCode() {
        int result = a.hashCode();
        result = 31 * result + b.hashCode();
        result = 31 * result + c.hashCode();
        return result;
    }

    @Override
    public String getService() {
        return b;
    }

    /**
     * Used to create new {@link o} instances.
     */
    static final class a_2 {
        private final Bundle g;
        private String a;
        private int e;
        private    boolean i;
        private boolean d;
        private JobTrigger c;
        private RetryStrategy h;
        private int[] f;
        private String b;

        a_2() {
            // The Bundle is created once, and a(Bundle) merges into it. Repeated calls accumulate
            // keys, and later values replace earlier ones.
            g = new Bundle();
        }

        public a_2 a(int lifetime) {
            this.e = lifetime;
            return this;
        }

        public a_2 a(Bundle extras) {
            // A null Bundle is ignored rather than clearing the extras already added.
            if (extras != null) {
                this.g.putAll(extras);
            }
            return this;
        }

        public a_2 a(JobTrigger trigger) {
            this.c = trigger;
            return this;
        }

        public a_2 a(RetryStrategy retryStrategy) {
            this.h = retryStrategy;
            return this;
        }

        public a_2 a(String tag) {
            this.a = tag;
            return this;
        }

        public a_2 a(boolean recurring) {
            this.d = recurring;
            return this;
        }

        public a_2 a(int[] constraints) {
            this.f = constraints;
            return this;
        }

        /**
         * Requires a, b and c. Any of them still null makes the build throw
         * IllegalArgumentException. The other fields may stay at their defaults.
         */
        o a() {
            if (a == null || b == null || c == null) {
                throw new IllegalArgumentException("Required fields were not populated.");
            }
            return new o(this);
        }

        public a_2 b(String service) {
            this.b = service;
            return this;
        }

        public a_2 b(boolean replaceCurrent) {
            this.i = replaceCurrent;
            return this;
        }
    }
}
