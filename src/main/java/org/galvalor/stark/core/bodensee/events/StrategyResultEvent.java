/*
 * Reports the outcome of a strategy lookup. setResult copies each field of a ResultInfo holder
 * into the bundle together with the SDK version, and the inherited report processes and logs it.
 */
package org.galvalor.stark.core.bodensee.events;

import org.galvalor.stark.openapi.StarkSDK;
import org.galvalor.stark.core.bodensee.AnalyzeUtils;

public class StrategyResultEvent extends EventLog {

    public StrategyResultEvent() {
        super(84042869);
    }

    /**
     * resultInfo must be non-null, and so must its takeTime. putLong takes a primitive long, so a
     * null Long fails when it is unboxed.
     */
    public StrategyResultEvent setResult(StrategyResultEvent.ResultInfo resultInfo) {
        params.putString("session_id_s", resultInfo.sessionId);
        params.putString("unit_id_s", resultInfo.unitId);
        params.putString("adpos_id_s", resultInfo.adPositionId);
        params.putString("strategy_type_s", resultInfo.strategyType);
        params.putLong("take_l", resultInfo.takeTime);//耗时
        params.putString("result_code_s", resultInfo.resultCode);
        params.putString("config_result_code_s", resultInfo.configResultCode);
        params.putLong("stark_version_l", StarkSDK.getSdkVersionCode());
        return this;
    }

    @Override
    protected void prepare() {
        // The bundle is processed with 15 before the base send logs it.
        AnalyzeUtils.processEvent(eventName, params, 15);
    }

    /**
     * A plain holder that the caller fills before passing it to setResult.
     */
    public static class ResultInfo {
        public Long takeTime;
        public String strategyType;
        public String resultCode;
        public String configResultCode;
        public String unitId;
        public String adPositionId;
        public String sessionId;
    }
}
