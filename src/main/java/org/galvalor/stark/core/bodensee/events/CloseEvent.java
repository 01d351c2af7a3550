/*
 * Builds the ad-close analytics event from an ad parameter object. The fill method stamps the
 * close time and copies session, placement, source, echelon, timeout and take-time fields into the
 * bundle, and setStyle adds the ad type. The inherited report then runs prepare and the base send.
 */
package org.galvalor.stark.core.bodensee.events;

import android.os.SystemClock;
import android.text.TextUtils;

import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.bodensee.AnalyzeUtils;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * 广告关闭打点
 */
public class CloseEvent extends EventLog {

    public CloseEvent() {
        super(84039541);
    }

    public CloseEvent(String eventName) {
        super(eventName, 84039541);
    }

    /**
     * A null adParameter is ignored. Otherwise mAdCloseTime is written before getAdCloseTakeTime
     * is read, so take_l is taken after the new stamp.
     */
    public CloseEvent fillFromParameter(BaseAdParameter adParameter, String resultInfo) {
        if (adParameter != null) {
            adParameter.mAdCloseTime = SystemClock.elapsedRealtime();
            String sessionID = adParameter.mSessionId;
            String unitID = adParameter.getPlacementId();
            // Unlike the click event, the close event reports the parameter's actual request
            // count.
            int request_num = adParameter.mRequestCount;

            long costTime = adParameter.mTimeout;
            long takeTime = adParameter.getAdCloseTakeTime();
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

            // The caller's resultInfo goes under ad_id_s only when it is non-empty.
            if (!TextUtils.isEmpty(resultInfo)) {
                params.putString("ad_id_s", resultInfo);
            }
            params.putLong("take_l", takeTime);
        }

        return this;
    }

    public CloseEvent setStyle(StarkAdType adType) {
        params.putString("style_s", String.valueOf(adType.mId));
        return this;
    }

    @Override
    protected void prepare() {
        // The event name and the filled bundle go to processEvent with 15 before the base send
        // logs them.
        AnalyzeUtils.processEvent(eventName, params, 15);
    }

}
