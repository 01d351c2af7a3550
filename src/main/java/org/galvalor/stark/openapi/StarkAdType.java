/*
 * Lists the ad formats, each with a numeric id and a string key. TYPE_UNKNOW carries id -1.
 */
package org.galvalor.stark.openapi;

public enum StarkAdType {
    TYPE_UNKNOW(-1, "UNKNOW"),
    TYPE_NATIVE(0, "STARK_NATIVE"),
    TYPE_INTERSTITIAL(1, "STARK_INTERSTITIAL"),
    TYPE_BANNER_300X250(2, "STARK_BANNER_300X250"),
    TYPE_REWARD(3, "STARK_REWARD"),
    TYPE_BANNER_320X50(4, "STARK_BANNER_320X50"),
    TYPE_NATIVE_BANNER(5, "STARK_NATIVE_BANNER");

    public int mId;
    public String mKey;

    StarkAdType(int id, String key) {
        this.mId = id;
        this.mKey = key;
    }

    /**
     * Returns the constant name, for example TYPE_REWARD, not mKey.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
