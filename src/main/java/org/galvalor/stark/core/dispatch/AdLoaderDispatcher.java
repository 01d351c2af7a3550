/*
 * Starts one network request for the serial workers. loadAd looks up the adapter named by
 * param.mClassName, rejects it with AD_SOURCE_NOT_INIT when it is absent or unsupported, and with
 * NETWORK_INVALID_REQUEST when StarkControl disables that position, source and type. Otherwise it
 * stamps the source tag and calls the adapter with a listener typed for the ad's type. That
 * listener puts the loaded ad into a new BaseStaticaAdsWrapper, so callers see one listener shape
 * for reward, interstitial and native results. Anything the adapter or the parameter copy throws
 * becomes INTERNAL_ERROR on the caller's listener.
 */
package org.galvalor.stark.core.dispatch;

import android.content.Context;

import java.lang.reflect.Field;

import org.galvalor.stark.common.StarkControl;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.network.CustomNetWorkFactory;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.core.wrapperads.CustomEventWrapperAdListener;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * Hands one request to its network adapter (param.mClassName) with the listener its ad type
 * needs, and wraps the loaded ad for the workers.
 */
public class AdLoaderDispatcher {

    public static void loadAd(Context context, BaseAdParameter param, final CustomEventWrapperAdListener listener) {
        // The factory holds one adapter per class, so this request shares the instance used by
        // init and other loads.
        BaseCustomNetWork netWork = CustomNetWorkFactory.getNetWork(param.mClassName);
        if (netWork == null || !netWork.isSupport()) {
            listener.onAdFailed(AdErrorCode.AD_SOURCE_NOT_INIT);
            return;
        }
        if (!StarkControl.isStarkEnable(param.mAdPositionId, netWork.getSourceTag(), param.mStarkAdType)) {
            listener.onAdFailed(AdErrorCode.NETWORK_INVALID_REQUEST);
            return;
        }
        // Set before loadAd so the adapter, and the ad built from this parameter, see the tag of
        // the network that actually served it.
        param.sourceTag = netWork.getSourceTag();
        try {
            // Reward adapters may need a RewardRequestParameter, so only this branch converts the
            // parameter; the interstitial and native branches pass it unchanged.
            if (param.mStarkAdType == StarkAdType.TYPE_REWARD) {
                netWork.loadAd(context, toRewardParameter(param), new CustomEventRewardListener() {
                    @Override
                    public void onAdLoaded(BaseStaticRewardAd ad) {
                        BaseStaticaAdsWrapper wrapper = new BaseStaticaAdsWrapper();
                        wrapper.setStaticRewardA(ad);
                        listener.onAdLoaded(wrapper);
                    }

                    @Override
                    public void onAdFailed(AdErrorCode errorCode) {
                        listener.onAdFailed(errorCode);
                    }
                });
            } else if (param.mStarkAdType == StarkAdType.TYPE_INTERSTITIAL) {
                netWork.loadAd(context, param, new CustomEventInterstitialListener() {
                    @Override
                    public void onAdLoaded(BaseStaticInterstitialAd ad) {
                        BaseStaticaAdsWrapper wrapper = new BaseStaticaAdsWrapper();
                        wrapper.setStaticInterstitialAd(ad);
                        listener.onAdLoaded(wrapper);
                    }

                    @Override
                    public void onAdFailed(AdErrorCode errorCode) {
                        listener.onAdFailed(errorCode);
                    }
                });
            } else {
                // Every type other than reward and interstitial is loaded as native.
                netWork.loadAd(context, param, new CustomEventNativeListener() {
                    @Override
                    public void onAdLoaded(BaseStaticNativeAd ad) {
                        BaseStaticaAdsWrapper wrapper = new BaseStaticaAdsWrapper();
                        wrapper.setStaticNativeAd(ad);
                        listener.onAdLoaded(wrapper);
                    }

                    @Override
                    public void onAdFailed(AdErrorCode errorCode) {
                        listener.onAdFailed(errorCode);
                    }
                });
            }
        } catch (Throwable e) {
            listener.onAdFailed(AdErrorCode.INTERNAL_ERROR);
        }
    }

    /**
     * Reward adapters take a RewardRequestParameter; an interstitial wrapper request for a reward
     * source is copied into one.
     */
    private static BaseAdParameter toRewardParameter(BaseAdParameter param) throws IllegalAccessException {
        // A parameter that is already reward-typed, or is not a NativeRequestParameter, is
        // returned as the same object.
        if (param instanceof RewardRequestParameter || !(param instanceof NativeRequestParameter)) {
            return param;
        }
        RewardRequestParameter copy = new RewardRequestParameter();
        // getFields yields the public fields of NativeRequestParameter and the classes it inherits
        // from. Private state such as BaseAdParameter.trackKey is therefore not copied, and the
        // copy makes its own track key on first use.
        for (Field field : NativeRequestParameter.class.getFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                field.set(copy, field.get(param));
            }
        }
        return copy;
    }
}
