/*
 * Connects the ad module to the cloud-config and collector SDKs. init registers a collector
 * listener that adds the current cloud ad settings to each collected status bundle. It then
 * initialises CloudSdk for a single module name and listens for attribute updates. When that
 * module's update holds the key SanKS12, its integer value is passed to the one registered update
 * listener. The constructor ignores its context.
 */
package org.galvalor.stark.game.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import org.galvalor.stark.game.ads.config.StarkAdCloudProp;

import unnamed.CloudSdk;
import unnamed.CollectorSdk;

public class XalServiceHelper {
    private static final String TAG = "Stark.Game.XalServiceHelper";
    private static final boolean DEBUG = false;

   /**
    * Passed to CloudSdk.initialize and used to filter update callbacks, so updates for any other
    * module are ignored.
    */
   private static final String GAME_STARK_MODULE_NAME = "g_trade_game_ad_sdk";

    public XalServiceHelper(Context context) {

    }

    static class AlexLibrarySupply {

        public static void registerAlex() {
            CollectorSdk.addStatusListener(new AlexStatusLogger());
        }
    }

    /**
     * 上报设置项
     *
     */
    static class AlexStatusLogger implements CollectorSdk.CollectStatusListener {
        @Override
        public void onCollectStatus(Bundle putExtras, Context context) {

            putExtras.putString("game_select_sdk_strategy_s", String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()));
            putExtras.putString("game_ad_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isGameAdEnable()));
            putExtras.putString("game_ad_reward_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isRewardAdEnable()));

            putExtras.putString("game_ad_reward_high_cache_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isRewardHighAdEnable()));
            putExtras.putString("game_ad_reward_high_retry_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isRewardHighAdRetryEnable()));
            putExtras.putString("game_ad_reward_low_retry_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isRewardLowAdRetryEnable()));

            putExtras.putString("game_ad_interstitial_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isInterstitialAdEnable()));

            putExtras.putString("game_ad_interstitial_high_cache_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isInterstitialHighAdEnable()));
            putExtras.putString("game_ad_interstitial_high_retry_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isInterstitialHighAdRetryEnable()));
            putExtras.putString("game_ad_interstitial_low_retry_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isInterstitialLowAdRetryEnable()));

            putExtras.putString("game_ad_native_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isNativeAdEnable()));
            putExtras.putString("game_ad_banner_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isBannerAdEnable()));

        }
    }

    /**
     * One listener at a time; null, as set by MediationManager.destroy, makes updates go nowhere.
     */
    private RmoteUpdateListener mIRmoteUpdate;

    public void setRemoteUpdateListener(RmoteUpdateListener rmoteUpdateListener) {
        mIRmoteUpdate = rmoteUpdateListener;
    }

    private void onMediationTypeUpdated(int type) {
        if (null != mIRmoteUpdate) {
            mIRmoteUpdate.onRmoteTypeUpdate(type);
        }
    }

    public void init() {

        AlexLibrarySupply.registerAlex();

        CloudSdk.initialize(new String[]{
                GAME_STARK_MODULE_NAME
        });
        //注册云控数据更新的回调
        CloudSdk.addAttributeListener(new CloudSdk.AttributeListener() {

            @Override
            public void onCloudAttributeUpdated(String module, Map<String, String> attributeMap) {

                // An empty or different module name returns before the map is read.
                if (TextUtils.isEmpty(module) || !module.equals(GAME_STARK_MODULE_NAME)) {
                    return;
                }

                Set<Map.Entry<String, String>> entrys = attributeMap.entrySet();
                for (Map.Entry<String, String> entry : entrys) {
                    // A map holds a key at most once, so one update gives at most one callback.
                    if (entry.getKey().equals("SanKS12")) {
                        // A value that is not a decimal int makes Integer.parseInt throw
                        // NumberFormatException out of this callback.
                        int currentSelectedMediation = Integer.parseInt(entry.getValue());
                        onMediationTypeUpdated(currentSelectedMediation);
                    }
                }
            }
        }, new String[0]);

    }

    public interface RmoteUpdateListener {
        void onRmoteTypeUpdate(int type);
    }
}
