/*
 * Options for InterstitialWrapperAd's loader, where only the strategy and the game-ad cache list
 * can be set, each null until its setter runs. Because the options object keeps a reference to its
 * builder, two builds from one builder share values, and setter calls after build still change
 * what it reports.
 */
package org.galvalor.stark.openapi;

import java.util.ArrayList;

import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.SingleAdsInfo;

/**
 * Like RewardAdOptions, reads the Builder's fields live. The builder sets no timeouts: they stay
 * 0, which leaves them to the remote config, and sound stays muted.
 */
public class InterstitialWrapperAdOptions implements AdOptions {
    private Builder builder;

    InterstitialWrapperAdOptions(Builder builder) {
        this.builder = builder;
    }

    @Override
    public long getBestWaitingTime() {
        return 0;
    }

    @Override
    public String getDefaultStrategy() {
        return builder.defaultStrategy;
    }

    @Override
    public ArrayList<SingleAdsInfo> getGameAdCacheType() {
        // The stored list itself is returned, so changes made to it after setGameAdCacheType show
        // through.
        return builder.gameAdCacheType;
    }

    @Override
    public long getSourceTimeout() {
        return 0;
    }

    @Override
    public boolean isMuted() {
        return true;
    }

    public static final class Builder {
        private String defaultStrategy;
        private ArrayList<SingleAdsInfo> gameAdCacheType;

        public InterstitialWrapperAdOptions build() {
            return new InterstitialWrapperAdOptions(this);
        }

        public Builder setDefaultStrategy(String str) {
            this.defaultStrategy = str;
            return this;
        }

        public Builder setGameAdCacheType(ArrayList<SingleAdsInfo> gameAdCacheType) {
            this.gameAdCacheType = gameAdCacheType;
            return this;
        }
    }
}
