/*
 * Robolectric tests of the keep-alive daemon. Each test starts DaemonRuntime with a DaemonConfig
 * naming one inner service and one daemon module, then checks the JobScheduler's pending jobs, the
 * services started and the bundles the listener collected. The main looper is idled after every
 * start or stop so that work posted there runs before the assertions. Events are found by their
 * "action_s" value, newest first, so events left over from the app's own start do not mask the
 * test's own.
 */
package com.gardevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.gardevio.common.AlexListener;
import com.gardevio.common.AppConfig;
import com.gardevio.common.DaemonBuilder;
import com.gardevio.common.DaemonConfig;
import com.gardevio.innerservice.InnerService;
import com.gardevio.innerservice.PlutoService;
import com.gardevio.gcm.PlutoGcmService;
import com.gardevio.module.jobscheduler.PlutoJobService;
import com.gardevio.module.jobscheduler.daemon.JobSchedulerDaemon;
import com.sylatec.library.CloudDaemonSettings;

import org.cloud.library.CloudCache;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.DaemonRuntime;

/**
 * The keep-alive daemon as the app's start runs it: the periodic job, its run reviving the
 * keep-alive services, the stop, and the bundles the host's listener receives.
 */
@RunWith(RobolectricTestRunner.class)
public class DaemonTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Bundle> events = new ArrayList<>();
    /**
     * Fails the test on any event outside the keep-alive analytics module, and collects the rest
     * in arrival order, which lastEvent scans backwards.
     */
    private final AlexListener listener = new AlexListener() {
        @Override
        public void log(int module, Bundle eventParams) {
            assertEquals(AppConfig.Analytics.PLUTO_KEEP_ALIVE_ANALYTICS, module);
            events.add(eventParams);
        }
    };

    /** Lets the app start's own daemon start run first. */
    @Before
    public void runAppStart() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call returns a new anonymous builder whose only override is getFullClassName, so tests
     * can name either a real daemon class or a missing one.
     */
    private static DaemonBuilder builder(final String className) {
        return new DaemonBuilder() {
            @Override
            protected String getFullClassName() {
                return className;
            }
        };
    }

    /**
     * Passes periodic and customId straight into DaemonConfig; -1 for both makes the start read
     * them from cloud settings.
     */
    private void start(String moduleName, long periodic, int customId) {
        DaemonRuntime.start(app, new CloudDaemonSettings(), listener,
                new DaemonConfig(Collections.singletonList(InnerService.class.getName()),
                        Collections.singletonList(builder(moduleName)), periodic, customId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JobScheduler scheduler() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Returns the newest bundle whose action_s matches, so the test's own start_suc wins over one
     * from the app start. If nothing matches, the test fails with the whole event list in the
     * message.
     */
    private Bundle lastEvent(String action) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (action.equals(events.get(i).getString("action_s"))) {
                return events.get(i);
            }
        }
        throw new AssertionError("no " + action + " event in " + events);
    }

    @Test
    public void appStartSchedulesPeriodicJob() {
        List<JobInfo> jobs = scheduler().getAllPendingJobs();
        // Exactly one job is pending, scheduled by the app's start alone.
        assertEquals(1, jobs.size());
        // no cloud values: the job's own defaults
        assertEquals(100, jobs.get(0).getId());
        // 15 * 60 * 1000 = 900000 ms, that is, a 15-minute period.
        assertEquals(15 * 60 * 1000L, jobs.get(0).getIntervalMillis());
        assertEquals(PlutoJobService.class.getName(), jobs.get(0).getService().getClassName());
    }

    @Test
    public void minusOneTakesPeriodAndIdFromCloudSettings() {
        Map<String, String> cloud = new HashMap<>();
        // Two cloud values for the start to pick up when both arguments are -1: 4242 must become
        // the job id and 1800000 ms (30 minutes) the interval.
        cloud.put("DGh7Q3p", "1800000");
        cloud.put("iagOKh5", "4242");
        CloudCache.putAll(cloud);
        // Clears the app start's job, so any job found afterwards comes from this start.
        scheduler().cancelAll();

        start(JobSchedulerDaemon.MODULE_NAME, -1, -1);

        JobInfo job = scheduler().getPendingJob(4242);
        assertEquals(1800000L, job.getIntervalMillis());
    }

    @Test
    public void jobRunStartsStoredKeepAliveServices() throws Exception {
        // Forgets the services started so far, so only those started by this job run are counted.
        shadowOf(app).clearStartedServices();
        // onStartJob gets null parameters. The services it starts may appear after it returns, so
        // the loop polls the started-services queue every 20 ms, for up to 5 s, until three
        // distinct classes have been seen.
        Robolectric.buildService(PlutoJobService.class).create().get().onStartJob(null);

        Set<String> started = new HashSet<>();
        long deadline = System.currentTimeMillis() + 5000;
        while (started.size() < 3 && System.currentTimeMillis() < deadline) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                Thread.sleep(20);
            } else {
                started.add(intent.getComponent().getClassName());
            }
        }
        // A set comparison, so duplicates and start order don't matter, but any extra or missing
        // class fails the test.
        assertEquals(new HashSet<>(Arrays.asList(InnerService.class.getName(),
                PlutoService.class.getName(), PlutoGcmService.class.getName())), started);
    }

    @Test
    public void startAndStopReachListener() {
        scheduler().cancelAll();
        // Job id 7 with 1200000 ms (20 minutes); finding that job shows the given values override
        // the defaults of id 100 and 15 minutes.
        start(JobSchedulerDaemon.MODULE_NAME, 20 * 60 * 1000L, 7);
        assertEquals(JobSchedulerDaemon.MODULE_NAME, lastEvent("start_suc").getString("name_s"));
        assertEquals(20 * 60 * 1000L, scheduler().getPendingJob(7).getIntervalMillis());

        // After stop, no job of any id may be pending, and a stop_suc event must name the module.
        DaemonRuntime.stop(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scheduler().getAllPendingJobs().isEmpty());
        assertEquals(JobSchedulerDaemon.MODULE_NAME, lastEvent("stop_suc").getString("name_s"));
    }

    @Test
    public void moduleWithoutClassReportsStartFailure() {
        // A class that doesn't exist: the start returns normally and reports start_fail with that
        // name.
        start("com.gardevio.module.NoSuchDaemon", 0, 0);
        assertEquals("com.gardevio.module.NoSuchDaemon",
                lastEvent("start_fail").getString("name_s"));
    }

    @Test
    public void refusedScheduleReportsStartFailure() {
        // Robolectric's shadow scheduler refuses job id 9, so scheduling fails and the daemon must
        // report start_fail.
        shadowOf(scheduler()).failOnJob(9);
        start(JobSchedulerDaemon.MODULE_NAME, 0, 9);
        assertEquals(JobSchedulerDaemon.MODULE_NAME, lastEvent("start_fail").getString("name_s"));
    }
}
