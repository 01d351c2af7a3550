package org.galvalor.stark.core;

import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * One request to one network source. Load-wide values come from the position's load params and
 * per-source values from the strategy's AdInfo; the events read the elapsedRealtime stamps.
 */
public class BaseAdParameter {
    public String mAdPositionId;
    public String mUnitId;
    public String mSessionId;
    public String strategyId;
    public String mPolarisStrategyId;
    public int requestType;
    public boolean shouldPrepareBanner;
    public boolean shouldPrepareIcon;
    public long mBestWaitingTime;
    public long mTimeout;
    public int mRequestCount;
    /**
     * JSON of the source, holding its placement under "ad_pid".
     */
    public String mClassData;
    public String mClassName;
    public String sampleClassName;
    public int echelonLevel;
    public int indexInEchelon;
    public int mWeight;
    public StarkAdType mStarkAdType;
    public List<String> clickTracking;
    public List<String> impressionTacking;
    public List<String> noFillingTacking;
    public long mEexpireTime;
    public long mTimestamp;
    public String sourceTag;
    public String mBucketId;
    public String realPlacementId;
    public String realClassName;
    public boolean isOfferObj;
    public boolean isMuted;

    public long mRequestAdTime;
    public long mAdFilledTime;
    public long mAdImpressionTime;
    public long mAdClickedTime;
    public long mAdCloseTime;
    public long mAdRewardTime;

    private String trackKey;

    /**
     * The network placement: "ad_pid" of mClassData, or "" when it is missing or not JSON.
     */
    public String getPlacementId() {
        if (TextUtils.isEmpty(mClassData)) {
            return "";
        }
        try {
            return new JSONObject(mClassData).optString("ad_pid");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Made once per request, so the fill, impression and click events of one ad share it.
     */
    public synchronized String getTrackKey() {
        if (trackKey == null) {
            trackKey = UUID.randomUUID().toString();
        }
        return trackKey;
    }

    public long getAdFillTakeTime() {
        return mAdFilledTime - mRequestAdTime;
    }

    public long getAdImpressionTakeTime() {
        return mAdImpressionTime - mAdFilledTime;
    }

    public long getAdClickedTakeTime() {
        return mAdClickedTime - mAdImpressionTime;
    }

    public long getAdCloseTakeTime() {
        return mAdCloseTime - mAdImpressionTime;
    }

    public long getAdRewardTakeTime() {
        return mAdRewardTime - mAdImpressionTime;
    }

    @Override
    public String toString() {
        return "\n mAdPositionId = " + mAdPositionId
                + "\n mUnitId = " + mUnitId
                + "\n mSessionId = " + mSessionId
                + "\n strategyId = " + strategyId
                + "\n mClassName = " + mClassName
                + "\n mClassData = " + mClassData
                + "\n sampleClassName = " + sampleClassName
                + "\n mWeight = " + mWeight
                + "\n mTimeout = " + mTimeout
                + "\n mStarkAdType = " + mStarkAdType
                + "\n sourceTag = " + sourceTag;
    }
}
