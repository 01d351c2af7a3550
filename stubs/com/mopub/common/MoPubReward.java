// Stand-in for com.mopub.common.MoPubReward (MoPub SDK): the reward a completed rewarded video
// earns, as its ad unit lists it.
package com.mopub.common;

public class MoPubReward {
    private final String label;
    private final int amount;

    public MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
