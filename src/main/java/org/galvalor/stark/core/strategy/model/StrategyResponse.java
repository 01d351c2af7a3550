package org.galvalor.stark.core.strategy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The strategy of one position: groups tried one after another, each sorted by weight descending.
 * strategyError is set when the server failed, also when a fallback strategy still succeeded.
 */
public class StrategyResponse {
    public StrategyError strategyError;
    public String sessionId;
    public String strategyId;
    public String polarisStrategyId;
    public List<List<AdInfo>> adInfoGroups = new ArrayList<>();

    public boolean isSuccess() {
        return !adInfoGroups.isEmpty();
    }

    public List<List<AdInfo>> getAdInfoGroups() {
        return adInfoGroups;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public String getPolarisStrategyId() {
        return polarisStrategyId;
    }
}
