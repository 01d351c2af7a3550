/*
 * Plain mutable holder for two AdErrorCode values and one StrategyResponse, with no logic of its
 * own.
 */
package org.galvalor.stark.core.adapter;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.strategy.model.StrategyResponse;

public class AdFailureInfo {
    public AdErrorCode fallbackError;
    public AdErrorCode loadError;

    public StrategyResponse adData;
}
