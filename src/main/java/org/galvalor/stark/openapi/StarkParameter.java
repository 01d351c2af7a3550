/*
 * Carries the per-app values the SDK needs, built through the nested Builder: app version, channel
 * and product ids, a test ad id, debug switches, and regional and COPPA flags. Getters read
 * straight from the builder the object was made from, so later setter calls on that builder show
 * through. The two server URL getters return fixed defaults unless a StarkUrlHandler supplies a
 * non-empty URL. getAppVersionName is the only getter that validates its value, and it throws when
 * the value is missing.
 */
package org.galvalor.stark.openapi;

import android.text.TextUtils;

public class StarkParameter {
    public static final boolean DEBUG = false;
    public static final String TAG = "";
    private Builder builder;

    private StarkParameter(Builder builder) {
        this.builder = builder;
    }

    public String getAdOfferServerUrl() {
        // The handler is asked on every call rather than once, so it may return a different URL
        // each time. A null or empty answer falls back to this default.
        String url = "https://ad-server.example/api/athene/getAd";
        if (builder.starkUrlHandler != null) {
            String offerUrl = builder.starkUrlHandler.getAdOfferServerUrl();
            if (!TextUtils.isEmpty(offerUrl)) {
                url = offerUrl;
            }
        }
        return url;
    }

    public String getAdStrategyServerUrl() {
        // Uses the same fallback rule as getAdOfferServerUrl, applied to the strategy endpoint.
        String url = "https://ad-server.example/api/policy/getAd";
        if (builder.starkUrlHandler != null) {
            String strategyUrl = builder.starkUrlHandler.getAdStrategyServerUrl();
            if (!TextUtils.isEmpty(strategyUrl)) {
                url = strategyUrl;
            }
        }
        return url;
    }

    public String getAppVersionName() {
        // The version is checked when read, not at build(), so a missing version only fails when
        // this getter is called. Null and empty both throw IllegalArgumentException.
        if (TextUtils.isEmpty(builder.appVersionName)) {
            throw new IllegalArgumentException(
                    "StarkSdk need appVersionName(as 1.0.0.1001), check " +
                            "StarkConfiguration$StarkParameter$Builder#setAppVersionName");
        }
        return builder.appVersionName;
    }

    /**
     * Unset string fields return null and unset booleans return false, because the builder fields
     * have no initializers.
     */
    public String getChannelId() {
        return builder.channelId;
    }

    public String getFakeEIp() {
        return builder.fakeEIp;
    }

    public String getFakeIp() {
        return builder.fakeIp;
    }

    public String getProductId() {
        return builder.productId;
    }

    @Deprecated
    public String getProductTag() {
        return builder.productTag;
    }

    /**
     * Defaults to 0. StarkSDK.isStarkDebug treats any value above 0 as debug mode.
     */
    public int getStarkDebugType() {
        return builder.starkDebugType;
    }

    public String getTestAdId() {
        return builder.testAdId;
    }

    public boolean isCOPPA() {
        return builder.isCOPPA;
    }

    public boolean isEuropean() {
        return builder.european;
    }

    public boolean isStarkStrategyDebug() {
        return builder.starkStrategyDebug;
    }

    /**
     * Optional hook that lets the app override either server endpoint. Returning null or an empty
     * string keeps the default.
     */
    public interface StarkUrlHandler {
        String getAdOfferServerUrl();

        String getAdStrategyServerUrl();
    }

    public static final class Builder {
        private String appVersionName;
        private String channelId;
        private boolean european;
        private String fakeEIp;
        private String fakeIp;
        private boolean isCOPPA;
        private String productId;
        private String productTag;
        private int starkDebugType;
        private boolean starkStrategyDebug;
        private StarkUrlHandler starkUrlHandler;
        private String testAdId;

        /**
         * Hands over the builder itself, not a copy, so the built object and the builder share
         * state.
         */
        public StarkParameter build() {
            return new StarkParameter(this);
        }

        /**
         * @param appVersionName as 1.0.0.1001
         * @return Builder
         */
        public Builder setAppVersionName(String appVersionName) {
            this.appVersionName = appVersionName;
            return this;
        }

        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setEuropean(boolean european) {
            this.european = european;
            return this;
        }

        public Builder setFakeEIp(String fakeEIp) {
            this.fakeEIp = fakeEIp;
            return this;
        }

        public Builder setFakeIp(String fakeIp) {
            this.fakeIp = fakeIp;
            return this;
        }

        public Builder setIsCOPPA(boolean isCOPPA) {
            this.isCOPPA = isCOPPA;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        @Deprecated
        public Builder setProductTag(String productTag) {
            this.productTag = productTag;
            return this;
        }

        /**
         * Shorthand for debug type 1.
         */
        public Builder setStarkDebug() {
            setStarkDebugType(1);
            return this;
        }

        @Deprecated
        public Builder setStarkDebugMode(boolean starkDebugMode) {
            setStarkDebugType(starkDebugMode ? 1 : 0);
            return this;
        }

        /**
         * Any int is accepted without validation. The last setter called among the three debug
         * setters decides the value.
         */
        public Builder setStarkDebugType(int starkDebugType) {
            this.starkDebugType = starkDebugType;
            return this;
        }

        public Builder setStarkStrategyDebug(boolean starkStrategyDebug) {
            this.starkStrategyDebug = starkStrategyDebug;
            return this;
        }

        public Builder setStarkUrlHandler(StarkUrlHandler starkUrlHandler) {
            this.starkUrlHandler = starkUrlHandler;
            return this;
        }

        public Builder setTestAdId(String testAdId) {
            this.testAdId = testAdId;
            return this;
        }
    }
}
