/*
 * Loads the ordered ad sources of a position. A GET to the strategy server is parsed into groups
 * of AdInfo, and addGroup sorts each group by weight and numbers it. When the server refuses,
 * cannot be reached or returns no non-empty group, loadStrategy builds a fallback from the
 * comma-separated default that setDefaultStrategy stored for that position. It then sets
 * strategyError whether or not the fallback produced groups. OfferManager also uses getJson and
 * addAll for its own server calls.
 */
package org.galvalor.stark.core.strategy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.galvalor.stark.common.StarkDefaultParamConfig;
import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.strategy.model.AdInfo;
import org.galvalor.stark.core.strategy.model.StrategyError;
import org.galvalor.stark.core.strategy.model.StrategyResponse;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkClassNameManager;
import org.galvalor.stark.openapi.StarkParameter;
import org.galvalor.stark.openapi.StarkSDK;

/**
 * Gets the strategy of a position from the strategy server (StarkParameter's strategy URL). When
 * the server fails or has no sources for the position, the app's default strategy is used; the
 * server's error stays in strategyError either way.
 */
public class StrategyManager {
    private static final StrategyManager INSTANCE = new StrategyManager();

    /**
     * Fallback strategy strings keyed by ad position id, held in a ConcurrentHashMap so
     * setDefaultStrategy and loadStrategy need no shared lock.
     */
    private final Map<String, String> defaultStrategies = new ConcurrentHashMap<>();

    public static StrategyManager getInstance() {
        return INSTANCE;
    }

    /**
     * The app's fallback for a position: comma separated "parseTag:placementId" entries, highest
     * weight first, each tag as registered by its adapter's init.
     */
    public void setDefaultStrategy(String adPositionId, String defaultStrategy) {
        // An empty or null string removes the position's fallback, so loadStrategy then returns an
        // empty response on failure.
        if (TextUtils.isEmpty(defaultStrategy)) {
            defaultStrategies.remove(adPositionId);
        } else {
            defaultStrategies.put(adPositionId, defaultStrategy);
        }
    }

    public StrategyResponse loadStrategy(Context context, String adPositionId, String unitId) {
        AdErrorCode error;
        try {
            StrategyResponse response = request(adPositionId, unitId);
            // A server strategy is returned only when it has at least one non-empty group; its
            // strategyError stays null.
            if (response.isSuccess()) {
                return response;
            }
            // The server answered with code 0, but every group was empty or absent.
            error = AdErrorCode.UPDATE_STRATEGY_FAIL;
        } catch (ServerException e) {
            // Thrown by request when getJson gave null (a non-200 answer) or the code was not 0.
            error = AdErrorCode.SERVER_ERROR;
        } catch (Exception e) {
            // Anything else, such as a timeout, an I/O error or malformed JSON, counts as a
            // connection error.
            error = AdErrorCode.CONNECTION_ERROR;
        }

        // parseDefaultStrategy gives null when no default is set or when none of its entries
        // resolved to an adapter class.
        StrategyResponse fallback = parseDefaultStrategy(context, defaultStrategies.get(adPositionId));
        StrategyResponse response = new StrategyResponse();
        if (fallback != null) {
            // The fallback gets a fresh random session id. strategyId and polarisStrategyId are
            // copied from the fallback, but parseDefaultStrategy never sets them, so they stay
            // null.
            response.sessionId = UUID.randomUUID().toString();
            response.strategyId = fallback.strategyId;
            response.polarisStrategyId = fallback.polarisStrategyId;
            response.adInfoGroups = fallback.adInfoGroups;
        }
        // Set even when the fallback supplied groups, so callers can both serve ads and report the
        // server failure.
        response.strategyError = new StrategyError(error);
        return response;
    }

    private StrategyResponse request(String adPositionId, String unitId) throws Exception {
        StarkParameter parameter = StarkSDK.getStarkParameter();
        String url = Uri.parse(parameter.getAdStrategyServerUrl()).buildUpon()
                .appendQueryParameter("adpos_id", adPositionId)
                .appendQueryParameter("unit_id", unitId)
                .build().toString();
        // The remotely configured timeout applies only while advanced strategy is on.
        int timeout = StarkRemoteConfig.isAdvancedStrategyOn() ? StarkRemoteConfig.getAdStrategyTimeoutMs()
                : (int) StarkDefaultParamConfig.DEFAULT_AD_NETWORK_TIMEOUT_TIME;
        JSONObject json = getJson(url, timeout);
        if (json == null || json.optInt("code", -1) != 0) {
            throw new ServerException();
        }
        return parse(json);
    }

