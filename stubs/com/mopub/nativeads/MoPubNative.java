// Stand-in for com.mopub.nativeads.MoPubNative (MoPub SDK): requests native ads of one ad unit,
// served by AdUnits (format "native"); a static renderer must be registered first.
package com.mopub.nativeads;

import android.content.Context;

import com.mopub.common.AdUnits;
import com.mopub.mobileads.MoPubErrorCode;

public class MoPubNative {
    private final Context context;
    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void makeRequest(final RequestParameters parameters) {
        if (renderer == null) {
            listener.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
            return;
        }
        AdUnits.request(context, adUnitId, "native", new AdUnits.Callback() {
            @Override
            public void onServed(AdUnits.Unit unit) {
                if (listener != null) {
                    listener.onNativeLoad(new NativeAd(context, new StaticNativeAd(unit, parameters.desiredAssets)));
                }
            }

            @Override
            public void onFailed(MoPubErrorCode errorCode) {
                if (listener != null) {
                    listener.onNativeFail(errorCode == MoPubErrorCode.NO_FILL ? NativeErrorCode.NETWORK_NO_FILL
                            : errorCode == MoPubErrorCode.MISSING_AD_UNIT_ID ? NativeErrorCode.INVALID_REQUEST_URL
                            : NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
