package org.galvalor.stark.openapi;

import java.util.ArrayList;

import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.SingleAdsInfo;

/**
 * Like RewardAdOptions, reads the Builder's fields live. Timeouts stay 0, which leaves them to
 * the remote config.
 */
public class InterstitialWrapperAdOptions implements AdOptions {
    private Builder builder;

    InterstitialWrapperAdOptions(Builder builder) {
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
        private long sourceTimeout;
        private long bestWaitingTime;
        private String defaultStrategy;
        private ArrayList<SingleAdsInfo> gameAdCacheType;
        private boolean muted = true;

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
