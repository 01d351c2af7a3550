package com.gardevio.module.jobscheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The keep-alive job. Its work is handed off at once, so the job ends when this returns.
 */
public class PlutoJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        JobSchedulerManager.onJobRun(getApplicationContext());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
