/*
 * Builds a periodic JobInfo from a JobConfig and hands it to the system JobScheduler, and
 * PlutoJobService calls onJobRun on each run. The callback and the last job id are static state
 * shared by every call. setCallback must come before start for a scheduling failure to be seen,
 * and stop cancels only the id of the latest start.
 */
package com.gardevio.module.jobscheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.gardevio.common.DaemonStarter;
import com.gardevio.common.ServiceProviderFactory;

/**
 * Schedules the periodic keep-alive job on the provider's JobService, and cancels it. Each run
 * tells the callback and starts the stored keep-alive services.
 */
public class JobSchedulerManager {
    private static JobSchedulerCallback sCallback;
    /**
     * Until start runs, stop cancels the default id 100.
     */
    private static int sJobId = JobConfig.DEFAULT_JOB_ID;

    public static void setCallback(JobSchedulerCallback callback) {
        sCallback = callback;
    }

    public static void start(Context context, JobConfig.Builder builder) {
        JobConfig config = builder.build();
        sJobId = config.jobId;
        try {
            JobInfo jobInfo = new JobInfo.Builder(config.jobId, new ComponentName(context,
                    ServiceProviderFactory.create().getJobServiceClass()))
                    .setPeriodic(config.intervalMillis)
                    .build();
            // A rejected schedule and any exception from building or scheduling both go to
            // onFailed; neither is thrown to the caller.
            if (getScheduler(context).schedule(jobInfo) != JobScheduler.RESULT_SUCCESS) {
                onFailed("schedule failed: " + config.jobId);
            }
        } catch (Exception e) {
            onFailed(e.getMessage());
        }
    }

    public static void stop(Context context) {
        getScheduler(context).cancel(sJobId);
    }

    static void onJobRun(Context context) {
        // Read into a local once, so a concurrent setCallback(null) cannot clear it between the
        // check and the call.
        JobSchedulerCallback callback = sCallback;
        if (callback != null) {
            callback.onJobRun();
        }
        DaemonStarter.startKeepLiveServices(context);
    }

    private static void onFailed(String errMsg) {
        JobSchedulerCallback callback = sCallback;
        if (callback != null) {
            callback.onFailed(errMsg);
        }
    }

    private static JobScheduler getScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
