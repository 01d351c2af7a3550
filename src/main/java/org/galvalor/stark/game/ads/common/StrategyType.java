/*
 * Ad priority tiers; AdParamUnit switches on them for ids and flags.
 */
package org.galvalor.stark.game.ads.common;

public enum StrategyType {
    HIGH("type_high"),
    LOW(""),
    SPLASH("type_splash");

    public String name;

    StrategyType(String name) {
        this.name = name;
    }
}
