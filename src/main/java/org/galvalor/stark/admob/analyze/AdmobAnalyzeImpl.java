/*
 * Pulls headline, advertiser and app id out of an AdMob native ad by searching the ad's object
 * graph with reflection for a JSON object that holds those keys. analyzeAd takes the session id
 * from the bundle and passes it to analyzeAdmobAd. analyzeAdmobAd runs findJsonField, turns the
 * JSON it finds (or null) into an AnalyzeData through collectAdmobInfo, logs the field path when
 * there is a session id, and then tags the result with an ad type code.
 */
package org.galvalor.stark.admob.analyze;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.galvalor.stark.core.bodensee.AdEventsTracker;
import org.galvalor.stark.core.bodensee.AnalyzeData;
import org.galvalor.stark.core.bodensee.BaseAnalyze;

public class AdmobAnalyzeImpl extends BaseAnalyze {
    private static final String TAG = "";
    private static final boolean DEBUG = false;


    /**
     * Returns null for a null ad. The type is "0" for content ads, "1" for app-install ads and
     * "NULL" for any other ad, such as a unified one.
     */
    private AnalyzeData analyzeAdmobAd(String sessionId, Object nativeAd) {
        if (nativeAd != null) {
            String natveType = "NULL";
            if (nativeAd instanceof NativeContentAd) {
                natveType = "0";
            } else if (nativeAd instanceof NativeAppInstallAd) {
                natveType = "1";
            }
            StringBuffer stringBuffer = new StringBuffer();
            // The search starts at depth 1, reads at most 20 fields per object and recurses while
            // depth is below 5, so objects at depths 1 to 5 are scanned. Names are appended while
            // the recursion unwinds, innermost first: if ad.a.b holds the JSON, the buffer ends up
            // as "b|a|".
            JSONObject jsonObject = findJsonField(nativeAd, 1, 20, 5, stringBuffer);
            // collectAdmobInfo accepts a null JSON object and returns empty strings, so result is
            // never null here.
            AnalyzeData result = collectAdmobInfo(jsonObject, nativeAd instanceof NativeAppInstallAd);
            // The buffer is written only when a JSON object was found, so its length doubles as a
            // success flag for the debug event.
            if (!TextUtils.isEmpty(sessionId) && stringBuffer.length() > 0) {
                AdEventsTracker.logStarkDebugEvent(sessionId, "U_K", "U_L", "false", result.advertiser,
                        result.pkg, stringBuffer.toString());
            }
            // A package is kept only next to an advertiser. For install ads, collectAdmobInfo has
            // already copied the app id into the advertiser, so their package survives; a content
            // ad with an app_id but no advertiser loses it.
            if (TextUtils.isEmpty(result.advertiser)) {
                result.pkg = "";
            }
            // Set last, so the type always reflects the ad's runtime class and not the JSON
            // contents.
            result.type = natveType;
            return result;
        }
        return null;
    }

    /**
     * Maps the found JSON onto AnalyzeData. Missing keys come back from optString as empty
     * strings, and a throw keeps whatever values were read before it.
     */
    private AnalyzeData collectAdmobInfo(JSONObject jsonObject, boolean isInstaller) {
        AnalyzeData result = new AnalyzeData();
        String headline = "";
        String advertiser = "";
        String appId = "";
        if (jsonObject != null) {
            try {
                headline = jsonObject.optString("headline");
                advertiser = jsonObject.optString("advertiser");
                appId = jsonObject.optString("app_id");
            } catch (Throwable te) {

            }
        }
        result.headline = headline;
        result.pkg = appId;
        result.advertiser = advertiser;
        // Example: {"app_id":"x"} on an install ad gives advertiser "x" and pkg "x". On a content
        // ad it gives advertiser "" and pkg "x".
        if (isInstaller && TextUtils.isEmpty(advertiser)) {
            result.advertiser = appId;
        }
        return result;
    }


    /**
     * Walks the object's declared fields by reflection, descending into nested objects,
     * looking for a JSONObject that carries "advertiser" or "app_id". The names of the
     * fields on the path are appended to sb.
     */
    private JSONObject findJsonField(Object obj, int deep, int count, int deepLimit, StringBuffer sb) {
        try {
            if (deep > 0) {
                // Only the runtime class's own fields are read. The direct superclass is consulted
                // only when the class declares none, and no further ancestors are searched.
                Field[] fields = obj.getClass().getDeclaredFields();
                if (fields.length == 0) {
                    if (obj.getClass().getSuperclass() != null) {
                        fields = obj.getClass().getSuperclass().getDeclaredFields();
                    }
                }
                int i = 0;
                for (Field field : fields) {
                    i++;
                    // The counter includes skipped and null fields, so with count 20 the 21st
                    // field abandons the rest of this object and gives null for it.
                    if (i > count) {
                        return null;
                    }
                    try {
                        // Lets private fields be read. A field that cannot be opened or read
                        // throws into the inner catch and is simply skipped.
                        field.setAccessible(true);
                        Object valueField = field.get(obj);
                        // Nulls and the value types below are leaves that are never descended
                        // into, which keeps the search small.
                        if (valueField == null) {
                            continue;
                        }
                        if (valueField instanceof Integer) {
                            continue;
                        }
                        if (valueField instanceof String) {
                            continue;
                        }
                        if (valueField instanceof Boolean) {
                            continue;
                        }

                        if (valueField instanceof Double) {
                            continue;
                        }

                        if (valueField instanceof Uri) {
                            continue;
                        }
                        if (valueField instanceof List) {
                            continue;
                        }
                        if (valueField instanceof Bundle) {
                            continue;
                        }
                        if (valueField instanceof VideoController) {
                            continue;
                        }

                        // A JSONObject without either key is not returned here. It falls through
                        // and is searched like any other object.
                        if (valueField instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) valueField;
                            if (jsonObject.has("advertiser") || jsonObject.has("app_id")) {
                                sb.append(field.getName()).append("|");
                                return jsonObject;
                            }
                        }
                        JSONObject jsonObject = null;
                        // The depth limit also ends reference cycles in the object graph, since
                        // every recursive call raises deep by one.
                        if (deep < deepLimit) {
                            jsonObject = findJsonField(valueField, deep + 1, count, deepLimit, sb);
                        }
                        // The search is depth-first, so the first matching field in declaration
                        // order wins and later fields are not looked at.
                        if (jsonObject != null) {
                            sb.append(field.getName()).append("|");
                            return jsonObject;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public AnalyzeData analyzeAd(Bundle bundle, Object ad) {
        // bundle must be non-null. The ad is any native ad the adapter holds, unified ones
        // included.
        return analyzeAdmobAd(bundle.getString("session_id_s"), ad);
    }
}
