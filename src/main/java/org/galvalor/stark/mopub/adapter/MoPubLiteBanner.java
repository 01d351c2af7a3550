/*
 * Delivers a 320x50 MoPub banner through the Stark native-ad pipeline by wrapping the loaded
 * MoPubView as a static native ad. MoPubLiteBanner keeps one MoPubAdLoader and forwards load and
 * destroy to it. The loader starts MoPub SDK initialization through MoPubStarkInit when needed and
 * registers as its observer, so a later notification can run startLoad. startLoad builds a fresh
 * MoPubView, syncs consent, and turns banner callbacks into succeed or fail. On success the view
 * is wrapped in MoPubStaticBanner, which puts it into the holder's ad-choice FrameLayout during
 * prepare.
 */
package org.galvalor.stark.mopub.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.mopub.adapter.init.MoPubStarkInit;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class MoPubLiteBanner extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {

    public static final String TAG = "Stark.MoPubLiteBanner";
    public static final boolean DEBUG = false;

    /**
     * Created on the first loadAd and reused afterwards, so later loads on this instance keep the
     * first call's context, parameters and listener.
     */
    private MoPubAdLoader moPubAdLoader;

    @Override
    public void destroy() {
        if (moPubAdLoader != null) {
            moPubAdLoader.destroy();
        }
    }

    @Override
    public String getSourceParseTag() {
        return "mpln";
    }

    @Override
    public String getSourceTag() {
        return "mp";
    }

    /**
     * Support depends only on whether the MoPubView class can be loaded at runtime; any exception
     * from the lookup, such as ClassNotFoundException, yields false.
     */
    @Override
    public boolean isSupport() {
        try {
            Class<?> mopubClass = Class.forName("com.mopub.mobileads.MoPubView");
            if (mopubClass != null) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter nativeParameter, CustomEventNativeListener customEventNativeListener) throws JSONException {
        if (moPubAdLoader == null) {
            moPubAdLoader = new MoPubAdLoader(context, nativeParameter, customEventNativeListener);
        }
        moPubAdLoader.load();
    }

    static class MoPubAdLoader extends AbstractNativeAdLoader<MoPubView> implements Observer {

        public static final String TAG = "Stark.MoPubLiteBanner";
        public static final boolean DEBUG = false;

        private Context mContext;
        private MoPubView moPubView;

        private MoPubStaticBanner moPubStaticBanner;

        /**
         * Set to true by onStarkAdLoad and never cleared; update() checks it so observer
         * notifications that arrive before any load request do not start one.
         */
        private boolean retryLoad;

        /**
         * True from startLoad until either banner callback; onStarkAdLoad checks it to avoid a
         * second request while one is pending.
         */
        private boolean isLoading;

        public MoPubAdLoader(Context context, NativeRequestParameter nativeParameter, CustomEventNativeListener customEventNativeListener) {
            super(context, nativeParameter, customEventNativeListener);
            this.mContext = context;
            // Registering in the constructor means every loader receives MoPubStarkInit
            // notifications, which arrive in update().
            MoPubStarkInit.getInstance().addObservers(this);
        }

        @Override
        public void update(Observable o, Object arg) {
            if (retryLoad) {
                startLoad();
            }
        }


        @Override
        public void onStarkAdDestroy() {
            if (moPubStaticBanner != null) {
                moPubStaticBanner.onDestroy();
            }
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        /**
         * Without an initialized SDK, a main Activity is required: with none the load fails with
         * CONTEXT_ERROR, otherwise initialization starts and update() continues later. With the
         * SDK ready, the load starts only when nothing is pending and
         * MoPubStarkInit.isInitAfterOneMinute is true; otherwise nothing happens here.
         */
        @Override
        public void onStarkAdLoad() {
            retryLoad = true;
            if (!MoPub.isSdkInitialized()) {
                Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                if (activity == null) {
                    fail(AdErrorCode.CONTEXT_ERROR);
                } else {
                    MoPubStarkInit.getInstance().init(activity, getPlacementId());
                }
            } else if (!isLoading && MoPubStarkInit.isInitAfterOneMinute) {
                startLoad();
            }
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_BANNER_320X50;
        }

        @Override
        public BaseStaticNativeAd<MoPubView> onStarkAdSucceed(MoPubView ad) {
            // The wrapper is kept so the click and expand callbacks and onStarkAdDestroy can reach
            // it.
            moPubStaticBanner = new MoPubStaticBanner(mContext, this, ad);
            return moPubStaticBanner;
        }

        /**
         * Each call creates a new MoPubView and overwrites the field, so only the latest view is
         * held by the loader.
         */
        public void startLoad() {
            moPubView = new MoPubView(mContext);
            moPubView.setAdUnitId(getPlacementId());
                // Consent is synced before loadAd so the request is made with the current
                // personalization setting.
                handleConsent();
            moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    isLoading = false;
                    // A null banner leads to neither succeed nor fail, leaving the request
                    // unanswered.
                    if (banner != null) {
                        succeed(banner);
                    }
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    isLoading = false;
                    AdErrorCode adErrorCode;
                    // Maps MoPub errors to Stark codes, e.g. NO_FILL becomes NETWORK_NO_FILL; any
                    // other code, including null, becomes UNSPECIFIED because equals on a constant
                    // returns false for it.
                    if (MoPubErrorCode.NETWORK_INVALID_STATE.equals(errorCode)) {
                        adErrorCode = AdErrorCode.CONNECTION_ERROR;
                    } else if (MoPubErrorCode.NO_FILL.equals(errorCode)) {
                        adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                    } else if (MoPubErrorCode.INTERNAL_ERROR.equals(errorCode)) {
                        adErrorCode = AdErrorCode.INTERNAL_ERROR;
                    } else if (MoPubErrorCode.SERVER_ERROR.equals(errorCode)) {
                        adErrorCode = AdErrorCode.SERVER_ERROR;
                    } else {
                        adErrorCode = AdErrorCode.UNSPECIFIED;
                    }
                    fail(adErrorCode);
                }

                @Override
                public void onBannerExpanded(MoPubView banner) {
                    // An expansion is reported as an impression, and is dropped if no wrapper
                    // exists yet.
                    if (moPubStaticBanner != null) {
                        moPubStaticBanner.notifyAdImpressed();
                    }
                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {

                }

                @Override
                public void onBannerClicked(MoPubView banner) {
                    if (moPubStaticBanner != null) {
                        moPubStaticBanner.notifyAdClicked();
                    }
                }
            });

            moPubView.loadAd();
            isLoading = true;
        }

        /**
         * Grants or revokes only when MoPub's state differs from Stark's setting; e.g. MoPub can
         * collect (true) while Stark disables personalized ads (false), so revokeConsent is
         * called.
         */
        private void handleConsent() {

            final PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
            final boolean canPersonalAD = personalInfoManager.canCollectPersonalInformation();

            final boolean consentPersonalAd = StarkConsentSupport.isPersonalizedAdEnable();
            if (canPersonalAD != consentPersonalAd) {
                if (consentPersonalAd) {
                    personalInfoManager.grantConsent();
                } else {
                    personalInfoManager.revokeConsent();
                }
            }
        }

    }

    /**
     * Wraps the loaded MoPubView as a static ad; the banner view itself is the content, attached
     * during prepare and destroyed with the ad.
     */
    static class MoPubStaticBanner extends BaseStaticNativeAd<MoPubView> {

        public static final String TAG = "Stark.MoPubLiteBanner";
        public static final boolean DEBUG = false;
        private ViewGroup viewGroup;
        private MoPubView moPubView;

        public MoPubStaticBanner(Context context, AbstractNativeAdLoader<MoPubView> loader, MoPubView ad) {
            super(context, loader, ad);
            this.moPubView = ad;
        }

        @Override
        public void setContentNative(MoPubView nativeAd) {
            // Configures the content as a banner rather than a native layout, so the view is shown
            // as it is.
            NativeContentBuilder.Companion.Builder(this).setNative(false).setBanner(true).build();
        }

        @Override
        protected void onPrepare(NativeStaticViewHolder nativeStaticViewHolder, List<? extends View> clickViewList) {
            try {
                // Only a FrameLayout ad-choice container receives the banner; other containers
                // leave it unattached. Clearing first keeps repeated prepares from stacking views,
                // and any exception is swallowed, which can leave the container empty.
                if (nativeStaticViewHolder.getAdChoiceViewGroup() != null && nativeStaticViewHolder.getAdChoiceViewGroup() instanceof FrameLayout) {
                    viewGroup = nativeStaticViewHolder.getAdChoiceViewGroup();
                    viewGroup.removeAllViews();
                    if (moPubView != null) {
                        viewGroup.addView(moPubView);
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        protected void onDestroy() {
            if (moPubView != null) {
                moPubView.destroy();
            }
        }
    }
}
