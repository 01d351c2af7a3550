/*
 * Connects the MoPub native ad SDK to the Stark ad framework. Each load request gets its own
 * SingleNativeLoader, which owns one MoPubNative request object. The loader either starts MoPub
 * initialization through MoPubStarkInit and waits to be notified as an Observer, or requests an ad
 * straight away. MoPub's load and failure callbacks become succeed or fail calls carrying a
 * framework AdErrorCode. A loaded NativeAd is wrapped in MopubStaticNativeAd, which copies its
 * title, text, image URLs and rating into the framework's content builder and forwards MoPub
 * impression and click events to the framework.
 */
package org.galvalor.stark.mopub.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.common.MoPub;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;

import java.util.EnumSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.natives.impression.ImpressionInterface;
import org.galvalor.stark.core.natives.impression.ImpressionTracker;
import org.galvalor.stark.mopub.adapter.init.MoPubStarkInit;
import org.galvalor.stark.mopub.adapter.opt.MpOptHelper;
import org.galvalor.stark.mopub.adapter.opt.MpPost;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkLifecycleManager;

/**
 * Network adapter for MoPub native ads; it only checks availability and hands each request to a
 * fresh loader.
 */
public class MopubNative extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {
    protected static final String TAG = "Stark.MopubNative";
    private static final boolean DEBUG = false;
    public static final String MOPUB_TYPE = "Mopub_type";
    public static final String MOPUB_TYPE_BANNER = "1";
    public static final String MOPUB_TYPE_NATIVE = "0";
    public static final String ADMOB_TYPE_BANNER = "2";

