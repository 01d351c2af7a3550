/*
 * Holds the ad details an analyzer extracts, as plain public strings, and prints them on one line.
 */
package org.galvalor.stark.core.bodensee;

import android.text.TextUtils;

/**
 * 广告元数据
 */
public class AnalyzeData {

    public String headline;
    public String advertiser;
    public String pkg;
    public String bid_price;
    public String charge_price;
    public String type;

    /**
     * Null and empty values both print as the literal word null, so the two cases cannot be told
     * apart in the output.
     */
    private String valueOrNull(String value) {
        if (TextUtils.isEmpty(value)) {
            return "null";
        }
        return value;
    }

    @Override
    public String toString() {
        return String.format("AnalyzeData = [headline = %s, advertiser = %s, pkg = %s, bid_price = %s, charge_price = %s, type = %s]",
                valueOrNull(headline),
                valueOrNull(advertiser),
                valueOrNull(pkg),
                valueOrNull(bid_price),
                valueOrNull(charge_price),
                valueOrNull(type));
    }
}
