package org.galvalor.stark.core.strategy.model;

import org.galvalor.stark.core.AdErrorCode;

/**
 * Why the server could not give a strategy (or offers); kept even when a fallback served.
 */
public class StrategyError {
    private final AdErrorCode errorCode;

    public StrategyError(AdErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public AdErrorCode getErrorCode() {
        return errorCode;
    }
}
