/*
 * Wraps one cached static ad (native, interstitial or reward) behind a single API, so cache and
 * show code need not know its kind. Nearly every method checks the slots in the order native,
 * interstitial, reward and delegates to the first non-null one, with a neutral default when all
 * are empty. Showing a native ad goes through WrapperAdsBridge and InterstitialAdActivity; the
 * activity reads the wrapper back by position id and later fires the stored listener's onAdClosed.
 * If more than one slot were set, the earlier one in that order would win.
 */
package org.galvalor.stark.core.wrapperads;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.BaseAd;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.openapi.InterstitialWrapperEventListener;

public class BaseStaticaAdsWrapper extends BaseAd {

    public BaseStaticInterstitialAd mStaticInterstitialAd;

    public BaseStaticNativeAd mStaticNativeAd;

    public BaseStaticRewardAd mStaticRewardVideoAd;

    /**
     * Kept here as well as passed to the inner ad, so the native show activity can call onAdClosed
     * on it.
     */
    private InterstitialWrapperEventListener listener;

    public String getSampleClassName() {
        if (null != mStaticNativeAd) {
            return mStaticNativeAd.sampleClassName;
        } else if (null != mStaticInterstitialAd) {
            return mStaticInterstitialAd.sampleClassName;
        } else if (null != mStaticRewardVideoAd) {
            return mStaticRewardVideoAd.sampleClassName;
        } else return "";
    }

    /**
     * Native ads are not consulted, so a wrapper holding only a native ad returns NONE.
     */
    public Singleton.SingletonType getSingletonType() {
        if (null != mStaticInterstitialAd) {
            return mStaticInterstitialAd.getSingletonType();
        } else if (null != mStaticRewardVideoAd) {
            return mStaticRewardVideoAd.getSingletonType();
        } else {
            return Singleton.SingletonType.NONE;
        }

    }

    /**
     * Native ads receive the listener through setNativeEventListener; the other two kinds receive
     * it through setEventListener.
     */
    public void setEventListener(InterstitialWrapperEventListener eventListener) {
        this.listener = eventListener;
        if (null != mStaticNativeAd) {
            mStaticNativeAd.setNativeEventListener(eventListener);
        } else if (null != mStaticInterstitialAd) {
            mStaticInterstitialAd.setEventListener(eventListener);
        } else if (null != mStaticRewardVideoAd) {
            mStaticRewardVideoAd.setEventListener(eventListener);
        }
    }

    @Override
    public boolean isValidAd() {
        return isAdLoaded() && !isExpired() && !isDestroyed();
    }

    public boolean isAdLoaded() {
        if (null != mStaticNativeAd) {
            // A native ad counts as loaded as soon as it is wrapped.
            return true;
        } else if (null != mStaticInterstitialAd) {
            return mStaticInterstitialAd.isAdLoaded();
        } else if (null != mStaticRewardVideoAd) {
            return mStaticRewardVideoAd.isAdLoaded();
        } else {
            return false;
        }
    }

    public boolean isDestroyed() {
        if (null != mStaticNativeAd) {
            return mStaticNativeAd.isDestroyed();
        } else if (null != mStaticInterstitialAd) {
            return mStaticInterstitialAd.isDestroyed();
        } else if (null != mStaticRewardVideoAd) {
            return mStaticRewardVideoAd.isDestroyed();
        } else {
            return false;
        }
    }

    public boolean isNative() {
        return null != mStaticNativeAd;
    }

    public boolean isClicked() {
        if (null != mStaticNativeAd) {
            return mStaticNativeAd.isRecordedClicked();
        } else if (null != mStaticInterstitialAd) {
            return mStaticInterstitialAd.isClicked();
        } else if (null != mStaticRewardVideoAd) {
            return mStaticRewardVideoAd.isClicked();
        } else {
            return false;
        }
    }

    public boolean isDisplayed() {
        if (null != mStaticNativeAd) {
            return mStaticNativeAd.isRecordedImpression();
        } else if (null != mStaticInterstitialAd) {
            return mStaticInterstitialAd.isDisplayed();
        } else if (null != mStaticRewardVideoAd) {
            return mStaticRewardVideoAd.isDisplayed();
        } else {
            return false;
        }
    }

