/*
 * Receives JobSchedulerManager's reports: a scheduling failure's message, and each job run.
 */
package com.gardevio.module.jobscheduler;

public interface JobSchedulerCallback {
    void onFailed(String errMsg);
    void onJobRun();
}
