/*
 * Wraps Facebook Audience Network native ads for the Stark native ad pipeline. loadAd creates a
 * FaceBookNativeLoader and starts it. The loader's onStarkAdReady builds the NativeAd, and
 * onStarkAdLoad must run after it, because it uses that object: it checks the FbSourceHelper
 * limits, attaches a listener and sends the request. A successful load goes through succeed to
 * onStarkAdSucceed, which wraps the ad in an FbStaticNativeAd. The loader then forwards SDK clicks
 * and impressions to that wrapper. When the wrapper's views are prepared, it registers them with
 * the SDK and lays a click-absorbing view over the main view for a configurable delay.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.bodensee.BaseAnalyze;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.facebook.analyze.FacebookAnalyzeImpl;
import org.galvalor.stark.facebook.opt.FCROptConfig;
import org.galvalor.stark.facebook.opt.FbSourceHelper;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * FacebookNative is the custom network which wraps the
 * Facebook Audience Network native ad.
 */
public class FacebookNative extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {

    private static final String TAG = "Stark.FacebookNative";
    private static final boolean DEBUG = false;

    /**
     * Replaced on every loadAd call, so destroy only reaches the loader from the most recent load.
     */
    private FaceBookNativeLoader mFaceBookNativeLoader;

    @Override
    public void init(Context context) {
        super.init(context);
        // Registers FacebookAnalyzeImpl in BaseAnalyze's shared cache under the key
        // "FacebookNative".
        BaseAnalyze.canAnalyzeCache.put("FacebookNative", FacebookAnalyzeImpl.class);

    }

    @Override
    public String getSourceTag() {
        // The native adapter returns "an" here and from getSourceParseTag, while the reward
        // adapter uses "anr" for the parse tag.
        return "an";
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter requestParameter, CustomEventNativeListener customEventNativeListener) throws JSONException {
        mFaceBookNativeLoader = new FaceBookNativeLoader(context, requestParameter, customEventNativeListener);
        mFaceBookNativeLoader.load();

    }

    @Override
    public boolean isSupport() {
        // Probes for the SDK class by reflection; any Throwable, such as ClassNotFoundException or
        // NoClassDefFoundError, yields false instead of crashing when the SDK is absent.
        boolean support = true;
        try {
            Class clazz = Class.forName("com.facebook.ads.NativeAd");
            if (clazz == null) {
                support = false;
            }
        } catch (Throwable t) {
            support = false;
        }
        return support;
    }

    @Override
    public String getSourceParseTag() {
        return "an";
    }

    @Override
    public void destroy() {
        if (mFaceBookNativeLoader != null) {
            mFaceBookNativeLoader.destroy();
        }
    }

    /**
     * Wraps one loaded NativeAd and binds it to the host's views from a NativeStaticViewHolder.
     */
    static class FbStaticNativeAd extends BaseStaticNativeAd<NativeAd> {

        private static final String TAG = "Stark.FbStaticNativeAd";

        private Context mContext;
        private NativeAd mNativeAd;

        private MediaView mediaView;
        private AdIconView adIconView;

        /**
         * Milliseconds during which the cover view swallows taps. The constructor overwrites it
         * with the FCROptConfig value for this unit, and any value of zero or less disables the
         * cover.
         */
        private long mClickDelayTime = 1000; // 默认1s不可点击
        /**
         * Transparent clickable view laid over the main view; barrierTime holds the moment it was
         * armed, and mCoverRunnable is the pending task that attaches it.
         */
        private View barrierView = null;
        private long barrierTime = 0;
        private Runnable mCoverRunnable = null;
        /**
         * Main-looper handler for the delayed removal of the cover; onDestroy drops every message
         * on it.
         */
        private Handler mMainHandler = new Handler(Looper.getMainLooper());

        public FbStaticNativeAd(Context context, AbstractNativeAdLoader<NativeAd> nativeAdLoader, NativeAd nativeAd) {
            super(context, nativeAdLoader, nativeAd);
            mNativeAd = nativeAd;
            mContext = context;
            mClickDelayTime = FCROptConfig.getInstance(mContext).getFCDMS(getUnitId());
        }

