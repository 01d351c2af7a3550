// Stand-in for com.ironsource.mediationsdk.logger.IronSourceLoggerManager (IronSource mediation
// SDK): the mediation's one log.
package com.ironsource.mediationsdk.logger;

public class IronSourceLoggerManager {
    private static final IronSourceLogger LOGGER = new IronSourceLogger();

    public static IronSourceLogger getLogger() {
        return LOGGER;
    }
}