    /**
     * GET of a JSON answer from the ad service (strategy or offer server); null when the server
     * does not answer 200.
     */
    public static JSONObject getJson(String url, int timeout) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // getResponseCode sends the request, so both timeouts must already be set here.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The whole body is buffered before decoding as UTF-8, so a multi-byte character split
            // across two reads stays intact.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            // Runs on every path, including the null return and a JSON parse exception.
            connection.disconnect();
        }
    }

    private static StrategyResponse parse(JSONObject json) throws Exception {
        StrategyResponse response = new StrategyResponse();
        response.sessionId = json.optString("session_id");
        response.strategyId = json.optString("strategy_id");
        response.polarisStrategyId = json.optString("polaris_strategy_id");
        JSONArray groups = json.optJSONArray("groups");
        for (int g = 0; groups != null && g < groups.length(); g++) {
            JSONArray sources = groups.optJSONArray(g);
            List<AdInfo> group = new ArrayList<>();
            for (int i = 0; sources != null && i < sources.length(); i++) {
                JSONObject source = sources.optJSONObject(i);
                AdInfo adInfo = new AdInfo();
                adInfo.className = source.optString("class_name");
                adInfo.sampleClassName = source.optString("sample_class_name");
                adInfo.classData = source.optString("class_data");
                // placementId is the "ad_pid" of the JSON in class_data. An empty class_data gives
                // "", while class_data that is not JSON throws and ends as CONNECTION_ERROR in
                // loadStrategy.
                adInfo.placementId = new JSONObject(adInfo.classData.isEmpty() ? "{}" : adInfo.classData).optString("ad_pid");
                adInfo.weight = source.optInt("weight");
                // A missing ad_type defaults to the native id, and adType maps an unknown id to
                // TYPE_NATIVE as well.
                adInfo.starkAdType = adType(source.optInt("ad_type", StarkAdType.TYPE_NATIVE.mId));
                adInfo.offer = source.optBoolean("offer");
                addAll(adInfo.clickTracking, source.optJSONArray("click_tracking"));
                addAll(adInfo.impressionTracking, source.optJSONArray("impression_tracking"));
                addAll(adInfo.noFillingTracking, source.optJSONArray("no_fill_tracking"));
                group.add(adInfo);
            }
            addGroup(response, group);
        }
        return response;
    }

    /**
     * Sorts the group by weight descending and numbers it: echelon level is the 1-based group
     * number, indexInEchelon the place in the group.
     */
    private static void addGroup(StrategyResponse response, List<AdInfo> group) {
        if (group.isEmpty()) {
            return;
        }
        // Collections.sort is stable, so sources with equal weight keep their incoming order.
        Collections.sort(group, new Comparator<AdInfo>() {
            @Override
            public int compare(AdInfo a, AdInfo b) {
                return b.weight - a.weight;
            }
        });
        for (int i = 0; i < group.size(); i++) {
            // The level is read before the group is added, so the first kept group gets level 1.
            // Example: JSON groups [A], [], [B, C] give A level 1, and B and C level 2 with
            // indexes 0 and 1 after sorting.
            group.get(i).echelonLevel = response.adInfoGroups.size() + 1;
            group.get(i).indexInEchelon = i;
        }
        response.adInfoGroups.add(group);
    }

    private static StrategyResponse parseDefaultStrategy(Context context, String defaultStrategy) {
        if (TextUtils.isEmpty(defaultStrategy)) {
            return null;
        }
        StrategyResponse response = new StrategyResponse();
        List<AdInfo> group = new ArrayList<>();
        // Example: "tagA:111, tagB:222" gives tagA weight 2 and tagB weight 1, both in one group
        // at echelon level 1.
        String[] entries = defaultStrategy.split(",");
        for (int i = 0; i < entries.length; i++) {
            // The limit of 2 keeps any further colons inside the placement id. An entry without a
            // colon, or one whose tag maps to no class, is skipped.
            String[] parts = entries[i].trim().split(":", 2);
            String className = StarkClassNameManager.getClassNameBySourceTag(context, parts[0]);
            if (parts.length < 2 || TextUtils.isEmpty(className)) {
                continue;
            }
            AdInfo adInfo = new AdInfo();
            adInfo.className = className;
            // Takes the simple class name after the last dot, or the whole name when there is no
            // dot.
            adInfo.sampleClassName = className.substring(className.lastIndexOf('.') + 1);
            adInfo.placementId = parts[1];
            try {
                // Built in the same {"ad_pid": ...} shape that parse reads from the server's
                // class_data.
                adInfo.classData = new JSONObject().put("ad_pid", parts[1]).toString();
            } catch (Exception e) {
                continue;
            }
            // Weight comes from the entry's position in the original string, so skipped entries
            // leave gaps while the written order is kept.
            adInfo.weight = entries.length - i;
            adInfo.starkAdType = adTypeOf(className);
            group.add(adInfo);
        }
        addGroup(response, group);
        return response.isSuccess() ? response : null;
    }

    /**
     * The ad type an adapter class loads, read from the listener type it declares.
     */
    private static StarkAdType adTypeOf(String className) {
        try {
            // Expects the adapter's direct superclass to be parameterized, with the listener type
            // as its second type argument. A missing class, a raw superclass or too few arguments
            // throws, and the type falls through to TYPE_NATIVE.
            Type type = Class.forName(className).getGenericSuperclass();
            Type listener = ((ParameterizedType) type).getActualTypeArguments()[1];
            if (listener == CustomEventRewardListener.class) {
                return StarkAdType.TYPE_REWARD;
            } else if (listener == CustomEventInterstitialListener.class) {
                return StarkAdType.TYPE_INTERSTITIAL;
            }
        } catch (Exception e) {
        }
        return StarkAdType.TYPE_NATIVE;
    }

    private static StarkAdType adType(int id) {
        for (StarkAdType type : StarkAdType.values()) {
            if (type.mId == id) {
                return type;
            }
        }
        return StarkAdType.TYPE_NATIVE;
    }

    public static void addAll(List<String> list, JSONArray array) {
        for (int i = 0; array != null && i < array.length(); i++) {
            // optString turns non-string elements, such as numbers, into their text form.
            list.add(array.optString(i));
        }
    }

    /**
     * Marks a server that was reached but refused, so loadStrategy can tell SERVER_ERROR from
     * CONNECTION_ERROR.
     */
    private static class ServerException extends Exception {
    }
}
