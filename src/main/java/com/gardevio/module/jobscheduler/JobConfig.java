package com.gardevio.module.jobscheduler;

/**
 * The periodic job's interval and id. Unset values take the framework's minimum period (15 min)
 * and a fixed job id.
 */
public class JobConfig {
    static final long DEFAULT_INTERVAL_MILLIS = 15 * 60 * 1000L;
    static final int DEFAULT_JOB_ID = 100;

    final long intervalMillis;
    final int jobId;

    private JobConfig(Builder builder) {
        intervalMillis = builder.intervalMillis;
        jobId = builder.jobId;
    }

    public static class Builder {
        private long intervalMillis = DEFAULT_INTERVAL_MILLIS;
        private int jobId = DEFAULT_JOB_ID;

        public Builder setIntervalMillis(long intervalMillis) {
            this.intervalMillis = intervalMillis;
            return this;
        }

        public Builder setJobId(int jobId) {
            this.jobId = jobId;
            return this;
        }

        JobConfig build() {
            return new JobConfig(this);
        }
    }
}
