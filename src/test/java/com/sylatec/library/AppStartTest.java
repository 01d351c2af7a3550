package com.sylatec.library;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.flutter.facade.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the manifest's Application, then MainActivity taken to resumed. Run with
 * -Drobolectric.logging=stdout it prints the log of each module as it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsApplicationAndMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LibraryApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(!activity.isFinishing());
    }
}
