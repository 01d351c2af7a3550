/*
 * Builds the ad-reward analytics event from an ad parameter object. The fill method stamps the
 * reward time and copies session, placement, source, request count, echelon, timeout and take time
 * into the bundle, and setStyle adds the ad type. The inherited report then processes and logs it.
 */
package org.galvalor.stark.core.bodensee.events;

import android.os.SystemClock;
import android.text.TextUtils;

import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.bodensee.AnalyzeUtils;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * 广告奖励打点
 */
public class RewardEvent extends EventLog {

    public RewardEvent() {
        super(84040053);
    }

    public RewardEvent(String eventName) {

        super(eventName, 84040053);
    }

    /**
     * A null adParameter leaves the bundle empty. Otherwise mAdRewardTime is written before
     * getAdRewardTakeTime is read for take_l.
     */
    public RewardEvent fillFromParameter(BaseAdParameter adParameter, String resultInfo) {
        if (adParameter != null) {
            adParameter.mAdRewardTime = SystemClock.elapsedRealtime();
            String sessionID = adParameter.mSessionId;
            String unitID = adParameter.getPlacementId();
            int request_num = adParameter.mRequestCount;

            long costTime = adParameter.mTimeout;
            long takeTime = adParameter.getAdRewardTakeTime();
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

            // resultInfo is recorded as ad_id_s only when it is non-empty.
            if (!TextUtils.isEmpty(resultInfo)) {
                params.putString("ad_id_s", resultInfo);
            }
            params.putLong("take_l", takeTime);
        }

        return this;
    }

    public RewardEvent setStyle(StarkAdType adType) {
        params.putString("style_s", String.valueOf(adType.mId));
        return this;
    }

    @Override
    protected void prepare() {
        // Processed with 15, the same as the close and impression events.
        AnalyzeUtils.processEvent(eventName, params, 15);
    }


}
