/*
 * Mediation sources, each with a string tag and an integer position, 0 to 3 in declaration order.
 */
package org.galvalor.stark.game.ads.common;

public enum MediationSource {
    NONE("none", 0),
    STARK("source_stark_sdk", 1),
    IRONSOURCE("source_ironsource_sdk", 2),
    MOPUB("source_moPub_sdk", 3);

    public String name;
    public int position;

    MediationSource(String name, int position) {
        this.name = name;
        this.position = position;
    }

}
