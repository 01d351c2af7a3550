/*
 * Plugs an offer-based native ad source into the ad framework. loadAd starts a loader that fetches
 * offers on a background thread and then, on the UI thread, passes the first unexpired offer to
 * succeed or reports an error code through fail. The offer given to onStarkAdSucceed becomes an
 * AthenaStaticNativeAd. That ad binds a random creative and the offer's tracker lists into the
 * shared request parameter, wires click listeners and images onto the supplied view holder, and
 * reports impressions in the background. A click builds an AdReport through ReportBuilder and then
 * rewrites the click trackers with a deep-link flag.
 */
package org.galvalor.stark.athena.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.tools.athene.AdReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.galvalor.stark.athena.AthenaAnalyze;
import org.galvalor.stark.athena.report.ReportBuilder;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.offer.OfferManager;
import org.galvalor.stark.core.offer.model.AdInfo;
import org.galvalor.stark.core.offer.model.Creative;
import org.galvalor.stark.core.offer.model.StrategyResponse;
import org.galvalor.stark.core.bodensee.BaseAnalyze;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.natives.impression.ImpressionInterface;
import org.galvalor.stark.core.natives.impression.ImpressionTracker;
import org.galvalor.stark.openapi.NativeImageHelper;
import org.galvalor.stark.openapi.StarkAdType;

public class AthenaNative extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {

    private static final String TAG = "";
    private static final boolean DEBUG = false;

    /**
     * Each call builds a fresh loader, so no loader state carries over from one request to the
     * next.
     */
    @Override
    public void loadAd(Context context, NativeRequestParameter requestParameter, CustomEventNativeListener nativeListener) throws JSONException {
        new AthenaNativeAdLoader(context, requestParameter, nativeListener).load();
    }

    @Override
    public boolean isSupport() {
        return true;
    }

    @Override
    public String getSourceTag() {
        return "ath";
    }

    @Override
    public void destroy() {

    }

    /**
     * Runs the base initialisation first, then registers AthenaAnalyze in the shared
     * canAnalyzeCache map under the key "AthenaNative".
     */
    @Override
    public void init(Context context) {
        super.init(context);
        BaseAnalyze.canAnalyzeCache.put("AthenaNative",AthenaAnalyze.class);
    }

    @Override
    public String getSourceParseTag() {
        return "ath";
    }

    /**
     * Keeps its own references to the context and request parameter because the background offer
     * request and each created ad read them after construction.
     */
    static class AthenaNativeAdLoader extends AbstractNativeAdLoader {

        private Context context;
        private NativeRequestParameter requestParameter2;

        AthenaNativeAdLoader(Context context, NativeRequestParameter requestParameter, CustomEventNativeListener listener) {
            super(context, requestParameter, listener);
            requestParameter2 = requestParameter;
            this.context=context;
        }

