/*
 * Builds a BaseConfig through a bare subclass and checks, under Robolectric, what get, getInt and
 * getLong return from the app's own prop file, from a copy written to its private files dir, and
 * when the named file is absent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * .prop config: the file shipped in the app's assets, an updated copy in the files dir, and the
 * fallback to defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseConfigTest {

    /**
     * The constructor only passes the context and file name on, so every test sees BaseConfig's
     * own behaviour unchanged.
     */
    private static class TestConfig extends BaseConfig {
        TestConfig(Context context, String name) {
            super(context, name);
        }
    }

    @Test
    public void readsShippedPropFile() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("official", ChannelHelper.getChannelId(app));
        assertEquals("x", new TestConfig(app, "stark_global.prop").get("missing", "x"));
    }

    @Test
    public void updatedCopyWinsAndBadNumbersGiveDefaults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileOutputStream out = app.openFileOutput("stark_global.prop", Context.MODE_PRIVATE);
        out.write("is.s.on=0\nad.s.out.ms=abc\noffer.c.url=http://127.0.0.1/o\n".getBytes("UTF-8"));
        // The file is written and closed before the config is built, so it exists when the
        // constructor's read happens.
        out.close();
        TestConfig config = new TestConfig(app, "stark_global.prop");
        assertEquals(0, config.getInt("is.s.on", 1));
        // The value abc does not parse as a number, so getInt returns the default of 3000 passed
        // in instead of failing.
        assertEquals(3000, config.getInt("ad.s.out.ms", 3000));
        assertEquals(45L, config.getLong("p.expired.t.minutes", 45));
        assertEquals("http://127.0.0.1/o", config.get("offer.c.url", ""));
    }

    @Test
    public void missingFileGivesDefaults() {
        TestConfig config = new TestConfig(RuntimeEnvironment.getApplication(), "none.prop");
        assertEquals(7, config.getInt("k", 7));
    }
}
