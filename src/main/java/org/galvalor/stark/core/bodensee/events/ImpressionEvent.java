/*
 * Builds the ad-impression analytics event and reports each impression to AdEventLogger as it is
 * filled. Both fill methods stamp the impression time on the parameter object, forward the
 * impression through reportImpressionToStrategy, and then copy identifiers, counts and the take
 * time into the bundle. setStyle adds the ad type, and the inherited report runs prepare and the
 * base send.
 */
package org.galvalor.stark.core.bodensee.events;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.bodensee.AdEventLogger;
import org.galvalor.stark.core.bodensee.AnalyzeUtils;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkSDK;

/**
 * 广告展示打点
 */
public class ImpressionEvent extends EventLog {

    public ImpressionEvent() {
        super(67246453);
    }

    public ImpressionEvent(String eventName) {
        super(eventName, 67246453);
    }

    /**
     * Passes the session, placement, source tag, position and both strategy ids to the logger's
     * impression call.
     */
    private void reportImpressionToStrategy(@NonNull BaseAdParameter baseAdParameter) {
        AdEventLogger.logAdImpression(baseAdParameter.mSessionId, baseAdParameter.getPlacementId(),
                baseAdParameter.sourceTag, baseAdParameter.mAdPositionId, baseAdParameter.mPolarisStrategyId, baseAdParameter.strategyId);
    }

    /**
     * A null adParameter does nothing. Otherwise the timestamp is written and the impression is
     * reported to the logger before any field is copied, so the logger call happens even though
     * the bundle is only sent later by report.
     */
    public ImpressionEvent fillFromParameter(BaseAdParameter adParameter, String resultInfo) {
        if (adParameter != null) {
            adParameter.mAdImpressionTime = SystemClock.elapsedRealtime();
            reportImpressionToStrategy(adParameter);
            String sessionID = adParameter.mSessionId;
            String unitID = adParameter.getPlacementId();
            int request_num = adParameter.mRequestCount;

            long costTime = adParameter.mTimeout;
            long takeTime = adParameter.getAdImpressionTakeTime();
            String transactionID = adParameter.sourceTag;
            String echelonLevel = String.valueOf(adParameter.echelonLevel);
            long indexInEchelon = adParameter.indexInEchelon;
            String bucket_id_s = adParameter.mBucketId;
            if (!TextUtils.isEmpty(bucket_id_s)) {
                params.putString("bucket_id_s", bucket_id_s);
            }
            params.putString("priority_s", echelonLevel);
            params.putLong("weight_l", indexInEchelon);
            params.putString("session_id_s", sessionID);
            params.putString("placement_id_s", unitID);
            params.putString("source_id_s", transactionID);
            params.putInt("source_request_num_l", request_num);
            params.putLong("source_timeout_l", costTime);

            if (!TextUtils.isEmpty(resultInfo)) {
                params.putString("ad_id_s", resultInfo);
            }
            params.putLong("take_l", takeTime);
        }

        return this;
    }

    /**
     * Reads most fields from the ad's mBaseAdParameter. The placement, real placement, class name,
     * ad id and offer id come from the ad itself.
     */
    public ImpressionEvent fillFromAd(BaseStaticNativeAd baseStaticNativeAd) {
        if (baseStaticNativeAd != null) {
            baseStaticNativeAd.mBaseAdParameter.mAdImpressionTime = SystemClock.elapsedRealtime();
            if (baseStaticNativeAd.mBaseAdParameter != null) {
                reportImpressionToStrategy(baseStaticNativeAd.mBaseAdParameter);
            }
            String sessionID = baseStaticNativeAd.mBaseAdParameter.mSessionId;
            String adPositionId = baseStaticNativeAd.mBaseAdParameter.mAdPositionId;
            String unitID = baseStaticNativeAd.getPlacementId();
            String mediationAdId = baseStaticNativeAd.getRealPlacementId();
            int request_num = baseStaticNativeAd.mBaseAdParameter.mRequestCount;
            long costTime = baseStaticNativeAd.mBaseAdParameter.mTimeout;
            String classNameStr = baseStaticNativeAd.getRealClassName();

            long takeTime = baseStaticNativeAd.mBaseAdParameter.getAdImpressionTakeTime();
            String echelonLevel = String.valueOf(baseStaticNativeAd.mBaseAdParameter.echelonLevel);
            long indexInEchelon = baseStaticNativeAd.mBaseAdParameter.indexInEchelon;
            String bucket_id_s = baseStaticNativeAd.mBaseAdParameter.mBucketId;
            if (!TextUtils.isEmpty(bucket_id_s)) {
                params.putString("bucket_id_s", bucket_id_s);
            }
            params.putString("adpos_id_s", adPositionId);
            params.putString("priority_s", echelonLevel);
            params.putLong("weight_l", indexInEchelon);

            params.putString("session_id_s", sessionID);
            // A non-empty real placement id goes under placement_id_s with the ad's placement id
            // as mediation_id_s. Otherwise the ad's placement id is used directly.
            if (!TextUtils.isEmpty(mediationAdId)) {
                params.putString("placement_id_s", mediationAdId);
                params.putString("mediation_id_s", unitID);
            } else {
                params.putString("placement_id_s", unitID);
            }
            // The fallback source is the parameter object's sourceTag. The key is skipped if both
            // values are empty.
            if (!TextUtils.isEmpty(classNameStr)) {
                params.putString("source_id_s", classNameStr);
            } else if (!TextUtils.isEmpty(baseStaticNativeAd.mBaseAdParameter.sourceTag)) {
                params.putString("source_id_s", baseStaticNativeAd.mBaseAdParameter.sourceTag);
            }
            params.putInt("source_request_num_l", request_num);
            params.putLong("source_timeout_l", costTime);
            if (!TextUtils.isEmpty(baseStaticNativeAd.mAdId)) {
                params.putString("ad_id_s", baseStaticNativeAd.mAdId);
            }
            params.putLong("take_l", takeTime);
            // Any non-empty offer id is added, with no banner check.
            String offerResourceId = baseStaticNativeAd.getOfferResourceId();
            if (!TextUtils.isEmpty(offerResourceId)) {
                params.putString("offer_resource_id_s", offerResourceId);
            }

            params.putLong("stark_version_l", StarkSDK.getSdkVersionCode());
        }
        return this;
    }

    public ImpressionEvent setStyle(StarkAdType adType) {
        params.putString("style_s", String.valueOf(adType.mId));
        return this;
    }

    @Override
    protected void prepare() {
        // The event name and bundle are processed with 15 before sending.
        AnalyzeUtils.processEvent(eventName, params, 15);
    }

}
