/*
 * Public facade for loading native ads. The Builder gathers context, ids and options, and build
 * creates a NativeAdAdapter. Every loader call is forwarded to that adapter, and results arrive
 * through the NativeAdListener set with setAdListener.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import org.galvalor.stark.core.AdBaseLoaderApi;
import org.galvalor.stark.core.adapter.NativeAdAdapter;

public class NativeAdLoader implements AdBaseLoaderApi<NativeAdListener> {
    private NativeAdAdapter loader;

    NativeAdLoader(Context context, NativeAdAdapter loader) {
        this.loader = loader;
    }

    @Override
    public void destroy() {
        loader.destroy();
    }

    @Override
    public boolean isLoading() {
        return loader.isLoading();
    }

    @Override
    public void load() {
        loader.load();
    }

    @Override
    public void setAdListener(NativeAdListener listener) {
        loader.setAdListener(listener);
    }

    public static class Builder {
        private Context context;
        private String placementId;
        private String unitId;
        public NativeAdOptions mNativeAdOptions;

        public Builder(Context context, String unitId, String placementId) {
            this.context = context;
            this.placementId = placementId;
            this.unitId = unitId;
            // Defaults to options from an empty NativeAdOptions builder, so muted is true and both
            // prepare flags are false unless withNativeOptions replaces them.
            mNativeAdOptions = new NativeAdOptions.Builder().build();
        }

        public NativeAdLoader build() {
            // The adapter takes placementId before unitId, the reverse of this Builder's
            // constructor order.
            return new NativeAdLoader(context, new NativeAdAdapter(context, placementId, unitId, mNativeAdOptions));
        }

        public Builder withNativeOptions(NativeAdOptions options) {
            mNativeAdOptions = options;
            return this;
        }
    }
}
