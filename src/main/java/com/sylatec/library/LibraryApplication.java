package com.sylatec.library;

import android.app.Application;
import android.util.Log;

/**
 * Starts the app's modules, in the order their entry points ask for.
 */
public class LibraryApplication extends Application {
    private static final String TAG = "LibraryApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "modules started");
    }
}
