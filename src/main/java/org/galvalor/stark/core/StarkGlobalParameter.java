package org.galvalor.stark.core;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context and Application that StarkSDK.init hands over. Both stay null
 * before init.
 */
public class StarkGlobalParameter {
    public static Context sContext;
    private static Application sApplication;

    public static Context getStarkContext() {
        return sContext;
    }

    public static void setStarkApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