    @Override
    public boolean isSupport() {
        try {
            Class<?> ad = Class.forName("com.mopub.nativeads.NativeAd");
            if (ad != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public String getSourceTag() {
        return "mp";
    }

    /**
     * Same value as the source tag here, while the rewarded adapter uses a separate parse tag.
     */
    public String getSourceParseTag() {
        return "mp";
    }

    @Override
    public void destroy() {
    }

    @Override
    public void init(Context context) {
        super.init(context);
        MpOptHelper.register(StarkGlobalParameter.getApplication());
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter requestParameters, CustomEventNativeListener listener)
            throws JSONException {
        // A new loader for every request, so loading flags and the MoPubNative instance are never
        // shared between requests.
        SingleNativeLoader singleNativeLoader = new SingleNativeLoader(context, requestParameters, listener);
        singleNativeLoader.load();
    }

    /**
     * Runs one native ad request. It is also an Observer of MoPubStarkInit, so a request postponed
     * until SDK initialization can start when the loader is notified.
     */
    private static class SingleNativeLoader extends AbstractNativeAdLoader<NativeAd> implements MoPubNative
            .MoPubNativeNetworkListener, Observer {

        /**
         * Created in onStarkAdReady; callbacks ignore results until it exists, and startLoad
         * dereferences it, so onStarkAdReady must run before any request.
         */
        private MoPubNative moPubNative;
        /**
         * True from makeRequest until MoPub answers; while it is set, onStarkAdLoad does not start
         * a second request.
         */
        private boolean isLoading;
        /**
         * Set by the first onStarkAdLoad; update starts a request only when it is true, so an init
         * notification that arrives before any load request is ignored.
         */
        private boolean retryLoad;
        private Context mContext;

        public SingleNativeLoader(Context context, NativeRequestParameter nativeRequestParameter,
                CustomEventNativeListener nativeListener) {
            super(context, nativeRequestParameter, nativeListener);
            mContext = context;
            // Registering here means any later notification from MoPubStarkInit reaches update,
            // which issues the request that was put off until initialization.
            MoPubStarkInit.getInstance().addObservers(this);
        }

        @Override
        public void onNativeLoad(NativeAd nativeAd) {
            // The flag is cleared before the null check, so a new load can start even when the
            // result is dropped.
            isLoading = false;
            if (moPubNative != null) {
                if (nativeAd == null) {
                    fail(AdErrorCode.NETWORK_NO_FILL);
                } else {
                    succeed(nativeAd);
                }
            }
        }

        @Override
        public void onNativeFail(NativeErrorCode errorCode) {
            isLoading = false;
            if (moPubNative != null) {
                // Maps MoPub codes onto framework codes, and several may share one. For example,
                // UNEXPECTED_RESPONSE_CODE and INVALID_RESPONSE both become SERVER_ERROR, and
                // INVALID_REQUEST_URL becomes NETWORK_INVALID_REQUEST. A null code or one not
                // listed becomes UNSPECIFIED.
                AdErrorCode adErrorCode;
                if (errorCode == null) {
                    adErrorCode = AdErrorCode.UNSPECIFIED;
                } else {
                    if (errorCode == NativeErrorCode.EMPTY_AD_RESPONSE) {
                        adErrorCode = AdErrorCode.NETWORK_RETURN_NULL_RESULT;
                    } else if (errorCode == NativeErrorCode.IMAGE_DOWNLOAD_FAILURE) {
                        adErrorCode = AdErrorCode.IMAGE_DOWNLOAD_FAILURE;
                    } else if (errorCode == NativeErrorCode.CONNECTION_ERROR) {
                        adErrorCode = AdErrorCode.CONNECTION_ERROR;
                    } else if (errorCode == NativeErrorCode.INVALID_REQUEST_URL ||
                            errorCode == NativeErrorCode.NETWORK_INVALID_REQUEST) {
                        adErrorCode = AdErrorCode.NETWORK_INVALID_REQUEST;
                    } else if (errorCode == NativeErrorCode.NETWORK_TIMEOUT) {
                        adErrorCode = AdErrorCode.NETWORK_TIMEOUT;
                    } else if (errorCode == NativeErrorCode.NETWORK_NO_FILL) {
                        adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                    } else if (errorCode == NativeErrorCode.NETWORK_INVALID_STATE ||
                            errorCode == NativeErrorCode.INVALID_RESPONSE ||
                            errorCode == NativeErrorCode.UNEXPECTED_RESPONSE_CODE ||
                            errorCode == NativeErrorCode.SERVER_ERROR_RESPONSE_CODE) {
                        adErrorCode = AdErrorCode.SERVER_ERROR;
                    } else if (errorCode == NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR) {
                        adErrorCode = AdErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR;
                    } else if (errorCode == NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR ||
                            errorCode == NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND) {
                        adErrorCode = AdErrorCode.NATIVE_ADAPTER_NOT_FOUND;
                    } else {
                        adErrorCode = AdErrorCode.UNSPECIFIED;
                    }
                }
                fail(adErrorCode);
            }
        }

        @Override
        public void onStarkAdDestroy() {
            if (moPubNative != null) {
                // Releases the MoPub request object; the field keeps its reference afterwards.
                moPubNative.destroy();
            }
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void onStarkAdLoad() {
            retryLoad = true;
            // Three outcomes. If the SDK is not initialized, initialization starts and the request
            // waits for update. If it is initialized, nothing is in flight and the MoPubStarkInit
            // flag is set, the request starts now. Otherwise nothing happens here.
            if (!MoPub.isSdkInitialized()) {
                Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                if (activity == null) {
                    // Initialization is given an Activity, so the load fails with CONTEXT_ERROR
                    // when the lifecycle manager has no main activity.
                    fail(AdErrorCode.CONTEXT_ERROR);
                    return;
                }
                MoPubStarkInit.getInstance().init(activity, getPlacementId());
            } else if (!isLoading && MoPubStarkInit.isInitAfterOneMinute) {
                startLoad();
            }
        }

        @Override
        public void onStarkAdReady() {
            super.onStarkAdReady();
            // The loader itself is the network listener, so onNativeLoad and onNativeFail receive
            // this object's results.
            moPubNative = new MoPubNative(getMContext(), getPlacementId(), this);
        }

        public void startLoad() {
            MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(null);
            moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);

            // Asks for the six assets that setContentNative later reads from the StaticNativeAd.
            EnumSet nativeAdAssets = EnumSet.of(
                    RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.STAR_RATING
            );
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .desiredAssets(nativeAdAssets)
                    .build();

            moPubNative.makeRequest(requestParameters);
            // Marked only after the request is handed to MoPub; the callbacks clear it again.
            isLoading = true;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_NATIVE;
        }

        @Override
        public BaseStaticNativeAd<NativeAd> onStarkAdSucceed(NativeAd nativeAd) {
            // Each successful NativeAd gets its own wrapper, tied to this loader.
            return new MopubStaticNativeAd(getMContext(), this, nativeAd);
        }

        @Override
        public void update(Observable o, Object arg) {
            // Called when MoPubStarkInit notifies its observers. It requests an ad only if a load
            // was already asked for, and does not check isLoading.
            if (retryLoad) {
                startLoad();
            }
        }
    }

    /**
     * Framework-side view of one MoPub NativeAd. It fills the common content fields, binds the ad
     * to the host's views and turns MoPub impression and click callbacks into framework
     * notifications.
     */
    private static class MopubStaticNativeAd extends BaseStaticNativeAd<NativeAd> implements ImpressionInterface {
        private ImpressionTracker mImpressionTracker;
        private Context context;
        private NativeAd mNativeAd;

        private MpPost mMpPost;
        /**
         * Becomes true on the first id match in either click helper; nothing here resets it.
         */
        private boolean isValidClick;
        private boolean isCheckView = false;

        @Override
        public int getImpressionMinPercentageViewed() {
            return 0;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            return 0;
        }

        @Override
        public boolean isImpressionRecorded() {
            return false;
        }

        @Override
        public void setImpressionRecorded() {
        }

        public MopubStaticNativeAd(Context context, AbstractNativeAdLoader<NativeAd> loader, NativeAd nativeAd) {
            super(context, loader, nativeAd);
            this.context = context;
            mNativeAd = nativeAd;
            // One MpPost per ad; it is cleared after a click and when the ad is destroyed.
            mMpPost = new MpPost();
        }

        private void wrapNativeAd(BaseNativeAd baseNativeAd, StaticNativeAd staticNativeAd) {
            // Replaces any earlier event listener on the NativeAd, so MoPub's own impression and
            // click tracking drive the framework notifications.
            mNativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {

                @Override
                public void onImpression(View view) {
                    notifyAdImpressed();
                }

                @Override
                public void onClick(View view) {
                    notifyAdClicked();
                    // Cleared after the click has been reported, so the click notification does
                    // not depend on MpPost.
                    mMpPost.clearIfNeed();
                }
            });

            // The real placement is the loader's own placement, and the ad is tagged "mpn" with
            // the native flag off and the banner flag on.
            String realPlacementId = getPlacementId();
            String realClassName = "mpn";
            setRealPlacementId(realPlacementId);
            correctData(realClassName, false, true);
        }

        private void correctData(String realClassName, boolean isN2A, boolean isBanner) {
            // Writes the class tag into the loader's load base as well, so the loader and the ad
            // report the same class name.
            AbstractNativeAdLoader abstractNativeAdLoader = getAbstractNativeAdLoader();
            abstractNativeAdLoader.getMLoadAdBase().realClassName = realClassName;
            setRealNativeType(realClassName);
            setNative(isN2A);
            setBanner(isBanner);
        }

        @Override
        public void setContentNative(NativeAd contentNativeAd) {
            mNativeAd = contentNativeAd;
            BaseNativeAd baseNativeAd = contentNativeAd.getBaseNativeAd();
            StaticNativeAd staticNativeAd = (StaticNativeAd) baseNativeAd;

            String callToActionText = staticNativeAd.getCallToAction();
            String text = staticNativeAd.getText();
            String title = staticNativeAd.getTitle();
            String iconImageUrl = staticNativeAd.getIconImageUrl();
            String mainImageUrl = staticNativeAd.getMainImageUrl();
            Double starRating = staticNativeAd.getStarRating();

            // Copies the six requested assets into the framework's common fields. A field MoPub
            // left out is passed on as null.
            NativeContentBuilder.Companion.Builder(this)
                    .setText(text)
                    .setCallToAction(callToActionText)
                    .setTitle(title)
                    .setIconImageUrl(iconImageUrl)
                    .setMainImageUrl(mainImageUrl)
                    .setStarRating(starRating)
                    .setDelay()
                    .build();

            // The content is filled first, then the event listener and the real class data are
            // attached.
            wrapNativeAd(baseNativeAd, staticNativeAd);

        }

        @Override
        protected void onDestroy() {
            mMpPost.clearIfNeed();
        }

        @Override
        protected void onPrepare(@NonNull NativeStaticViewHolder nativeStaticViewHolder, @NonNull List<? extends
                View> clickViews) {
            // Binding needs both a MoPub ad and a main view; when either is missing, nothing is
            // prepared and MoPub cannot track that view.
            if (mNativeAd != null && nativeStaticViewHolder.getMainView() != null) {
                AdChoicesBinder adChoicesBinder = new AdChoicesBinder(getContext(), nativeStaticViewHolder,
                        mNativeAd);
                // Both binder steps use the image URLs already stored by setContentNative. The
                // NativeAd is then prepared on the main view, so MoPub tracks impressions and
                // clicks on it.
                adChoicesBinder.mopubNativePrepare(getMainImageUrl(), getIconImageUrl());
                adChoicesBinder.nativeAdPrepare(getMainImageUrl(), getIconImageUrl());
                mNativeAd.prepare(nativeStaticViewHolder.getMainView());
            }
        }

        @Override
        public void onSupplementImpressionTracker(NativeStaticViewHolder nativeStaticViewHolder, List<? extends
                View> clickViews) {
            super.onSupplementImpressionTracker(nativeStaticViewHolder, clickViews);
            View view = nativeStaticViewHolder.getMainView();
            if (view == null) {
                return;
            }
        }

        /**
         * Matches the clicked view against the list by view id, skipping ViewGroup entries, so
         * only leaf views can match. For example, a clicked button with id 7 matches a TextView in
         * the list with id 7.
         */
        private boolean isResponseClick(View v, List<View> clickList) {
            if (v != null) {
                for (View clickView : clickList) {
                    if (clickView instanceof ViewGroup) {
                        continue;
                    }
                    if (v.getId() == clickView.getId()) {
                        if (!isValidClick) {
                            isValidClick = true;
                        }
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Same id match as isResponseClick but without skipping ViewGroup entries, so a container
         * in the list can match as well.
         */
        private boolean isResponseMediaViewClick(View v, List<View> clickList) {
            if (v != null) {
                for (View clickView : clickList) {
                    if (v.getId() == clickView.getId()) {
                        if (!isValidClick) {
                            isValidClick = true;
                        }
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean isViewListEmpty(List<View> viewList) {
            // Returns true when the list is non-null and holds at least one view, and false for
            // null or empty lists.
            return viewList != null && viewList.size() > 0;
        }

        @Override
        public void recordImpression(View mainView) {
            // Reports the impression straight to the framework without checking the zero
            // thresholds declared above.
            notifyAdImpressed();
        }

        @Override
        public void clear(View view) {
            // Only clears the tracker if one was assigned; nothing in this class assigns it.
            super.clear(view);
            if (mImpressionTracker != null) {
                mImpressionTracker.clear();
            }
        }
    }

}
