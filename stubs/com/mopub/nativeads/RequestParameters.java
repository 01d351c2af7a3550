// Stand-in for com.mopub.nativeads.RequestParameters (MoPub SDK): the assets a native request
// asks for; a native ad holds only those.
package com.mopub.nativeads;

import java.util.EnumSet;

public class RequestParameters {
    final EnumSet<NativeAdAsset> desiredAssets;

    public enum NativeAdAsset { TITLE, TEXT, CALL_TO_ACTION_TEXT, MAIN_IMAGE, ICON_IMAGE, STAR_RATING }

    RequestParameters(EnumSet<NativeAdAsset> desiredAssets) {
        this.desiredAssets = desiredAssets;
    }

    public static class Builder {
        private EnumSet<NativeAdAsset> desiredAssets = EnumSet.allOf(NativeAdAsset.class);

        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            desiredAssets = assets;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(desiredAssets);
        }
    }
}
