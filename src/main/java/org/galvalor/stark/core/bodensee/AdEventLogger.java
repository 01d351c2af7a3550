/*
 * Turns ad request, fill and impression moments into JSON events sent on the POLARIS channel. Each
 * public log method wraps its arguments in an AdEventRecord with a fixed event id. logEvent then
 * serializes the record and hands the string to StarkEventsReporter.logAloneChannelEvent.
 */
package org.galvalor.stark.core.bodensee;

import org.json.JSONObject;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.openapi.StarkSDK;

import unnamed.AppInfo;
import unnamed.EventLogTarget;

/**
 * 统计广告请求、填充和展示相关的日志
 */
public class AdEventLogger {

    /**
     * 统计广告请求
     */
    public static void logAdRequest(String sessionId, String sid, String adsource, String adPositionId, String strategyType, String sessionId2) {
        // Arguments are positional: sid becomes the plid field, strategyType becomes strategy_id
        // and sessionId2 becomes am_sid; the fill and impression methods use the same mapping.
        logEvent(new AdEventRecord("ad_request", sessionId, sid, adsource, adPositionId, strategyType, sessionId2));
    }

    /**
     * 统计广告加载成功
     */
    public static void logAdFill(String sessionId, String sid, String adsource, String adPositionId, String strategyType, String sessionId2) {
        logEvent(new AdEventRecord("ad_fill", sessionId, sid, adsource, adPositionId, strategyType, sessionId2));
    }

    /**
     * 统计广告impression
     */
    public static void logAdImpression(String sessionId, String sid, String adsource, String adPositionId, String strategyType, String sessionId2) {
        logEvent(new AdEventRecord("ad_impression", sessionId, sid, adsource, adPositionId, strategyType, sessionId2));
    }

    /**
     * Serialization happens on the caller's thread before the record is handed off, so event_time
     * is the moment of this call.
     */
    public static void logEvent(AdEventRecord ear) {
        final String json = ear.toJson();

        StarkEventsReporter.logAloneChannelEvent(EventLogTarget.POLARIS, json);
    }


    /**
     * 用于辅助处理ad event传输的数据结构；主要用于封装数据为特定key 结构
     */
    public static class AdEventRecord {
        private final String eventId;
        private final String sessionId;
        private final String plid;
        private final String adSrc;
        private final String adposId;
        private final String strategyId;
        private final String amSid;

        /**
         * The constructor parameter names differ from the JSON keys: strategyType is written as
         * strategy_id and bucketId as am_sid.
         */
        public AdEventRecord(String eventId, String sessionId, String plid, String adSource, String adposId, String strategyType, String bucketId) {
            this.eventId = eventId;
            this.sessionId = sessionId;
            this.plid = plid;
            this.adSrc = adSource;
            this.adposId = adposId;
            this.strategyId = strategyType;
            this.amSid = bucketId;
        }

        private String toJson() {
            JSONObject json = new JSONObject();
            try {
                // The keys are chained on one object, so an exception from any put leaves the
                // earlier keys in place and the partial JSON is still returned; a null field value
                // leaves its key out.
                json.put("sdk_vc", StarkSDK.getSdkVersionCode())
                        .put("app_vc", AppInfo.getVersionCode())
                        .put("event_time", System.currentTimeMillis())
                        .put("event_id", eventId)
                        .put("session_id", sessionId)
                        .put("plid", plid)
                        .put("ad_src", adSrc)
                        .put("adpos_id", adposId)
                        .put("strategy_id", strategyId)
                        .put("am_sid", amSid);
            } catch (Exception ignored) {
                // No-op
            }
            return json.toString();
        }
    }
}
