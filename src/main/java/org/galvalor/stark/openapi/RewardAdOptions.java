/*
 * Reward video settings implementing AdOptions, read live from the Builder that built them, so
 * changing that Builder afterwards changes the options too. Unlike the native options,
 * gameAdCacheType has a setter and starts null, so getGameAdCacheType returns null when it was
 * never set.
 */
package org.galvalor.stark.openapi;

import java.util.ArrayList;

import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.SingleAdsInfo;

public class RewardAdOptions implements AdOptions {
    /**
     * Kept by reference; build can be called more than once, and every result shares this builder.
     */
    private Builder builder;

    RewardAdOptions(Builder builder) {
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
        return builder.gameAdCacheType;
    }

    @Override
    public long getSourceTimeout() {
        return builder.sourceTimeout;
    }

    @Override
    public boolean isMuted() {
        return builder.muted;
    }

    public static final class Builder {
        /**
         * Both timing values default to 0 and defaultStrategy to null; muted defaults to true.
         */
        private long sourceTimeout;
        private long bestWaitingTime;
        private String defaultStrategy;
        private ArrayList<SingleAdsInfo> gameAdCacheType;
        private boolean muted = true;

        public RewardAdOptions build() {
            return new RewardAdOptions(this);
        }

        public Builder setBestWaitingTime(long j) {
            this.bestWaitingTime = j;
            return this;
        }

        public Builder setDefaultStrategy(String str) {
            this.defaultStrategy = str;
            return this;
        }

        /**
         * Stores the caller's list itself, so later edits to it show through the options.
         */
        public Builder setGameAdCacheType(ArrayList<SingleAdsInfo> gameAdCacheType) {
            this.gameAdCacheType = gameAdCacheType;
            return this;
        }

        public Builder setMuted(boolean z) {
            this.muted = z;
            return this;
        }

        public Builder setSourceTimeout(long j) {
            this.sourceTimeout = j;
            return this;
        }
    }
}