        @Override
        public void onStarkAdLoad() {
            // Two-step chain: the offer request blocks on Task.BACKGROUND_EXECUTOR, and its result
            // is examined on Task.UI_THREAD_EXECUTOR, so succeed and fail are called on the UI
            // thread.
            Task.call(new Callable<StrategyResponse>() {
                @Override
                public StrategyResponse call() {
                    return OfferManager.getInstance().requestOffers(context, requestParameter2.mAdPositionId, requestParameter2.mSessionId, !requestParameter2.isOfferObj);
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<StrategyResponse, Object>() {
                @Override
                public Object then(Task<StrategyResponse> task) {
                    StrategyResponse strategyResponse = task.getResult();
                    if (strategyResponse == null) {
                        /*空响应*/
                        fail(AdErrorCode.UPDATE_OFFER_FAIL);
                        return null;
                    } else if (!strategyResponse.isValid(true)) {
                        // Reached when isValid(true) rejects the response; an error code carried
                        // by the response is preferred over the generic invalid code.
                        if (strategyResponse.error != null) {
                            fail(strategyResponse.error.getErrorCode());
                        } else {
                            fail(AdErrorCode.UPDATE_OFFER_FAIL_INVALID);
                        }
                        return null;
                    }
                    List<List<AdInfo>> allResults = strategyResponse.getOfferGroups();
                    boolean needSucceed = false;
                    // Scans the groups in order, and the offers inside each group in order,
                    // skipping null or empty groups and null offers. The first unexpired offer
                    // wins and the method returns at once. For example, groups [[expired A],
                    // [null, B]] end in succeed(B).
                    for (List<AdInfo> domResult : allResults) {
                        if (domResult != null && domResult.size() != 0) {
                            for (AdInfo ad : domResult) {
                                if (ad == null) {
                                    continue;
                                }
                                if (!ad.isExpired()) {
                                    needSucceed = true;
                                    succeed(ad);
                                    return null;
                                }
                            }
                        }
                    }
                    // Reached only when every offer was missing or expired; the response's own
                    // error code again takes precedence, here over UPDATE_OFFER_FAIL_EXPIRED.
                    if (!needSucceed) {
                        if (strategyResponse.error != null) {
                            fail(strategyResponse.error.getErrorCode());
                        } else {
                            fail(AdErrorCode.UPDATE_OFFER_FAIL_EXPIRED);
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

        public BaseStaticNativeAd<AdInfo> createNativeAd(AdInfo nativeAd) {
            return new AthenaStaticNativeAd(context, this, nativeAd);
        }


        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_NATIVE;
        }


        /**
         * Expects the AdInfo that onStarkAdLoad handed to succeed.
         */
        @Override
        public BaseStaticNativeAd onStarkAdSucceed(Object o) {
            return createNativeAd((AdInfo) o);
        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }
    }

    /**
     * Holds the offer it was built from, plus the position id and offer id captured at
     * construction, which recordImpression later sends.
     */
    public static class AthenaStaticNativeAd extends BaseStaticNativeAd implements ImpressionInterface {

        private AdInfo offer;
        private ImpressionTracker impressionTracker;
        private String adPositionId;
        private String adId;//广告加载id

        public AdInfo getOffer() {
            return offer;
        }

        AthenaStaticNativeAd(Context context, AbstractNativeAdLoader<AdInfo> abstractNativeAdLoader, AdInfo nativeAd) {
            super(context, abstractNativeAdLoader, nativeAd);
            offer = nativeAd;
            adPositionId = abstractNativeAdLoader.getMLoadAdBase().mAdPositionId;
            adId = nativeAd.getId();
        }

        @Override
        public void setContentNative(Object nativeObject) {
            bindOffer((AdInfo) nativeObject);
        }

        /**
         * Acts only for a report whose type is 4. It rewrites every click tracker in the request
         * parameter so the tracker ends with exactly one deep-link flag: 1 when ClickHelper
         * detects a deep link, 0 otherwise. A null report or any other type leaves the trackers
         * untouched.
         */
        private void appendDeeplink(Context context, AdReport report) {
            boolean isAppAd = false;
            if (report != null) {
                isAppAd = report.getType() == 4;
            }
            if (isAppAd) {
                String paySuffix = null;
                if (com.tools.athene.ClickHelper.isDeepLink(context, report)) {
                    paySuffix = "&isdeeplink=1";
                } else {
                    paySuffix = "&isdeeplink=0";
                }
                List<String> clickTrackers = ((NativeRequestParameter) this.mBaseAdParameter).clickTracking;
                if (clickTrackers != null && clickTrackers.size() != 0) {
                    List<String> deviceEnableClickTrackers = new ArrayList<>();
                    for (String tracker : ((NativeRequestParameter) this.mBaseAdParameter).clickTracking) {
                        // Both flags are 13 characters long, so cutting paySuffix's length removes
                        // whichever flag is present. For example, with a deep link a tracker
                        // ending "a=1&isdeeplink=0" becomes "a=1&isdeeplink=1", while a tracker
                        // with no flag just gets the suffix appended.
                        String base = tracker.endsWith("&isdeeplink=1") || tracker.endsWith("&isdeeplink=0") ? tracker.substring(0, tracker.length() - paySuffix.length()) : tracker;
                        String temp = base + paySuffix;
                        deviceEnableClickTrackers.add(temp);
                    }
                    if (deviceEnableClickTrackers.size() == ((NativeRequestParameter) this.mBaseAdParameter).clickTracking.size()) {
                        ((NativeRequestParameter) this.mBaseAdParameter).clickTracking = deviceEnableClickTrackers;
                    }
                }
            }
        }


        /**
         * A null offer, an empty creative list or a null chosen creative leaves the ad unbound.
         * Otherwise the chosen creative's text, title, call to action and image URLs are built
         * into the content. Each non-empty tracker list of the offer then replaces the matching
         * list in the shared request parameter, while null or empty lists keep the previous ones.
         */
        public void bindOffer(AdInfo s) {
            if (s == null) {
                return;
            }
            List<Creative> creatives = s.getCreatives();
            if (creatives != null && creatives.size() != 0) {
                // Uniform random pick: with three creatives, nextInt(3) yields 0, 1 or 2, so
                // repeated binds of one offer can show different creatives.
                int index = new Random().nextInt(creatives.size());
                Creative creative = creatives.get(index);
                if (creative == null) {
                    return;
                }
                BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(this).setText(creative.getText()).setCallToAction(creative.getCallToAction()).setTitle(creative.getTitle()).setIconImageUrl(creative.getIconUrl()).setMainImageUrl(creative.getMainImageUrl()).setBanner(false).setNative(true).build();
                mAdId = s.getId();
                List<String> impressionTracking = s.getImpressionTracking();
                if (impressionTracking != null && !impressionTracking.isEmpty()) {
                    ((NativeRequestParameter) mBaseAdParameter).impressionTacking = impressionTracking;
                }
                List<String> clickTrackers = s.getClickTracking();
                if (clickTrackers != null && !clickTrackers.isEmpty()) {
                    ((NativeRequestParameter) mBaseAdParameter).clickTracking = clickTrackers;
                }
                List<String> noFilledTracking = s.getNoFillTracking();
                if (noFilledTracking != null && !noFilledTracking.isEmpty()) {
                    ((NativeRequestParameter) mBaseAdParameter).noFillingTacking = noFilledTracking;
                }
            }
        }

        public String getOfferId() {
            return adId;
        }

        public String getDeepLinkUrl() {
            // The store page of the offered app; empty for an offer without a package.
            return offer == null || TextUtils.isEmpty(offer.getPackageName()) ? "" : "market://details?id=" + offer.getPackageName();
        }

        public String getCoverUrl() {
            return offer == null ? "" : offer.getCoverUrl();
        }

        @Override
        protected void onDestroy() {
            // The tracker exists only once onSupplementImpressionTracker has seen a main view,
            // hence the null check.
            if (impressionTracker != null) {
                impressionTracker.clear();
            }

        }

        @Override
        public int getImpressionMinPercentageViewed() {
            return 0;
        }

        /**
         * Validity follows the offer's own expiry.
         */
        @Override
        public boolean isExpired() {
            return offer.isExpired();
        }

        @Override
        protected void onPrepare(NativeStaticViewHolder nativeStaticViewHolder, List views) {
            List<View> clickableViews = null;
            // The main view is appended to the very list returned by getViews, not to a copy, and
            // every view in it shares one click listener.
            clickableViews = nativeStaticViewHolder.getViews();
            if (nativeStaticViewHolder.getMainView() != null) {
                clickableViews.add(nativeStaticViewHolder.getMainView());
            }

            if (clickableViews.size() != 0) {
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order matters. ReportBuilder runs click handling on the report it
                        // builds, appendDeeplink then uses that report to choose the deep-link
                        // flag, and the trackers are rewritten before notifyAdClicked is called.
                        AdReport report = ReportBuilder.buildReport(getContext(), AthenaStaticNativeAd.this);
                        appendDeeplink(getContext(), report);
                        notifyAdClicked();
                    }
                };
                for (View clickableView : clickableViews) {
                    clickableView.setOnClickListener(clickListener);
                }
            }
            // Images load only when the holder has a main view. The cover URL goes to the media
            // view if there is one, else to the main image view, and an empty URL skips both.
            if (nativeStaticViewHolder.getMainView() != null) {
                String coverUrl = getMainImageUrl();
                if(!TextUtils.isEmpty(coverUrl)) {
                    if (nativeStaticViewHolder.getMediaView() != null) {
                        nativeStaticViewHolder.getMediaView().addMediaView(nativeStaticViewHolder, coverUrl);
                    } else {
                        if (nativeStaticViewHolder.getMainImageView() != null) {
                            NativeImageHelper.loadImage(nativeStaticViewHolder.getMainImageView(), coverUrl);
                        }
                    }
                }
                if (nativeStaticViewHolder.getAdIconView() != null) {
                    nativeStaticViewHolder.getAdIconView().addAIconView(nativeStaticViewHolder, getIconImageUrl());
                }
            }

        }

        /**
         * The tracker is created once, anchored on the main view, and watches the first view
         * present in this order: media view, main image view, title view, main view.
         */
        @Override
        public void onSupplementImpressionTracker(NativeStaticViewHolder nativeStaticViewHolder, List clickableViews) {
            super.onSupplementImpressionTracker(nativeStaticViewHolder, clickableViews);
            if (nativeStaticViewHolder.getMainView() != null) {
                if (impressionTracker == null) {
                    impressionTracker = new ImpressionTracker(nativeStaticViewHolder.getMainView());
                }
                if (nativeStaticViewHolder.getMediaView() != null) {
                    impressionTracker.addView(nativeStaticViewHolder.getMediaView(), this);
                } else if (nativeStaticViewHolder.getMainImageView() != null) {
                    impressionTracker.addView(nativeStaticViewHolder.getMainImageView(), this);
                } else if (nativeStaticViewHolder.getTitleView() != null) {
                    impressionTracker.addView(nativeStaticViewHolder.getTitleView(), this);
                } else {
                    impressionTracker.addView(nativeStaticViewHolder.getMainView(), this);
                }
            }
        }

        /**
         * Notifies listeners on the calling thread, then sends the impression report for the ids
         * captured at construction on a background thread without waiting for it.
         */
        @Override
        public void recordImpression(View v) {
            notifyAdImpressed();
            Task.call(new Callable<Void>() {
                @Override
                public Void call() {
                    OfferManager.getInstance().reportImpression(getContext(), adPositionId, adId);//曝光
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);

        }

        /**
         * Always returns false, and setImpressionRecorded stores nothing, so no
         * recorded-impression state is kept in this class.
         */
        @Override
        public boolean isImpressionRecorded() {
            return false;
        }

        /**
         * An ad is usable only while its offer is unexpired and the ad itself has not been
         * destroyed.
         */
        @Override
        public boolean isValidAd() {
            return !isExpired() && !isDestroyed();
        }

        @Override
        public void setImpressionRecorded() {

        }

        @Override
        public int getImpressionMinTimeViewed() {
            return 0;
        }
    }
}
