/*
 * Holds the SDK setup made through the nested Builder: the StarkParameter, the ad sources to
 * initialize, a brand flag and a listener that decides whether ads may load. The configuration
 * reads through to the builder it was made from. Changing that builder after build() therefore
 * also changes what an already built configuration returns.
 */
package org.galvalor.stark.openapi;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.common.StarkControl;

public class StarkConfiguration {
    private Builder builder;

    private StarkConfiguration(Builder builder) {
        this.builder = builder;
    }

    public StarkParameter getStarkParameter() {
        return builder.starkParameter;
    }

    public List<String> getToInitSourceList() {
        return builder.toInitSourceList;
    }

    public boolean isABrand() {
        return builder.aBrand;
    }

    public IAllowLoaderAdListener shouldIAllowLoaderAd() {
        return builder.allowLoaderAdListener;
    }

    public static final class Builder {
        private IAllowLoaderAdListener allowLoaderAdListener;
        private StarkParameter starkParameter;
        private boolean aBrand = false;
        private List<String> toInitSourceList = new ArrayList<String>();

        public StarkConfiguration build() {
            return new StarkConfiguration(this);
        }

        /**
         * Copies the given entries into the builder's own list and replaces earlier ones. A null
         * list throws NullPointerException from addAll.
         */
        public Builder withAdSourceListToInit(List<String> toInitSourceList) {
            this.toInitSourceList.clear();
            this.toInitSourceList.addAll(toInitSourceList);
            return this;
        }

        /**
         * Besides storing the listener, this hands it to StarkControl at once, so it takes effect
         * at call time even if build() is never called.
         */
        public Builder withAllowLoaderAdListener(IAllowLoaderAdListener listener) {
            allowLoaderAdListener = listener;
            StarkControl.setAllowLoaderAdListener(allowLoaderAdListener);
            return this;
        }

        public Builder withIsABrand(boolean isABrand) {
            this.aBrand = isABrand;
            return this;
        }

        public Builder withStarkParameter(StarkParameter starkParameter) {
            this.starkParameter = starkParameter;
            return this;
        }
    }
}