        @Override
        public boolean isExpired() {
            // While a NativeAd is held, expiry follows the SDK's invalidation flag; otherwise the
            // base class decides.
            return mNativeAd != null ? mNativeAd.isAdInvalidated() : super.isExpired();
        }

        @Override
        protected void onDestroy() {
            if (mNativeAd != null) {
                // The listener is cleared before destroy so that no click or impression callback
                // reaches this wrapper afterwards.
                mNativeAd.setAdListener(null);
                mNativeAd.destroy();
            }
            mMainHandler.removeCallbacksAndMessages(null);
            if (barrierView != null) {
                barrierView = null;
            }
        }

        @Override
        protected void onPrepare(NativeStaticViewHolder nativeStaticViewHolder, List<? extends View> creativeViewList) {
            try {
                // SDK media and icon views are created only when the holder supplies a slot;
                // otherwise null is passed to registerViewForInteraction.
                if (nativeStaticViewHolder.getMediaView() != null) {
                    mediaView = new MediaView(mContext);
                    nativeStaticViewHolder.getMediaView().addMediaView(mediaView, nativeStaticViewHolder, null);
                }

                if (nativeStaticViewHolder.getAdChoiceViewGroup() != null && nativeStaticViewHolder.getAdChoiceViewGroup() instanceof ViewGroup) {

                    nativeStaticViewHolder.getAdChoiceViewGroup().removeAllViews();
                    addAdChoiceView(nativeStaticViewHolder, new AdChoicesView(mContext, mNativeAd, true));

                }

                if (nativeStaticViewHolder.getAdIconView() != null) {
                    adIconView = new AdIconView(mContext);
                    nativeStaticViewHolder.getAdIconView().addAIconView(adIconView, nativeStaticViewHolder, null);
                }

                // Picks the registration overload. A null list uses the holder's own views as the
                // clickable set, an empty list uses the overload without a click list, and any
                // other list is registered as given.
                View mainView = nativeStaticViewHolder.getMainView();
                if (creativeViewList == null) {
                    List<View> clickList = nativeStaticViewHolder.getViews();
                    mNativeAd.registerViewForInteraction(mainView, mediaView, adIconView, clickList);
                } else if (creativeViewList.isEmpty()) {
                    mNativeAd.registerViewForInteraction(mainView, mediaView, adIconView);
                } else {
                    mNativeAd.registerViewForInteraction(mainView, mediaView, adIconView, (List) creativeViewList);
                }

                // Block clicks on the ad for a short time after it is shown
                addCoverViewIfNeed(mainView);

            } catch (Exception e) {
            }
        }

