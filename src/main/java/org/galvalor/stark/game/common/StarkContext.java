/*
 * Process-wide static holders for the application and a context; resetMediation passes sContext to
 * init.
 */
package org.galvalor.stark.game.common;

import android.app.Application;
import android.content.Context;

/**
 * AD Stark Tool
 *
 */

public class StarkContext {
    public static Application sApplication;
    public static Context sContext;
}
