/*
 * Load kinds, telling a retry from a normal load by tag.
 */
package org.galvalor.stark.game.ads.common;

public enum LoadType {
    RETRY("type_retry"),
    NORMAL("type_normal");

    public String name;

    LoadType(String name) {
        this.name = name;
    }

}
