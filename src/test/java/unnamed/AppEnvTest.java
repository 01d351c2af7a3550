/*
 * Checks under Robolectric that, after start-up, the runtime's config gives a 32-character
 * lowercase hex client ID, the official channel, version code 1, and the caller's default for an
 * int key it does not hold.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.elrotec.OdinConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app environment Odin's config reads once the app has started.
 */
@RunWith(RobolectricTestRunner.class)
public class AppEnvTest {

    @Test
    public void odinConfigReadsAppEnvAfterStart() {
        RuntimeEnvironment.getApplication();
        OdinConfig config = OdinRuntime.getInstance().getConfig();
        String clientId = config.getClientID();
        assertTrue(clientId.matches("[0-9a-f]{32}"));
        // A second read must return the same ID, and that ID must equal the copy stored under
        // client_id in the app_env shared preferences.
        assertEquals(clientId, config.getClientID());
        assertEquals(clientId, SharedPrefHelper.getString(AppEnv.getContext(), "app_env",
                "client_id", ""));
        assertEquals("official", config.getChannel());
        assertEquals(1, config.getVersionCode());
        assertEquals(7, config.getIntConfigVal("no.such.key", 7));
    }
}
