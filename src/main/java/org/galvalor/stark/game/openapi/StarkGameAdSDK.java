/*
 * Starts the ad SDK once by storing the application and its context in StarkContext and
 * initializing the MediationManager built from that context, and tears it down through the same
 * manager. It also exposes the cloud-configured loop load interval and the personalized-ad consent
 * switch, which go straight to StarkAdCloudProp and StarkConsentSupport.
 */
package org.galvalor.stark.game.openapi;

import android.app.Application;
import android.content.Context;

import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.core.MediationManager;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class StarkGameAdSDK {

    private static final String TAG = "Stark.Game.StarkGameAdSDK";

    public static final boolean DEBUG = false;

    private static boolean sInitialized = false;

    public static void initADSDK(Application sApplication) {
        if (null == sApplication) {
            throw new NullPointerException("application  can not be null!!");
        }
        // Later calls are ignored, even with another Application. The flag is set only after init
        // returns, so if init throws, the next call tries again.
        if (!sInitialized) {
            // StarkContext.sContext must be set before MediationManager.getInstance, because that
            // field is what getInstance is passed.
            StarkContext.sContext = sApplication.getApplicationContext();
            StarkContext.sApplication = sApplication;
            final MediationManager adInstance = MediationManager.getInstance(StarkContext.sContext);
            adInstance.init(sApplication);
            sInitialized = true;
        }
    }

    public static boolean isInitialized(){
        return sInitialized;
    }

    public static void onDestory() {
        // Does nothing if initADSDK never completed or the stored context is null.
        if (isInitialized() && null != StarkContext.sContext) {
            MediationManager adInstance = MediationManager.getInstance(StarkContext.sContext);
            adInstance.destroy();
        }
    }

    /**
     * @return 普通广告轮询加载周期
     */
    public static final long getLoopLoadAdIntervalTime() {
        return StarkAdCloudProp.getInstance().getLoopLoadAdIntervalTime();
    }

    /**
     * Stark 个性化广告开关
     */
    public static void setStarkConsentEnable(Context context, boolean enable) {
        StarkConsentSupport.setPersonalizedAdEnable(context, enable);
    }

    /**
     * 获取 Stark 个性化广告开关状态
     */
    public static boolean isStarkConsentEnable() {
        return StarkConsentSupport.isPersonalizedAdEnable();
    }
}
