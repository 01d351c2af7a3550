/*
 * Builds the ad-fill result event and also forwards request and fill notices to AdEventLogger. The
 * static reportRequest stamps the request time and logs a request. Each fill method stores its
 * parameter object in a field, stamps the fill time and copies identifiers and the result code
 * into the bundle. setFillCount then records the count and, for a positive count, logs a fill
 * through the stored parameter. A fill method should therefore run before setFillCount is given a
 * count above zero.
 */
package org.galvalor.stark.core.bodensee.events;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.bodensee.AdEventLogger;
import org.galvalor.stark.core.bodensee.AnalyzeUtils;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkSDK;

/**
 * 广告填充结果
 */
public class FillEvent extends EventLog {

    /**
     * Set only by the fill methods, when their inputs are non-null, and read by setFillCount to
     * report the fill.
     */
    private BaseAdParameter adParameter;

    public FillEvent() {
        super(67246709);
    }

    public FillEvent(String eventName) {

        super(eventName, 67246709);
    }

    /**
     * Static and independent of any FillEvent. It writes mRequestAdTime before logging the request
     * with the session, placement, source tag, position and both strategy ids.
     */
    public static void reportRequest(BaseAdParameter baseAdParameter) {
        baseAdParameter.mRequestAdTime = SystemClock.elapsedRealtime();
        AdEventLogger.logAdRequest(baseAdParameter.mSessionId, baseAdParameter.getPlacementId(),
                baseAdParameter.sourceTag, baseAdParameter.mAdPositionId, baseAdParameter.mPolarisStrategyId, baseAdParameter.strategyId);
    }

    /**
     * Sends the same six identifiers as reportRequest, but as a fill notice.
     */
    private void reportFill(@NonNull BaseAdParameter baseAdParameter) {
        AdEventLogger.logAdFill(baseAdParameter.mSessionId, baseAdParameter.getPlacementId(),
                baseAdParameter.sourceTag, baseAdParameter.mAdPositionId, baseAdParameter.mPolarisStrategyId, baseAdParameter.strategyId);
    }

    /**
     * For example, setFillCount(2) after fillFromParameter logs a fill for that parameter, while
     * setFillCount(0) only stores fill_count_l=0.
     */
    public FillEvent setFillCount(int fillCount) {
        params.putInt("fill_count_l", fillCount);
        if (fillCount > 0) {
            reportFill(adParameter);
        }
        return this;
    }

    /**
     * A null adParameter leaves the bundle and the stored field unchanged. Otherwise mAdFilledTime
     * is stamped before getAdFillTakeTime is read. Here resultInfo is written as result_info_s
     * rather than as an ad id.
     */
    public FillEvent fillFromParameter(BaseAdParameter adParameter, AdErrorCode adErrorCode, String resultInfo) {
        if (adParameter != null) {
            this.adParameter = adParameter;
            adParameter.mAdFilledTime = SystemClock.elapsedRealtime();
            String sessionID = adParameter.mSessionId;
            String unitID = adParameter.getPlacementId();
            String transactionID = adParameter.sourceTag;
            int request_num = adParameter.mRequestCount;
            long costTime = adParameter.mTimeout;
            long takeTime = adParameter.getAdFillTakeTime();
            String msg = adErrorCode.code;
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
                params.putString("result_info_s", resultInfo);
            }
            params.putString("result_code_s", msg);
            params.putLong("take_l", takeTime);
        }

        return this;
    }

    /**
     * Both arguments must be non-null for anything to be written. Session, position, request count
     * and timing come from the passed parameter object, while placement, real placement, class
     * name and offer id come from the ad.
     */
    public FillEvent fillFromAd(BaseStaticNativeAd baseStarkAd, BaseAdParameter baseAdParameter, AdErrorCode adErrorCode, String resultInfo) {
        if (baseAdParameter != null && baseStarkAd != null) {
            this.adParameter = baseAdParameter;
            baseAdParameter.mAdFilledTime = SystemClock.elapsedRealtime();
            String sessionID = baseAdParameter.mSessionId;
            String adPositionId = baseAdParameter.mAdPositionId;
            String unitID = baseStarkAd.getPlacementId();
            String mediationAdId = baseStarkAd.getRealPlacementId();

            // The fallback source tag is read from the passed parameter object, not from the ad.
            String transactionID = baseAdParameter.sourceTag;
            String adaptedClassName = baseStarkAd.getRealClassName();

            int request_num = baseAdParameter.mRequestCount;
            long costTime = baseAdParameter.mTimeout;
            long takeTime = baseAdParameter.getAdFillTakeTime();
            String msg = adErrorCode.code;
            String echelonLevel = String.valueOf(baseAdParameter.echelonLevel);
            long indexInEchelon = baseAdParameter.indexInEchelon;
            String bucket_id_s = baseAdParameter.mBucketId;
            if (!TextUtils.isEmpty(bucket_id_s)) {
                params.putString("bucket_id_s", bucket_id_s);
            }
            params.putString("adpos_id_s", adPositionId);
            params.putString("priority_s", echelonLevel);
            params.putLong("weight_l", indexInEchelon);
            params.putString("session_id_s", sessionID);
            // A non-empty real placement id becomes placement_id_s and the ad's placement id moves
            // to mediation_id_s. Otherwise only placement_id_s is set.
            if (!TextUtils.isEmpty(mediationAdId)) {
                params.putString("placement_id_s", mediationAdId);
                params.putString("mediation_id_s", unitID);
            } else {
                params.putString("placement_id_s", unitID);
            }
            // The class name takes precedence over the source tag. With both empty, no source id
            // is written.
            if (!TextUtils.isEmpty(adaptedClassName)) {
                params.putString("source_id_s", adaptedClassName);
            } else if (!TextUtils.isEmpty(transactionID)) {
                params.putString("source_id_s", transactionID);
            }

            params.putInt("source_request_num_l", request_num);
            params.putLong("source_timeout_l", costTime);

            if (!TextUtils.isEmpty(resultInfo)) {
                params.putString("result_info_s", resultInfo);
            }
            params.putString("result_code_s", msg);
            params.putLong("take_l", takeTime);

            // Unlike ClickEvent.setOffer, there is no banner check here; any non-empty offer id is
            // added.
            String offerResourceId = baseStarkAd.getOfferResourceId();
            if (!TextUtils.isEmpty(offerResourceId)) {
                params.putString("offer_resource_id_s", offerResourceId);
            }

            params.putLong("stark_version_l", StarkSDK.getSdkVersionCode());

        }
        return this;
    }

    public FillEvent setStyle(StarkAdType adType) {
        params.putString("style_s", String.valueOf(adType.mId));
        return this;
    }

    @Override
    protected void prepare() {
        // The fill event uses 5, the only event here to do so.
        AnalyzeUtils.processEvent(eventName, params, 5);
    }

}
