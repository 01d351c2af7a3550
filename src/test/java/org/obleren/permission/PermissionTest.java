/*
 * Permission requests are exercised under Robolectric with no real user in the loop. A request
 * opens in one of three ways: binding PermissionService with request extras, calling
 * requestPermission on the returned binder, or starting the request activity directly with a
 * target registered in PermissionRegistry. Each test takes the activity start that the request
 * recorded, builds that activity from its intent, and calls onRequestPermissionsResult by hand.
 * Shadow-granted permissions decide what the app actually holds, and that can differ from the
 * reported result. Outcomes are read back from a recording callback stub, an annotated target or
 * an anonymous PermissionCallback.
 */
package org.obleren.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.DeniedPermission;
import unnamed.GrantedPermission;

/**
 * Permission requests as a client makes them: through the bound service, in process with a
 * callback or an annotated target, and through the settings page when a grant is not held.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /**
     * Order matters because assertArrayEquals compares position by position and the tests pass
     * results in this same order; CAMERA also sorts before RECORD_AUDIO, which is what lets a
     * sorted granted array equal BOTH.
     */
    private static final String[] BOTH = {CAMERA, RECORD_AUDIO};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the activities startedActivity() built. JUnit makes a new test instance per
     * test, so the list starts empty for each one.
     */
    private final List<ActivityController<? extends PermissionActivity>> started = new ArrayList<>();

    /** The system destroys the finished request activities, which frees them for later requests. */
    @After
    public void destroyActivities() {
        // Only activities built through startedActivity() are destroyed here; an activity built
        // any other way would stay alive into the next request.
        for (ActivityController<? extends PermissionActivity> c : started) {
            c.destroy();
        }
    }

    /** A bound client's callback: what it was told. */
    static class Client extends PermissionResultCallback.Stub {
        /**
         * Both arrays stay null until the matching callback fires, which the tests use to show
         * that nothing was reported yet; a later call overwrites an earlier one.
         */
        String[] granted;
        String[] denied;

        @Override
        public void onGranted(String[] permissions) {
            granted = permissions;
        }

        @Override
        public void onDenied(String[] permissions) {
            denied = permissions;
        }
    }

    /**
     * An in-process receiver: once it is registered under a request id, the annotated methods are
     * expected to get the granted and denied parts of the result.
     */
    static class Target {
        String[] granted;
        String[] denied;

        @GrantedPermission(0)
        void granted(String[] permissions) {
            granted = permissions;
        }

        @DeniedPermission(0)
        void denied(String[] permissions) {
            denied = permissions;
        }
    }

    private IPermissionService bind(Intent intent) {
        // onBind reads the intent's extras, so the intent chosen here decides whether a request
        // starts right away; the plain-bind test shows that none starts without extras.
        IBinder binder = Robolectric.setupService(PermissionService.class).onBind(intent);
        // Binder and caller share one process here, so asInterface gives back the local stub
        // rather than a proxy.
        return IPermissionService.Stub.asInterface(binder);
    }

    private Intent bindIntent(long id, String... permissions) {
        // The request id goes in as a long, the same type as the 2L and 7L literals the tests use
        // when they build the intent themselves.
        return new Intent(app, PermissionService.class)
                .putExtra(PermissionRegistry.EXTRA_REQUEST_ID, id)
                .putExtra(PermissionRegistry.EXTRA_PERMISSIONS, permissions);
    }

    /** Creates the request activity that the last request started, as the system would. */
    @SuppressWarnings("unchecked")
    private PermissionActivity startedActivity() throws Exception {
        // getNextStartedActivity consumes the recorded start, so successive calls walk through the
        // starts in order; with none left it returns null and the next line throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The class comes from the component rather than being fixed, because a request can land
        // on another activity class, as the second-request test expects.
        Class<? extends PermissionActivity> cls = (Class<? extends PermissionActivity>)
                Class.forName(intent.getComponent().getClassName());
        // setup() drives the activity through create and resume, and the activity issues its
        // system permission request during that, so the request can be inspected as soon as this
        // returns.
        started.add(Robolectric.buildActivity(cls, intent).setup());
        return started.get(started.size() - 1).get();
    }

    @Test
    public void boundRequestReportsGrantedAndDeniedToTheClient() throws Exception {
        IPermissionService service = bind(bindIntent(1, BOTH));
        Client client = new Client();
        // The callback goes in under the same id as the bind intent, after the bind but before any
        // result is delivered.
        service.registerCallback(1, client);
        PermissionActivity activity = startedActivity();
        assertArrayEquals(BOTH, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The reported grant is checked against what the app holds. If CAMERA were not held here,
        // the activity would open the settings page instead of reporting, as the next-but-one test
        // shows.
        shadowOf(app).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(0, BOTH, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});

        assertArrayEquals(new String[]{CAMERA}, client.granted);
        assertArrayEquals(new String[]{RECORD_AUDIO}, client.denied);
        // Reporting ends the request, and the activity finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inProcessRequestDispatchesToTheAnnotatedTarget() throws Exception {
        Target target = new Target();
        PermissionRegistry.getInstance().register(2, target);
        // The start comes from the application context, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(new Intent(app, PermissionActivity.class)
                .putExtra(PermissionRegistry.EXTRA_REQUEST_ID, 2L)
                .putExtra(PermissionRegistry.EXTRA_PERMISSIONS, BOTH)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        PermissionActivity activity = startedActivity();

        shadowOf(app).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(0, BOTH, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});

        assertArrayEquals(new String[]{CAMERA}, target.granted);
        assertArrayEquals(new String[]{RECORD_AUDIO}, target.denied);
        // The registry entry for id 2 is removed once its result has been dispatched.
        assertNull(PermissionRegistry.getInstance().get(2));
    }

    /** Both reported granted but not held; back from settings one is held: each is reported. */
    @Test
    public void grantNotHeldOpensTheSettingsPageAndChecksAgainOnReturn() throws Exception {
        IPermissionService service = bind(bindIntent(3, BOTH));
        Client client = new Client();
        service.registerCallback(3, client);
        PermissionActivity activity = startedActivity();

        // Both are reported granted, but this test grants neither in the shadow. The activity
        // therefore opens the app's details settings page and holds the report back.
        activity.onRequestPermissionsResult(0, BOTH, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        assertNull(client.granted);
        assertNull(client.denied);

        // Only CAMERA is held when the settings page returns, so the recheck splits the result:
        // CAMERA granted and RECORD_AUDIO denied.
        shadowOf(app).grantPermissions(CAMERA);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);

        assertArrayEquals(new String[]{CAMERA}, client.granted);
        assertArrayEquals(new String[]{RECORD_AUDIO}, client.denied);
        assertTrue(activity.isFinishing());
    }

    /** One held, one granted but not held: the client hears both once the settings page grants it. */
    @Test
    public void heldGrantWaitsForTheSettingsPage() throws Exception {
        IPermissionService service = bind(bindIntent(8, BOTH));
        Client client = new Client();
        service.registerCallback(8, client);
        PermissionActivity activity = startedActivity();
        // CAMERA is held before the result arrives, but RECORD_AUDIO is not, even though it is
        // reported granted.
        shadowOf(app).grantPermissions(CAMERA);

        activity.onRequestPermissionsResult(0, BOTH, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        // A single unheld grant holds back the whole report, including the CAMERA grant that was
        // already held.
        assertNull(client.granted);

        shadowOf(app).grantPermissions(RECORD_AUDIO);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        // The test does not fix the order of the granted array after the recheck, so it is sorted
        // before being compared with BOTH.
        Arrays.sort(client.granted);
        assertArrayEquals(BOTH, client.granted);
    }

    @Test
    public void plainBindWaitsForRequestPermission() throws Exception {
        // Without request extras, binding only returns the binder and starts no activity.
        IPermissionService service = bind(new Intent(app, PermissionService.class));
        assertNull(shadowOf(app).peekNextStartedActivity());

        Client client = new Client();
        service.registerCallback(4, client);
        // The request is made through the binder with id 4, the id the callback was registered
        // under just before.
        service.requestPermission(4, new String[]{RECORD_AUDIO});
        startedActivity().onRequestPermissionsResult(0, new String[]{RECORD_AUDIO}, new int[]{PERMISSION_DENIED});

        assertArrayEquals(new String[]{RECORD_AUDIO}, client.denied);
    }

    @Test
    public void aSecondRequestGoesToAFreeActivity() throws Exception {
        // The first request's activity never gets a result, so it stays open and busy while the
        // second request arrives.
        IPermissionService service = bind(bindIntent(5, CAMERA));
        PermissionActivity first = startedActivity();
        service.requestPermission(6, new String[]{RECORD_AUDIO});

        PermissionActivity second = startedActivity();
        assertEquals(PermissionActivity.class, first.getClass());
        // The second request is expected on P2, not on the busy PermissionActivity.
        assertEquals(P2.class, second.getClass());
    }

    /** A denial that wants a rationale goes to onRationale(); a handled rationale holds back the other notices. */
    @Test
    public void handledRationaleHoldsBackTheOtherNotices() throws Exception {
        // Slot 0 records the granted array, slot 1 the denied array and slot 2 the rationale
        // array.
        final String[][] told = new String[3][];
        PermissionRegistry.getInstance().register(7, new PermissionCallback() {
            @Override
            public void onGranted(String[] granted) {
                told[0] = granted;
            }

            @Override
            public void onDenied(String[] denied) {
                told[1] = denied;
            }

            @Override
            public void onRationale(String[] rationale) {
                told[2] = rationale;
            }

            @Override
            public boolean isRationaleHandled() {
                return true;
            }
        });
        app.startActivity(new Intent(app, P3.class)
                .putExtra(PermissionRegistry.EXTRA_REQUEST_ID, 7L)
                .putExtra(PermissionRegistry.EXTRA_PERMISSIONS, BOTH)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        PermissionActivity activity = startedActivity();
        // Set after the activity's setup and before the result, so the denial of RECORD_AUDIO is
        // seen as wanting a rationale.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        shadowOf(app).grantPermissions(CAMERA);

        activity.onRequestPermissionsResult(0, BOTH, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});

        assertArrayEquals(new String[]{RECORD_AUDIO}, told[2]);
        // isRationaleHandled() returning true suppresses the CAMERA grant notice as well as the
        // denial.
        assertNull(told[0]);
        assertNull(told[1]);
    }
}
