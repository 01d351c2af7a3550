/*
 * Read-only view of native ad settings implementing AdOptions. Each getter reads straight from the
 * Builder that built the object, so that Builder is shared state: changing it after build also
 * changes every options object it produced. The two nested enums describe the ad's layout style
 * and the kind of container that hosts it.
 */
package org.galvalor.stark.openapi;

import java.util.ArrayList;

import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.SingleAdsInfo;

public class NativeAdOptions implements AdOptions {
    /**
     * Kept by reference, not copied; build may be called repeatedly, and all results observe the
     * same builder.
     */
    private Builder builder;
    
    NativeAdOptions(Builder builder) {
        this.builder = builder;
    }

    @Override
    public long getBestWaitingTime() {
        return builder.bestWaitingTime;
    }

    @Override
    public String getDefaultStrategy() {
        return builder.defaultStrategy;
    }

    @Override
    public ArrayList<SingleAdsInfo> getGameAdCacheType() {
        // Returns the Builder's own list, so additions made through it alter these options.
        return builder.gameAdCacheType;
    }

    public NativeAdContainerType getNativeAdContainerType() {
        return builder.nativeAdContainerType;
    }

    public NativeAdStyle getNativeAdStyle() {
        return builder.nativeAdStyle;
    }

    @Override
    public long getSourceTimeout() {
        return builder.sourceTimeout;
    }

    @Override
    public boolean isMuted() {
        return builder.muted;
    }

    public boolean shouldPrepareBanner() {
        return builder.prepareBanner;
    }

    public boolean shouldPrepareIcon() {
        return builder.prepareIcon;
    }

    public static enum NativeAdStyle {
        NATIVE_CARD,NATIVE_BANNER
    }

    public static enum NativeAdContainerType {
        ACTIVITY_LIST, ACTIVITY_CARD, WINDOW_FOR_LIST, WINDOW_FOR_CARD, UN_KNOW;
    }

    public static final class Builder {
        
        /**
         * No default style is set, so getNativeAdStyle returns null unless setNativeAdStyle is
         * called.
         */
        private NativeAdStyle nativeAdStyle;
        private boolean prepareIcon = false;
        private boolean prepareBanner = false;
        /**
         * UN_KNOW is the fallback when no container type is given.
         */
        private NativeAdContainerType nativeAdContainerType = NativeAdContainerType.UN_KNOW;

        /**
         * Both timing values default to 0 when never set.
         */
        private long sourceTimeout;
        private boolean muted = true;
        private String defaultStrategy;
        private long bestWaitingTime;
        /**
         * Starts empty, and this Builder has no setter for it, so it stays empty unless a caller
         * edits the list returned by getGameAdCacheType.
         */
        private ArrayList<SingleAdsInfo> gameAdCacheType = new ArrayList<>();

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }

        public Builder setBestWaitingTime(long j) {
            this.bestWaitingTime = j;
            return this;
        }

        public Builder setDefaultStrategy(String str) {
            this.defaultStrategy = str;
            return this;
        }

        public Builder setMuted(boolean z) {
            this.muted = z;
            return this;
        }

        public Builder setNativeAdContainer(NativeAdContainerType nativeAdContainerType) {
            this.nativeAdContainerType = nativeAdContainerType;
            return this;
        }

        public Builder setNativeAdStyle(NativeAdStyle nativeAdStyle) {
            this.nativeAdStyle = nativeAdStyle;
            return this;
        }

        public Builder setPrepareBanner(boolean prepareBanner) {
            this.prepareBanner = prepareBanner;
            return this;
        }

        public Builder setPrepareIcon(boolean prepareIcon) {
            this.prepareIcon = prepareIcon;
            return this;
        }
        
        public Builder setSourceTimeout(long j) {
            this.sourceTimeout = j;
            return this;
        }
    }
}
