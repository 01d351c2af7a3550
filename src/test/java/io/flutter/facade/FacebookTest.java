/*
 * Drives the login and share activities under Robolectric. setUp starts an AccountServer, writes
 * its URL into the alex.prop file in the app's files dir, and installs static callbacks that turn
 * each outcome into a string on a bounded queue. Each test starts an activity and catches the
 * screen it launched for a result through its shadow. It answers that screen with a result code
 * and intent, reads the outcome with next(), and checks that the activity finished. The callbacks
 * are static fields, so each setUp replaces the previous test's callbacks.
 */
package io.flutter.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import server.AccountServer;

/**
 * The Facebook login and share screens; the Facebook stand-in's screen is answered by the test,
 * and alex.prop's account_url points the register call at the loopback account stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * Holds up to ten outcome strings in arrival order. The callbacks use add, which throws
     * IllegalStateException once ten are waiting, so each test should read what it causes.
     */
    private final BlockingQueue<String> results = new ArrayBlockingQueue<>(10);
    private AccountServer server;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        server = new AccountServer();
        // Written before any activity starts, so the register call made after login goes to this
        // test's server rather than to another address.
        try (FileOutputStream out = new FileOutputStream(app.getFileStreamPath("alex.prop"))) {
            out.write(("account_url=" + server.url("")).getBytes("UTF-8"));
        }
        // Each outcome is prefixed with its kind, so a test can tell success, error and cancel
        // apart with startsWith; on success the rest of the string is the JSON parsed in the first
        // test.
        FBLoginActivity.loginCallback = new FBLoginActivity.LoginCallback() {
            @Override
            public void onSuccess(String res) {
                results.add("success " + res);
            }

            @Override
            public void onError(String err) {
                results.add("error " + err);
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        };
        FBShareActivity.shareCallback = new FBShareActivity.ShareCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onError(String err) {
                results.add("error " + err);
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        };
    }

    @After
    public void tearDown() throws IOException {
        // Each test gets its own server from setUp, so each one is stopped here.
        server.stop();
    }

    /**
     * Opens the login screen and answers the Facebook screen it opened with the given result.
     */
    private FBLoginActivity login(int resultCode, Intent answer) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FBLoginActivity.class)
                .putExtra("client_id", "c42");
        FBLoginActivity activity = Robolectric.buildActivity(FBLoginActivity.class, start)
                .setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The activity must have called startActivityForResult during setup(); otherwise this
        // returns null and the line throws before any answer is given.
        Intent facebook = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.stub.LOGIN", facebook.getAction());
        // Delivers the answer to the activity's onActivityResult as if the launched screen had
        // returned. The answer may be null, as in the cancel case.
        shadow.receiveResult(facebook, resultCode, answer);
        return activity;
    }

    /**
     * Whether the activity finishes within ten seconds (the register worker finishes it).
     */
    private static boolean finishes(Activity activity) throws InterruptedException {
        // Polls every 10 ms for at most 1000 rounds, about ten seconds in all, because the finish
        // comes from a worker rather than from the test thread.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
        }
        return activity.isFinishing();
    }

    private String next() throws InterruptedException {
        // Returns null when nothing arrives within ten seconds, which is why the tests check
        // assertNotNull before they parse.
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void loginRegistersAndGivesTheServersDataWithItsCookies() throws Exception {
        FBLoginActivity activity = login(Activity.RESULT_OK,
                new Intent().putExtra("access_token", "tok1"));
        String result = next();
        assertNotNull(result);
        assertTrue(result, result.startsWith("success "));
        JSONObject data = new JSONObject(result.substring("success ".length()));
        assertEquals("c42", data.getString("client_id"));
        assertEquals("-1", data.getString("app_id"));
        // The cookies returned to the caller must carry both the token from the answer intent and
        // the client id from the start intent.
        assertTrue(data.getString("cookies").contains("fb_token=tok1"));
        assertTrue(data.getString("cookies").contains("client_id=c42"));
        // The register request must also have reached the server with the token in its form body,
        // and that body begins with the account type and app id fields.
        String body = server.await("access_token=tok1", 1000);
        assertTrue(body, body.startsWith("account_type=3&app_id=-1&"));
        assertTrue(finishes(activity));
    }

    @Test
    public void registerRefusedByTheServerGivesError() throws Exception {
        // With an empty token the server refuses the registration, so the outcome is an error
        // whose payload carries error_code "1" instead of a success.
        FBLoginActivity activity = login(Activity.RESULT_OK,
                new Intent().putExtra("access_token", ""));
        String result = next();
        assertNotNull(result);
        assertTrue(result, result.startsWith("error ") && result.contains("\"error_code\":\"1\""));
        assertTrue(finishes(activity));
    }

    @Test
    public void cancelledOrFailedLoginGivesCancelOrError() throws Exception {
        FBLoginActivity activity = login(Activity.RESULT_CANCELED, null);
        assertEquals("cancel", next());
        // These paths finish the activity before the outcome is read, so isFinishing is checked
        // directly rather than through finishes().
        assertTrue(activity.isFinishing());

        activity = login(Activity.RESULT_OK, new Intent().putExtra("error", "no network"));
        String result = next();
        assertTrue(result, result.startsWith("error ") && result.contains("no network"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareReportsSuccessAndSetsTheResult() throws Exception {
        // Set before the activity is built, because the intent the activity launches must carry
        // this URL as its data.
        FBShareActivity.shareUrl = "https://game.example/invite?id=7";
        FBShareActivity activity = Robolectric.buildActivity(FBShareActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent facebook = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("https://game.example/invite?id=7"), facebook.getData());
        shadow.receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        assertEquals("success", next());
        assertTrue(activity.isFinishing());
        // Success also sets result code 1 on the share activity before it finishes.
        assertEquals(1, shadow.getResultCode());
    }
}
