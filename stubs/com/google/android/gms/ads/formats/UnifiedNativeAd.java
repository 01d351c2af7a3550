// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAd (Google Mobile Ads SDK): the
// assets of a served native unit, and its click/impression reporting.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.internal.AdUnits;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnifiedNativeAd {
    private final AdUnits.Unit unit;
    private final AdListener adListener;
    private boolean impressionRecorded;
    private boolean destroyed;
    /**
     * The ad's response as the SDK keeps it: its headline, advertiser and advertised app.
     */
    private final JSONObject response = new JSONObject();

    public UnifiedNativeAd(AdUnits.Unit unit, AdListener adListener) {
        this.unit = unit;
        this.adListener = adListener;
        try {
            response.putOpt("headline", unit.get("headline")).putOpt("advertiser", unit.get("advertiser"))
                    .putOpt("app_id", unit.get("app_id"));
        } catch (JSONException ignored) {
            // string values always go in
        }
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public String getHeadline() {
        return unit.get("headline");
    }

    public String getBody() {
        return unit.get("body");
    }

    public String getCallToAction() {
        return unit.get("cta");
    }

    public NativeAd.Image getIcon() {
        return image(unit.get("icon"));
    }

    public List<NativeAd.Image> getImages() {
        List<NativeAd.Image> images = new ArrayList<>();
        NativeAd.Image image = image(unit.get("image"));
        if (image != null) {
            images.add(image);
        }
        return images;
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * An impression counts once, and not after destroy.
     */
    void recordImpression() {
        if (!destroyed && !impressionRecorded) {
            impressionRecorded = true;
            if (adListener != null) {
                adListener.onAdImpression();
            }
        }
    }

    /**
     * A click opens the unit's landing page, which leaves the app.
     */
    void performClick(Context context) {
        if (!destroyed) {
            unit.click(context, adListener);
        }
    }

    private static NativeAd.Image image(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        final Uri uri = Uri.parse(url);
        return new NativeAd.Image() {
            @Override
            public Uri getUri() {
                return uri;
            }
        };
    }
}
