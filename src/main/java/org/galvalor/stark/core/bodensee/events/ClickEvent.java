/*
 * Builds and sends the ad-click analytics event. A caller creates a ClickEvent, fills its
 * parameter bundle from either an ad parameter object or a native ad, and can add style and offer
 * fields through the chained setters before calling the inherited report. On report, prepare
 * passes the event name and bundle to AnalyzeUtils.processEvent, send logs the event and flushes
 * it at once, and afterReport removes the cached ad stored under the event name. Both fill methods
 * first write the click time into the shared parameter object and only then read the click take
 * time.
 */
package org.galvalor.stark.core.bodensee.events;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.bodensee.AnalyzeUtils;
import org.galvalor.stark.core.bodensee.NativeAdCache2;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.openapi.StarkSDK;

/**
 * 广告点击打点
 */
public class ClickEvent extends EventLog {

    /**
     * With no name, EventLog(int) sets the event name to an empty string; the event id is the same
     * as in the named constructor.
     */
    public ClickEvent() {
        super(67245685);
    }

    public ClickEvent(String eventName) {
        super(eventName, 67245685);
    }

    /**
     * A null adParameter leaves the bundle untouched and still returns this, so chaining goes on.
     * Otherwise mAdClickedTime is stamped first, and only afterwards is getAdClickedTakeTime read
     * for take_l.
     */
    public ClickEvent fillFromParameter(BaseAdParameter adParameter, String resultInfo) {
        if (adParameter != null) {
            adParameter.mAdClickedTime = SystemClock.elapsedRealtime();
            String sessionID = adParameter.mSessionId;
            String unitID = adParameter.getPlacementId();
            long costTime = adParameter.mTimeout;
            String transactionID = adParameter.sourceTag;
            long takeTime = adParameter.getAdClickedTakeTime();
            String echelonLevel = String.valueOf(adParameter.echelonLevel);
            long indexInEchelon = adParameter.indexInEchelon;
            String bucket_id_s = adParameter.mBucketId;

            // The bucket key is written only for a non-empty bucket id, so an empty id leaves
            // bucket_id_s out of the event entirely.
            if (!TextUtils.isEmpty(bucket_id_s)) {
                params.putString("bucket_id_s", bucket_id_s);
            }
            params.putString("priority_s", echelonLevel);
            params.putLong("weight_l", indexInEchelon);
            params.putString("session_id_s", sessionID);
            params.putString("placement_id_s", unitID);
            params.putString("source_id_s", transactionID);
            // The request count is fixed at 1 here, while the close, fill, impression and reward
            // events copy mRequestCount.
            params.putInt("source_request_num_l", 1);
            params.putLong("source_timeout_l", costTime);

            // The caller's resultInfo is stored as the ad id, and only when it is non-empty.
            if (!TextUtils.isEmpty(resultInfo)) {
                params.putString("ad_id_s", resultInfo);
            }
            params.putLong("take_l", takeTime);
        }

        return this;
    }

    /**
     * Every field except the placement, real placement, class name, source tag and ad id is read
     * from the ad's own mBaseAdParameter, which also receives the click timestamp.
     */
    public ClickEvent fillFromAd(BaseStaticNativeAd baseStaticNativeAd) {
        if (baseStaticNativeAd != null) {
            baseStaticNativeAd.mBaseAdParameter.mAdClickedTime = SystemClock.elapsedRealtime();
            String sessionID = baseStaticNativeAd.mBaseAdParameter.mSessionId;
            String adPositionId = baseStaticNativeAd.mBaseAdParameter.mAdPositionId;
            String unitID = baseStaticNativeAd.getPlacementId();
            long costTime = baseStaticNativeAd.mBaseAdParameter.mTimeout;
            String mediationAdId = baseStaticNativeAd.getRealPlacementId();
            String transactionID = baseStaticNativeAd.sourceTag;
            String adaptedClassName = baseStaticNativeAd.getRealClassName();
            long takeTime = baseStaticNativeAd.mBaseAdParameter.getAdClickedTakeTime();
            String echelonLevel = String.valueOf(baseStaticNativeAd.mBaseAdParameter.echelonLevel);
            long indexInEchelon = baseStaticNativeAd.mBaseAdParameter.indexInEchelon;
            params.putString("adpos_id_s", adPositionId);
            params.putString("priority_s", echelonLevel);
            params.putLong("weight_l", indexInEchelon);
            String bucket_id_s = baseStaticNativeAd.mBaseAdParameter.mBucketId;
            if (!TextUtils.isEmpty(bucket_id_s)) {
                params.putString("bucket_id_s", bucket_id_s);
            }
            params.putString("session_id_s", sessionID);
            // A non-empty real placement id becomes placement_id_s and the ad's own placement id
            // moves to mediation_id_s. For example, real "X" and placement "Y" give
            // placement_id_s=X and mediation_id_s=Y. An empty real id gives placement_id_s=Y and
            // no mediation key.
            if (!TextUtils.isEmpty(mediationAdId)) {
                params.putString("placement_id_s", mediationAdId);
                params.putString("mediation_id_s", unitID);
            } else {
                params.putString("placement_id_s", unitID);
            }
            // The source id prefers the real class name and falls back to the ad's sourceTag. If
            // both are empty, source_id_s is left out.
            if (!TextUtils.isEmpty(adaptedClassName)) {
                params.putString("source_id_s", adaptedClassName);
            } else if (!TextUtils.isEmpty(transactionID)) {
                params.putString("source_id_s", transactionID);
            }

            params.putInt("source_request_num_l", 1);
            params.putLong("source_timeout_l", costTime);
            if (!TextUtils.isEmpty(baseStaticNativeAd.mAdId)) {
                params.putString("ad_id_s", baseStaticNativeAd.mAdId);
            }
            params.putLong("take_l", takeTime);
            params.putLong("stark_version_l", StarkSDK.getSdkVersionCode());
        }

        return this;
    }

    /**
     * The style is the adType's mId written as a string.
     */
    public ClickEvent setStyle(StarkAdType adType) {
        params.putString("style_s", String.valueOf(adType.mId));
        return this;
    }

    @Override
    protected void prepare() {
        // The click event passes 25 to processEvent, the fill event passes 5, and the others pass
        // 15.
        AnalyzeUtils.processEvent(eventName, params, 25);
    }

    /**
     * Banners are skipped, and an empty offer resource id adds nothing. The method returns this in
     * every case.
     */
    public ClickEvent setOffer(BaseStaticNativeAd baseStaticNativeAd) {
        if (baseStaticNativeAd != null && !baseStaticNativeAd.isBanner()) {
            String offerResourceId = baseStaticNativeAd.getOfferResourceId();
            if (!TextUtils.isEmpty(offerResourceId)) {
                params.putString("offer_resource_id_s", offerResourceId);
            }
        }

        return this;
    }

    @Override
    protected void afterReport() {
        // This runs only after send, so the cached entry keyed by the event name is removed once
        // the event has been handed to the reporter.
        NativeAdCache2.removeAd(eventName);
    }

    @Override
    protected void send(Context context) {
        // This overrides the base send so the click is flushed immediately rather than only
        // logged.
        StarkEventsReporter.logEventThenFlush(context, eventId, params);
    }
}