        /**
         * The cast to ViewGroup happens before the inner try, so a main view that is not a
         * ViewGroup throws out to onPrepare's catch, and no cover is added.
         */
        private void addCoverViewIfNeed(View mainView) {
            if (mainView != null && mClickDelayTime > 0) {
                // The add-runnable compares against this time and attaches the cover only if it
                // runs within mClickDelayTime of now.
                barrierTime = System.currentTimeMillis();
                final ViewGroup finalRootView = (ViewGroup) mainView;

                try {
                    // A cover from an earlier prepare is detached from the root and from any other
                    // parent before a new one is made.
                    if (barrierView != null) {
                        barrierView.setClickable(false);
                        finalRootView.removeView(barrierView);
                        if (barrierView.getParent() != null) {
                            ((ViewGroup) barrierView.getParent()).removeView(barrierView);
                        }
                    }

                    // Reuses the old cover's elevation when there was one; otherwise the highest
                    // child elevation is used. For example, children at 0, 2 and 4 give the cover
                    // 4, so no elevated child is drawn above it.
                    float elevation = 0;
                    if (barrierView != null) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            elevation = barrierView.getElevation();
                        }
                    }

                    barrierView = new View(mContext);
                    if (elevation == 0) {
                        elevation = getMaxElevation(finalRootView);
                    }

                    if (Build.VERSION.SDK_INT >= 21) {
                        barrierView.setElevation(elevation);
                    }
                    // Setting a click listener, even an empty one, makes the view clickable, so it
                    // consumes taps rather than letting them reach the ad views beneath it.
                    barrierView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

                    if (barrierView != null) {
                        // Cancels a cover task still pending from a previous call so that only the
                        // latest one can attach.
                        if (mCoverRunnable != null) {
                            finalRootView.removeCallbacks(mCoverRunnable);
                        }
                        mCoverRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Attaches the cover only if it is still inside the delay window
                                // and has no parent. It is sized to the root's current width and
                                // height; if the root has not been laid out yet (width or height
                                // 0), the main view's own layout params are used instead.
                                if (barrierView != null && System.currentTimeMillis() - barrierTime < mClickDelayTime) {
                                    finalRootView.removeView(barrierView);
                                    if (barrierView.getParent() == null) {
                                        try {
                                            if (finalRootView.getWidth() == 0 || finalRootView.getHeight() == 0) {
                                                finalRootView.addView(barrierView, mainView.getLayoutParams());
                                            } else {
                                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(finalRootView.getWidth(), finalRootView.getHeight());
                                                finalRootView.addView(barrierView, params);
                                            }

                                        } catch (Throwable t) {
                                        }
                                    }
                                }
                            }
                        };
                        // Posted to the root view, so the cover is added on the UI thread after
                        // pending layout work.
                        finalRootView.post(mCoverRunnable);
                    }


