/*
 * Starts and stops a scheduled job through JobSchedulerManager for the daemon framework, running
 * both actions on the main thread. Start copies optional settings from a DaemonParam into a
 * JobConfig.Builder. It wraps the caller's callback in a ModuleCallback so that failures also
 * reach analytics, registers that wrapper with the manager and then starts the job. The manager's
 * callback is set through a static call, so each start that passes the module-name check replaces
 * the callback an earlier start set.
 */
package com.gardevio.module.jobscheduler.daemon;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.gardevio.common.AlexListener;
import com.gardevio.common.AppConfig;
import com.gardevio.common.BaseGardevioDaemon;
import com.gardevio.common.DaemonParam;
import com.gardevio.module.jobscheduler.JobConfig;
import com.gardevio.module.jobscheduler.JobSchedulerCallback;
import com.gardevio.module.jobscheduler.JobSchedulerManager;

@Keep
public class JobSchedulerDaemon extends BaseGardevioDaemon {
    private static final String TAG = "JobSchedulerModule";

    public static final String MODULE_NAME = JobSchedulerDaemon.class.getName();


    /**
     * Key under which the param may carry a JobSchedulerCallback; an object of any other type is
     * ignored.
     */
    private static final String CALL_BACK = "call_back";

    public JobSchedulerDaemon() {
    }

    @Override
    public boolean startGardevioDaemon(final Context context,
                                       final AlexListener listener,
                                       @Nullable final DaemonParam param) {
        // JobScheduler is only available from Lollipop on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        // The work is posted, not run inline, so the true returned below only means the start was
        // queued; the module-name check and the start itself happen later and never change the
        // return value.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JobConfig.Builder builder = new JobConfig.Builder();
                if (param != null) {
                    // Only positive values override the builder's defaults; for example, periodic
                    // = 0 keeps the default interval, and the same holds for custom_id.
                    long interval = param.getLong("periodic");
                    if (interval > 0) {
                        builder.setIntervalMillis(interval);
                    }

                    int judId = param.getInt("custom_id");
                    if (judId > 0) {
                        builder.setJobId(judId);
                    }

                    Object obj = param.getObject(CALL_BACK);

                    // The module name is checked before the caller's callback is attached. An
                    // empty or absent "model_name" skips the start: JobSchedulerManager.start
                    // below is not reached.
                    if (TextUtils.isEmpty(param.getString("model_name"))) {
                        return;
                    }
                    ModuleCallback moduleCallback = new ModuleCallback(param.getString("model_name"), listener);
                    if (obj instanceof JobSchedulerCallback) {
                        moduleCallback.setCallback((JobSchedulerCallback) obj);
                    }

                    JobSchedulerManager.setCallback(moduleCallback);
                }

                // With a null param the job starts with default settings and whatever callback the
                // manager already holds.
                JobSchedulerManager.start(context, builder);
            }
        });

        return true;
    }

    @Override
    public boolean stopGardevioDaemon(final Context context,
                                      final AlexListener listener,
                                      @Nullable final DaemonParam param) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posted to the same looper as start, so a stop queued after a start runs after
                // it.
                JobSchedulerManager.stop(context);
            }
        });
        return true;
    }

    /**
     * Forwards job events to an optional inner callback and also logs failures to analytics under
     * the module name.
     */
    private static class ModuleCallback implements JobSchedulerCallback {

        private String moduleName;
        private AlexListener listener;
        private JobSchedulerCallback callback;

        public ModuleCallback(String moduleName, AlexListener listener) {
            // startGardevioDaemon checks the name before constructing this, so the throw is not
            // reached from there.
            if (TextUtils.isEmpty(moduleName)) {
                throw new IllegalArgumentException("moduleName is null/empty");
            }

            this.moduleName = moduleName;
            this.listener = listener;
        }

        public void setCallback(JobSchedulerCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailed(String errMsg) {
            // The inner callback is told first, and the analytics log below runs whether or not
            // one was set.
            if (callback != null) {
                callback.onFailed(errMsg);
            }

            // report the start failure of this module
            AppConfig.Analytics.log(67255413, AppConfig.Analytics.createStartFailBundle(moduleName, errMsg));
        }

        @Override
        public void onJobRun() {
            // Job runs are only forwarded and are not logged.
            if (callback != null) {
                callback.onJobRun();
            }
        }
    }
}
