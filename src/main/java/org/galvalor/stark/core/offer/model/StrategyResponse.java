package org.galvalor.stark.core.offer.model;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.core.strategy.model.StrategyError;

/**
 * The offers of one position, in groups; error is set when the offer server failed.
 */
public class StrategyResponse {
    public StrategyError error;
    public List<List<AdInfo>> offerGroups = new ArrayList<>();

    /**
     * Valid when the server gave no error and, if offers are required, at least one offer.
     */
    public boolean isValid(boolean requireOffers) {
        if (error != null) {
            return false;
        }
        if (!requireOffers) {
            return true;
        }
        for (List<AdInfo> group : offerGroups) {
            if (!group.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public List<List<AdInfo>> getOfferGroups() {
        return offerGroups;
    }
}
