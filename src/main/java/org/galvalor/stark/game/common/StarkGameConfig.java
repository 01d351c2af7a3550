/*
 * Shared constants for the ad layer: a debug switch, SDK type codes, placement unit IDs, a load
 * success code, and high and low tier type codes.
 */
package org.galvalor.stark.game.common;

public class StarkGameConfig {

    /**
     * Final and false, so every DEBUG copied from it in the dispatchers and the factory is false
     * as well.
     */
    public static final boolean DEBUG = false ;
    /**
     * The only non-final field here, so its value can change at runtime.
     */
    public static boolean isInitAfterOneMinute = false;

    /**
     * The values 1 and 2 equal MediationFactory's MEDIATION_TYPE_STARK and MEDIATION_TYPE_IS.
     */
    public static final int AD_TYPE_STARK = 1;
    public static final int AD_TYPE_IRONSOURCE = 2;


    public static final String TRADE_UNIT_ID_COMMON_REWARD_AD_HIGH = "M-GameV2-Common-Reward-High-0001";
    public static final String TRADE_UNIT_ID_COMMON_REWARD_AD = "M-GameV2-Common-Reward-0002";
    public static final String TRADE_UNIT_ID_COMMON_INTER_AD_HIGH = "M-GameV2-Common-Interstitial-High-0003";
    public static final String TRADE_UNIT_ID_COMMON_INTER_AD = "M-GameV2-Common-Interstitial-0004";
    public static final String TRADE_UNIT_ID_COMMON_NATIVE = "M-GameV2-Common-Native-0005";
    public static final String TRADE_UNIT_ID_COMMON_BANNER = "M-GameV2-Common-Banner-0006";
    public static final String TRADE_UNIT_ID_SPLASH_INTER_AD = "M-GameV2-Common-Splash-Interstitial-0007";

    /**
     * Held as a String rather than an int, so comparisons against it need equals.
     */
    public static final String AD_LOAD_SUCCESS_CODE = "200";

    public static final int TYPE_REWARD_AD_HIGH = 1000;
    public static final int TYPE_REWARD_AD_LOW = 1001;

    public static final int TYPE_INTERSTITIAL_AD_HIGH = 2000;
    public static final int TYPE_INTERSTITIAL_AD_LOW = 2001;

}