                    // Clears any earlier removal task, then detaches the cover after
                    // mClickDelayTime. With the default 1000 ms, taps are absorbed for about one
                    // second after prepare.
                    mMainHandler.removeCallbacksAndMessages(null);
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (finalRootView != null && barrierView != null) {
                                finalRootView.removeView(barrierView);
                            }
                        }
                    }, mClickDelayTime);

                } catch (Exception e) {
                    // On any failure, both pending tasks are cancelled and the cover is removed,
                    // so the ad is never left blocked.
                    if (mMainHandler != null) {
                        mMainHandler.removeCallbacksAndMessages(null);
                    }
                    if (finalRootView != null) {
                        if (barrierView != null) {
                            finalRootView.removeView(barrierView);
                        }
                        if (mCoverRunnable != null) {
                            finalRootView.removeCallbacks(mCoverRunnable);
                        }
                    }
                }
            }
        }

        /**
         * Returns 0 below API 21 or for a group with no children; if reading a child fails, the
         * maximum found up to that point is returned.
         */
        private float getMaxElevation(ViewGroup rootView) {
            float maxElevation = 0;
            try {
                if (Build.VERSION.SDK_INT >= 21) {
                    if (rootView != null && rootView.getChildCount() > 0) {
                        int childCount = rootView.getChildCount();
                        for (int i=0;i<childCount;i++) {
                            final View view = rootView.getChildAt(i);
                            float elevation = view.getElevation();
                            maxElevation = elevation > maxElevation ? elevation : maxElevation;
                        }
                    }
                }
            } catch (Exception e) {

            }
            return maxElevation;
        }

        private void addAdChoiceView(NativeStaticViewHolder nativeStaticViewHolder, View adChoices) {
            if (adChoices != null && nativeStaticViewHolder.getAdChoiceViewGroup() != null) {
                ViewGroup privacyInfoViewGroup = nativeStaticViewHolder.getAdChoiceViewGroup();
                // Clears the slot before adding, so repeated prepares leave a single AdChoices
                // view. In a FrameLayout, addView gives the child FrameLayout.LayoutParams, which
                // makes the cast safe, and its gravity pins it to the end edge.
                privacyInfoViewGroup.removeAllViews();
                privacyInfoViewGroup.addView(adChoices);
                if (privacyInfoViewGroup instanceof FrameLayout) {
                    FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) adChoices.getLayoutParams();
                    adParams.gravity = Gravity.END;
                    nativeStaticViewHolder.getAdChoiceViewGroup().requestLayout();
                }
            }
        }


        @Override
        public void setContentNative(NativeAd nativeAd) {
            // Copies the call-to-action, body text and headline into the shared content builder,
            // marking the content as native rather than banner.
            NativeContentBuilder builder = NativeContentBuilder.Companion.Builder(this);
            builder.setCallToAction(nativeAd.getAdCallToAction())
                    .setText(nativeAd.getAdBodyText())
                    .setTitle(nativeAd.getAdHeadline())
                    .setBanner(false)
                    .setNative(true).build();
        }
    }

    /**
     * Drives a single native request and produces the FbStaticNativeAd on success.
     */
    static class FaceBookNativeLoader extends AbstractNativeAdLoader<NativeAd> {

        private static final String TAG = "Stark.FaceBookNativeLoader";

        private NativeRequestParameter mLoadAdBase;
        private FbStaticNativeAd mFbStaticNativeAd;
        private NativeAd mFbNativeAd;
        private Context mContext;

        public FaceBookNativeLoader(Context context, NativeRequestParameter loadAdBase, CustomEventNativeListener customEventNativeListener) {
            super(context, loadAdBase, customEventNativeListener);
            mLoadAdBase = loadAdBase;
            mContext = context;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public void onStarkAdLoad() {
            // Both FbSourceHelper gates fail the request early with a specific code, before any
            // network call is made.
            if (!FbSourceHelper.isOverTooFrequentProtection()) {
                fail(AdErrorCode.SOURCE_IN_TOO_FREQUENT_PROTECTION);
                return;
            }

            if (!FbSourceHelper.isOverLoadIntervalLimit()) {
                fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                return;
            }

            mFbNativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    final AdErrorCode resultCode;
                    // Maps SDK error codes to Stark codes. A too-frequent error is also recorded
                    // through FbSourceHelper.setLoadedTooFrequently, and any unlisted code becomes
                    // UNSPECIFIED.
                    switch (adError.getErrorCode()) {
                        case AdError.SERVER_ERROR_CODE:
                            resultCode = AdErrorCode.SERVER_ERROR;
                            break;
                        case AdError.INTERNAL_ERROR_CODE:
                            resultCode = AdErrorCode.INTERNAL_ERROR;
                            break;
                        case AdError.NETWORK_ERROR_CODE:
                            resultCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case AdError.NO_FILL_ERROR_CODE:
                            resultCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                            resultCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            FbSourceHelper.setLoadedTooFrequently();
                            break;
                        default:
                            resultCode = AdErrorCode.UNSPECIFIED;
                    }
                    fail(resultCode);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Any non-null ad counts as success; the loader then hands its own mFbNativeAd
                    // field to succeed rather than the callback argument.
                    if (ad == null) {
                        fail(AdErrorCode.UNSPECIFIED);
                        return;
                    }
                    succeed(mFbNativeAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Clicks and impressions are forwarded only after onStarkAdSucceed has created
                    // the wrapper.
                    if (mFbStaticNativeAd != null) {
                        mFbStaticNativeAd.notifyAdClicked();
                    }
                }

                @Override
                public void onLoggingImpression(final Ad ad) {
                    if (mFbStaticNativeAd != null) {
                        mFbStaticNativeAd.notifyAdImpressed();
                    }
                }
            });
            mFbNativeAd.loadAd();
            // The load time is stamped right after the request is sent, whatever its outcome.
            FbSourceHelper.setSourceLoadTime();
        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public void onStarkAdReady() {
            super.onStarkAdReady();
            // Builds the NativeAd for the request's placement id; onStarkAdLoad depends on this
            // field being set first.
            mFbNativeAd = new NativeAd(mContext , mLoadAdBase.getPlacementId());
        }

        @Override
        public BaseStaticNativeAd<NativeAd> onStarkAdSucceed(NativeAd nativeAd) {
            mFbStaticNativeAd = new FbStaticNativeAd(mContext, this, nativeAd);
            return mFbStaticNativeAd;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_NATIVE;
        }
    }
}
