/*
 * Ad formats, each carrying a string tag in the public name field.
 */
package org.galvalor.stark.game.ads.common;

public enum AdType {

    REWARD("type_reward"),
    INTERSTITIAL("type_interstitial"),
    NATIVE("type_native"),
    BANNER("type_banner");

    public String name;

    AdType(String name) {
        this.name = name;
    }
}
