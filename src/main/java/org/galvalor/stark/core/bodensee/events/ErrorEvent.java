/*
 * Builds the ad-error analytics event from a native ad and an error code. fillFromAd copies the
 * ad's identifiers, echelon, timeout, result code, style and SDK version, and setTakeTime adds the
 * elapsed time separately. No timestamp is written to the parameter object here, unlike the other
 * fill methods.
 */
package org.galvalor.stark.core.bodensee.events;

import android.text.TextUtils;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.bodensee.AnalyzeUtils;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.openapi.StarkSDK;

/**
 * 广告错误打点
 */
public class ErrorEvent extends EventLog {

    public ErrorEvent() {
        super(67246197);
    }

    public ErrorEvent(String eventName) {
        super(eventName, 67246197);
    }


    /**
     * fillFromAd never writes take_l, so this setter is the only way this class records a take
     * time.
     */
    public ErrorEvent setTakeTime(long takeTime) {
        params.putLong("take_l", takeTime);
        return this;
    }

    /**
     * 广告错误详细信息
     */
    public ErrorEvent fillFromAd(BaseStaticNativeAd baseStaticNativeAd, AdErrorCode starkAdError) {
        // Only a non-null ad adds fields. The error code's code becomes result_code_s, and the
        // style comes from the ad parameter's own mStarkAdType, so no separate setStyle is needed.
        if (baseStaticNativeAd != null) {
            String sessionID = baseStaticNativeAd.mBaseAdParameter.mSessionId;
            String adPositionId = baseStaticNativeAd.mBaseAdParameter.mAdPositionId;
            String unitID = baseStaticNativeAd.getPlacementId();
            long costTime = baseStaticNativeAd.mBaseAdParameter.mTimeout;
            String errorMsg = starkAdError.code;
            String mediationAdId = baseStaticNativeAd.getRealPlacementId();
            String adaptedClassName = baseStaticNativeAd.getRealClassName();
            String transactionID = baseStaticNativeAd.sourceTag;
            String adId = baseStaticNativeAd.mAdId;
            String echelonLevel = String.valueOf(baseStaticNativeAd.mBaseAdParameter.echelonLevel);
            long indexInEchelon = baseStaticNativeAd.mBaseAdParameter.indexInEchelon;
            params.putString("adpos_id_s", adPositionId);
            params.putString("priority_s", echelonLevel);
            params.putLong("weight_l", indexInEchelon);
            params.putString("session_id_s", sessionID);
            // A non-empty real placement id becomes placement_id_s, with the ad's placement id
            // under mediation_id_s. Otherwise the ad's placement id alone is used.
            if (!TextUtils.isEmpty(mediationAdId)) {
                params.putString("placement_id_s", mediationAdId);
                params.putString("mediation_id_s", unitID);
            } else {
                params.putString("placement_id_s", unitID);
            }
            // The source id prefers the real class name and falls back to sourceTag. It is omitted
            // when both are empty.
            if (!TextUtils.isEmpty(adaptedClassName)) {
                params.putString("source_id_s", adaptedClassName);
            } else if (!TextUtils.isEmpty(transactionID)) {
                params.putString("source_id_s", transactionID);
            }
            params.putInt("source_request_num_l", 1);
            params.putLong("source_timeout_l", costTime);
            if (!TextUtils.isEmpty(adId)) {
                params.putString("ad_id_s", adId);
            }
            params.putString("result_code_s", errorMsg);
            params.putString("style_s", String.valueOf(baseStaticNativeAd.mBaseAdParameter.mStarkAdType.mId));

            params.putLong("stark_version_l", StarkSDK.getSdkVersionCode());

        }

        return this;
    }

    @Override
    protected void prepare() {
        // The event is processed with 15, the same as close, impression and reward.
        AnalyzeUtils.processEvent(eventName, params, 15);
    }

}
