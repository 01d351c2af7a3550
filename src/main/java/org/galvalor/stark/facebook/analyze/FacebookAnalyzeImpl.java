/*
 * Turns a Facebook NativeAd into an AnalyzeData record of headline, advertiser name, a
 * package-or-host string and a type code. analyzeAd casts the source object and passes it to
 * analyzeFbAd. analyzeFbAd reads a link string out of the ad's inner fields through
 * getFieldInstanceInChain, picks a type from the link's prefix, and asks one of two string parsers
 * for the part to report. Any failure while reading the link is swallowed, so a record is still
 * built from the ad's public getters.
 */
package org.galvalor.stark.facebook.analyze;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.ads.NativeAd;

import java.util.HashSet;

import org.galvalor.stark.core.bodensee.AnalyzeData;
import org.galvalor.stark.core.bodensee.BaseAnalyze;

public class FacebookAnalyzeImpl extends BaseAnalyze {

    /**
     * Returns null only for a null ad. Otherwise it always returns a record, with type "NULL" and
     * an empty pkg when no link could be read.
     */
    private AnalyzeData analyzeFbAd(NativeAd nativeAd) {
        if (null == nativeAd){
            return null;
        }

        String pkg = "";
        String type = "NULL";

        try {
            String resultFromLink = "";
            Object innerAd = getFieldInstanceInChain(nativeAd, "a");
            Object uriString = getFieldInstanceInChain(innerAd, "a", "d", "uriString");
            // An empty or missing link keeps the defaults. A non-String value throws
            // ClassCastException, which the catch below absorbs.
            if (TextUtils.isEmpty((String) uriString)) {
                type = "NULL";
                pkg = "";
            } else {
                if (((String) uriString).startsWith("fbad://open_link")) {
                    // Type "0" marks an open_link URI and "1" a store URI. Any other prefix keeps
                    // "NULL".
                    type = "0";
                    resultFromLink = parseFbContentAdAdvertiser((String) uriString);
                    Object pkgValue = getFieldInstanceInChain(innerAd, "i");
                    if (null != pkgValue) {
                        pkg = (String) pkgValue;
                    }
                } else if (((String) uriString).startsWith("fbad://store")) {
                    type = "1";
                    resultFromLink = parseFbInstallAdAdvertiser((String) uriString);
                    Object pkgSet = getFieldInstanceInChain(innerAd, "o");
                    if (null != pkgSet && pkgSet instanceof HashSet) {
                        pkg = pkgSet.toString();
                    }
                }

                // Whatever a branch stored in pkg is replaced here: by the parsed part when it is
                // non-empty, or else by the whole link. So a link with neither prefix yields type
                // "NULL" with pkg set to the link.
                if (!TextUtils.isEmpty(resultFromLink)) {
                    pkg = resultFromLink;
                } else {
                    pkg = (String) uriString;
                }
            }

        } catch (Throwable e) {

        }

        // Built outside the try, so a reflection failure still yields the headline and advertiser.
        // pkg and type keep whatever was set before the failure.
        AnalyzeData ad = new AnalyzeData();
        ad.headline = nativeAd.getAdHeadline();
        ad.advertiser = nativeAd.getAdvertiserName();
        ad.pkg = pkg;
        ad.type = type;

        return ad;
    }


    /**
     * Takes the text between the first percent-encoded "://" and the next percent-encoded "/". For
     * "x%3A%2F%2Fabc%2Fdef" that is "abc". Returns "" when the first marker is absent.
     */
    private String parseFbContentAdAdvertiser(String fbAdLink) {
        String result = "";
        if (!TextUtils.isEmpty(fbAdLink)) {
            try {
                String[] arr = fbAdLink.split("%3A%2F%2F");

                if (null != arr) {
                    if (arr.length > 1) {
                        String cutTwo = arr[1];
                        if (!TextUtils.isEmpty(cutTwo)) {
                            String[] arr2 = cutTwo.split("%2F");
                            if (null != arr2 && arr2.length > 0) {
                                result = arr2[0];
                            }
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns the value of the first query pair. Splitting "a?k=v1&k2=v2" on "&" keeps "a?k=v1",
     * and splitting that on "=" gives "v1". With no "=" in the first segment it returns "".
     */
    private String parseFbInstallAdAdvertiser(String fbAdLink) {
        String result = "";
        if (!TextUtils.isEmpty(fbAdLink)) {
            try {
                String[] arr = fbAdLink.split("&");

                if (null != arr) {
                    if (arr.length > 0) {
                        String cutOne = arr[0];
                        if (!TextUtils.isEmpty(cutOne)) {
                            String[] arr2 = cutOne.split("=");
                            if (null != arr2 && arr2.length > 1) {
                                result = arr2[1];
                            }
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Expects sourceAd to be a NativeAd or null; any other type makes the cast throw
     * ClassCastException.
     */
    @Override
    public AnalyzeData analyzeAd(Bundle bundle, Object sourceAd) {
        return analyzeFbAd((NativeAd) sourceAd);
    }
}