    @Override
    public boolean isExpired() {
        if (null != mStaticNativeAd) {
            return mStaticNativeAd.isExpired();
        } else if (null != mStaticInterstitialAd) {
            return mStaticInterstitialAd.isExpired();
        } else if (null != mStaticRewardVideoAd) {
            return mStaticRewardVideoAd.isExpired();
        } else {
            return false;
        }
    }

    @Override
    public int getWeight() {
        if (null != mStaticNativeAd) {
            return mStaticNativeAd.getWeight();
        } else if (null != mStaticInterstitialAd) {
            return mStaticInterstitialAd.getWeight();
        } else if (null != mStaticRewardVideoAd) {
            return mStaticRewardVideoAd.getWeight();
        } else {
            // An empty wrapper reports weight -1.
            return -1;
        }
    }

    public void show() {
        if (null != mStaticNativeAd) {
            // The wrapper registers itself before starting the activity, which looks it up by the
            // same position id in onCreate. Any failure to start is swallowed, and nothing is
            // shown.
            try {
                WrapperAdsBridge.put(mStaticNativeAd.getAdPositionId(), this);
                InterstitialAdActivity.startAdActivity(StarkGlobalParameter.getStarkContext(), mStaticNativeAd.getAdPositionId());
            } catch (Exception e) {
            }
        } else if (null != mStaticInterstitialAd) {
            mStaticInterstitialAd.show();
        } else if (null != mStaticRewardVideoAd) {
            mStaticRewardVideoAd.show();
        }
    }

    public void destroy() {
        if (null != mStaticNativeAd) {
            // Also drops the bridge entry, in case the activity never took it.
            WrapperAdsBridge.clear(mStaticNativeAd.getAdPositionId());
            mStaticNativeAd.destroy();
        } else if (null != mStaticInterstitialAd) {
            mStaticInterstitialAd.destroy();
        } else if (null != mStaticRewardVideoAd) {
            mStaticRewardVideoAd.destroy();
        }
        // With the listener cleared, an activity still open will not fire onAdClosed for this
        // wrapper.
        listener = null;
    }

    public String getPlacementId() {
        if (null != mStaticNativeAd) {
            return mStaticNativeAd.getPlacementId();
        } else if (null != mStaticInterstitialAd) {
            return mStaticInterstitialAd.getPlacementID();
        } else if (null != mStaticRewardVideoAd) {
            return mStaticRewardVideoAd.getPlacementId();
        } else {
            return "";
        }
    }

    public String getUnitId() {
        if (null != mStaticNativeAd) {
            return mStaticNativeAd.getUnitId();
        } else if (null != mStaticInterstitialAd) {
            return mStaticInterstitialAd.getUnitId();
        } else if (null != mStaticRewardVideoAd) {
            return mStaticRewardVideoAd.getUnitId();
        } else {
            return "";
        }
    }

    public String getSourceTag() {
        if (null != mStaticNativeAd) {
            return mStaticNativeAd.sourceTag;
        } else if (null != mStaticInterstitialAd) {
            return mStaticInterstitialAd.sourceTag;
        } else if (null != mStaticRewardVideoAd) {
            return mStaticRewardVideoAd.sourceTag;
        } else {
            return "";
        }
    }

    public void setStaticNativeAd(BaseStaticNativeAd staticNativeAd) {
        this.mStaticNativeAd = staticNativeAd;
    }

    public void setStaticInterstitialAd(BaseStaticInterstitialAd staticInterstitialAd) {
        this.mStaticInterstitialAd = staticInterstitialAd;
    }

    /**
     * Called by BaseStaticRewardAd.cacheAd when a reward ad is cached instead of delivered.
     */
    public void setStaticRewardA(BaseStaticRewardAd staticRewardAd) {
        this.mStaticRewardVideoAd = staticRewardAd;
    }

    public InterstitialWrapperEventListener getWrapperEventListener() {
        return listener;
    }

}
