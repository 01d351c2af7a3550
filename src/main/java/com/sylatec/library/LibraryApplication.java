package com.sylatec.library;

import android.app.Application;
import android.util.Log;

import io.flutter.facade.GameCenterManager;

import org.cylato.recommend.cloudv5.GameCenterCloudHelper;
import org.elrotec.DefaultOdinConfig;
import org.elrotec.OdinSdk;

/**
 * Starts the app's modules, in the order their entry points ask for.
 */
public class LibraryApplication extends Application {
    private static final String TAG = "LibraryApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        GameCenterManager.init(this);
        OdinSdk.init(this, DefaultOdinConfig.class);
        GameCenterCloudHelper.INSTANCE.Init();
        Log.i(TAG, "modules started");
    }
}
