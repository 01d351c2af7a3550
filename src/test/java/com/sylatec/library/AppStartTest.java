package com.sylatec.library;

import static org.galvalor.stark.core.StarkTestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.peltevio.sdk.push.PushSdk;

import io.flutter.facade.MainActivity;

import org.cloud.library.CloudCache;
import org.cylato.recommend.cloudv5.GameCenterCloudHelper;
import org.elrotec.OdinSdk;
import org.elrotec.OdinService;
import org.galvalor.stark.game.openapi.StarkGameAdSDK;
import org.galvalor.stark.openapi.StarkSDK;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.CrashReporter;
import unnamed.DaemonRuntime;
import unnamed.Sdk;

/**
 * The app's start: the manifest's Application with the server stand-ins up (StandInApplication),
 * MainActivity taken to resumed, and the services the app started run, as the host runs them.
 * Run with -Drobolectric.logging=stdout it prints the log of each module as it starts and of
 * each call the stand-ins answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AppStartTest {

    @Test
    public void startsEachModuleAndMainActivity() throws Exception {
        StandInApplication app = (StandInApplication) RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the host runs the services the app started; Robolectric only records them
        boolean odinStarted = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class), intent).create().startCommand(0, 1);
            odinStarted |= intent.getComponent().getClassName().equals(OdinService.class.getName());
        }

        assertTrue(activity.isResumed());
        assertTrue(OdinSdk.isInitialized() && StarkGameAdSDK.isInitialized() && StarkSDK.isIsInitialized()
                && DaemonRuntime.isInitialized());
        assertEquals(app.getPackageName(), PushSdk.getConfig().getPid());
        assertTrue(Sdk.getConfig() != null && Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
        assertNotNull(GameCenterCloudHelper.INSTANCE.getPreferences());
        // the keep-alive daemon's start event, sent at once (realtime mode)
        assertNotNull(app.analytics.await("/alex/event", "events", 10000));
        idleUntil(() -> CloudCache.getString("AHBJfm7", null) != null);
        assertEquals("com.a.game;com.b.game", CloudCache.getString("AHBJfm7", null));
        // Odin starts once a process, and this is the process's start (without -Dtest the build
        // runs this test alone in its JVM): its service reports the device
        assertTrue(odinStarted);
        assertNotNull(app.analytics.await("/odin/stable", "client_id", 10000));
    }
}
