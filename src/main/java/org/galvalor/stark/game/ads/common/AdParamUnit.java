/*
 * Turns a StrategyType into the ids and switches an ad load needs. Interstitial and reward unit
 * ids are fixed strings, while default strategies, position ids and enable flags are fetched from
 * the StarkAdCloudProp singleton on every call. Nothing is cached here, so a changed cloud value
 * shows up on the next call. Each method starts from a fallback and overwrites it only for the
 * cases its switch lists, so any other type returns that fallback. A null StrategyType throws
 * NullPointerException at the switch.
 */
package org.galvalor.stark.game.ads.common;

import org.galvalor.stark.game.ads.config.StarkAdCloudProp;

public class AdParamUnit {

    /**
     * All three current types are mapped, so the empty fallback is only reached if StrategyType
     * gains a constant.
     */
    public static String getInterUnitId(StrategyType strategyType) {
        String unitId = "";
        switch (strategyType) {
            case HIGH:
                unitId = "M-GameV2-Common-Interstitial-High-0003";
                break;
            case LOW:
                unitId = "M-GameV2-Common-Interstitial-0004";
                break;
            case SPLASH:
                unitId = "M-GameV2-Common-Splash-Interstitial-0007";
                break;
        }

        return unitId;
    }

    /**
     * Reward ads have no SPLASH case, so SPLASH returns the empty string here and in the two
     * strategy getters below.
     */
    public static String getRewardUnitId(StrategyType strategyType) {
        String unitId = "";
        switch (strategyType) {
            case HIGH:
                unitId = "M-GameV2-Common-Reward-High-0001";
                break;
            case LOW:
                unitId = "M-GameV2-Common-Reward-0002";
                break;
        }

        return unitId;
    }

    public static String getRewardAdDefaultStrategy(StrategyType strategyType) {
        String strategy = "";
        switch (strategyType) {
            case HIGH:
                strategy = StarkAdCloudProp.getInstance().getRewardHighAdStratrgy();
                break;
            case LOW:
                strategy = StarkAdCloudProp.getInstance().getRewardLowAdStratrgy();
                break;
        }

        return strategy;
    }

    public static String getInterAdDefaultStrategy(StrategyType strategyType) {
        String strategy = "";
        switch (strategyType) {
            case HIGH:
                strategy = StarkAdCloudProp.getInstance().getInterstitialHighAdStratrgy();
                break;
            case LOW:
                strategy = StarkAdCloudProp.getInstance().getInterstitialLowAdStratrgy();
                break;
        }

        return strategy;
    }

    public static String getRewardAdPositionId(StrategyType strategyType) {
        String pid = "";
        switch (strategyType) {
            case HIGH:
                pid = StarkAdCloudProp.getInstance().getRewardHighAdPositionId();
                break;
            case LOW:
                pid = StarkAdCloudProp.getInstance().getRewardLowAdPositionId();
                break;
        }

        return pid;
    }

    /**
     * Unlike the reward lookup, SPLASH is mapped here, and its id has no cloud override; it comes
     * only from getSplashInterstitialAdPositionId.
     */
    public static String getInterAdPositionId(StrategyType strategyType) {
        String pid = "";
        switch (strategyType) {
            case HIGH:
                pid = StarkAdCloudProp.getInstance().getInterstitialHighAdPositionId();
                break;
            case LOW:
                pid = StarkAdCloudProp.getInstance().getInterstitialLowAdPositionId();
                break;
            case SPLASH:
                pid = StarkAdCloudProp.getInstance().getSplashInterstitialAdPositionId();
                break;
        }

        return pid;
    }

    /**
     * Only HIGH consults the cloud switch; LOW and SPLASH always return true. For example, with
     * the high reward switch stored as 0, HIGH gives false while LOW still gives true.
     */
    public static boolean getRewardAdEnable(StrategyType strategyType) {
        boolean enable = true;
        switch (strategyType) {
            case HIGH:
                enable = StarkAdCloudProp.getInstance().isRewardHighAdEnable();
                break;
        }

        return enable;
    }

    /**
     * Same rule as getRewardAdEnable: only HIGH is gated, here by the interstitial high switch.
     */
    public static boolean getInterAdEnable(StrategyType strategyType) {
        boolean enable = true;
        switch (strategyType) {
            case HIGH:
                enable = StarkAdCloudProp.getInstance().isInterstitialHighAdEnable();
                break;
        }

        return enable;
    }

}
