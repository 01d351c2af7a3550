/*
 * Maps ad class names to how their instances may be shared. Every SingletonSource constant pairs a
 * class name with a SingletonType. A static block indexes all constants by that name once, at
 * class load, and getSingletonType answers from that index. A null, empty or unlisted name falls
 * back to NONE, so supporting another class needs only a new enum constant.
 */
package org.galvalor.stark.common;

import android.text.TextUtils;

import java.util.HashMap;

public class Singleton {

    /**
     * Written only by the static block below and only read afterwards.
     */
    private static HashMap<String, SingletonSource> singletonSourceMap = new HashMap<String, SingletonSource>();

    static {
        // Two constants share the name "DisplayInterstitial", so the later put replaces the
        // earlier. Both carry SINGLETON, so a lookup of that name still returns SINGLETON.
        for (SingletonSource s : SingletonSource.values()) {
            singletonSourceMap.put(s.sampleClass, s);
        }
    }

    /**
     * A listed class marked NONE and a name absent from the map both return NONE, so the result
     * alone cannot tell them apart.
     */
    public static SingletonType getSingletonType(String sampleClass) {
        SingletonType type = SingletonType.NONE;
        if (!TextUtils.isEmpty(sampleClass)) {
            if (singletonSourceMap.containsKey(sampleClass)) {
                SingletonSource singletonSource = singletonSourceMap.get(sampleClass);
                if (singletonSource != null) {
                    type = singletonSource.singletonType;
                }
            }
        }
        return type;
    }

    /**
     * The code here only stores and returns these values and never acts on them.
     */
    public enum SingletonType {
        NONE,
        SINGLETON,
        SINGLETON_SAME_PID
    }

    public enum SingletonSource {

        VUNGLE_INTERSTITIAL("VungleInterstitial", SingletonType.SINGLETON_SAME_PID),
        VUNGLE_REWARD("VungleRewardAd", SingletonType.SINGLETON_SAME_PID),
        APPLOVIN_INTERSTITIAL("AppLovinInterstitial", SingletonType.SINGLETON_SAME_PID),
        APPLOVIN_REWARD("AppLovinRewardAd", SingletonType.SINGLETON_SAME_PID),
        CHARTBOOST_INTERSTITIAL("ChartBoostInterstitial", SingletonType.SINGLETON_SAME_PID),
        CHARTBOOST_REWARD("ChartBoostRewardAd", SingletonType.SINGLETON_SAME_PID),
        INMOBI_INTERSTITIAL("InMobiInterstitial", SingletonType.SINGLETON),
        INMOBI_REWARD("InMobiReward", SingletonType.SINGLETON),
        INNERACTIVE_INTERSTITIAL("InnerActiveInterstitial", SingletonType.SINGLETON),
        INNERACTIVE_REWARD("InnerActiveReward", SingletonType.SINGLETON),
        IQZONE_INTERSTITIAL("IQZoneInterstitial", SingletonType.SINGLETON),
        IQZONE_REWARD("IQZoneRewardVideo", SingletonType.SINGLETON),
        IRONSOURCE_INTERSTITIAL("IronSourceInterstitial", SingletonType.SINGLETON),
        IRONSOURCE_REWARD("IronSourceRewardAd", SingletonType.SINGLETON),
        STARTAPP_INTERSTITIAL("StartAppInterstitial", SingletonType.SINGLETON),
        STARTAPP_REWARD("StartAppRewardAd", SingletonType.SINGLETON),
        TAPJOY_INTERSTITIAL("TapjoyInterstitial", SingletonType.SINGLETON),
        TAPJOY_REWARD("TapjoyRewardAd", SingletonType.SINGLETON),
        UNITY_INTERSTITIAL("UnityInterstitial", SingletonType.SINGLETON),
        UNITY_REWARD("UnityRewardAd", SingletonType.SINGLETON),
        ADCOLONY_INTERSTITIAL("AdColonyInterstitialAd", SingletonType.SINGLETON),
        ADCOLONY_REWARD("AdColonyRewardAd", SingletonType.SINGLETON),
        ADMOB_INTERSTITIAL("AdmobInterstitial", SingletonType.NONE),
        ADMOB_REWARD("AdmobRewardAd", SingletonType.NONE),
        DISPLAYIO_INTERSTITIAL("DisplayInterstitial", SingletonType.SINGLETON),
        MOPUB_INTERSTITIAL("MopubInterstitial", SingletonType.NONE),
        MOPUB_REWARD("MopubReward", SingletonType.SINGLETON_SAME_PID),
        SENJOY_REWARD("SenjoyRewardAd", SingletonType.SINGLETON),
        FACEBOOK_INTERSTITIAL("FacebookInterstitial", SingletonType.NONE),
        FACEBOOK_REWARD("FacebookReward", SingletonType.NONE),
        CRITEO_INTERSTITIAL("CriteoInterstitial", SingletonType.SINGLETON),
        SMAATO_INTERSTITIAL("SmaatoInterstitial", SingletonType.SINGLETON),
        DISPLAY_INTERSTITIAL("DisplayInterstitial", SingletonType.SINGLETON),
        YOUAPPI_INTERSTITIAL("YouappiInterstitial", SingletonType.NONE);

        /**
         * The map stores the constant itself, so singletonType is read at lookup time, while
         * sampleClass is copied into a map key only once, at class load.
         */
        public String sampleClass;
        public SingletonType singletonType;

        SingletonSource(String sampleClass, SingletonType singletonType) {
            this.sampleClass = sampleClass;
            this.singletonType = singletonType;
        }
    }

}
