/*
 * Lazily creates one shared reader of the is_config.prop file on top of BaseProp. Double-checked
 * locking on the volatile field creates it once, and only the first caller's application context
 * is used. getTestAppkey falls back to an empty default when the key is absent.
 */
package org.galvalor.stark.game.ads.config;

import android.content.Context;

import unnamed.BaseProp;

public class IronsourceConfigProp extends BaseProp {

    private volatile static IronsourceConfigProp mInstance;

    public static IronsourceConfigProp getInstance(Context context) {
        if (mInstance == null) {
            synchronized (IronsourceConfigProp.class) {
                if (mInstance == null) {
                    mInstance = new IronsourceConfigProp(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public static final String PROP_FILE = "is_config.prop";

    private static final String IS_TEST_APPKEY = "is.test.appkey";

    private IronsourceConfigProp(Context context) {
        super(context, PROP_FILE);
    }

    public String getTestAppkey() {
        return get(IS_TEST_APPKEY, "");
    }
}
