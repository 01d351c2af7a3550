/*
 * Carries the host's ad layout into the SDK as one immutable value. Builder takes the required
 * main view in its constructor and each element id through a chained setter. build copies the
 * current values into final fields, so later setter calls leave an already built binder unchanged,
 * and one builder can produce several binders.
 */
package org.galvalor.stark.openapi;

import android.view.View;

/**
 * The host's layout for a native ad: the main view and the ids of the element views under it.
 * An id left unset stays 0 and finds no view.
 */
public class NativeViewBinder {
    public final View mainView;
    public final int titleId;
    public final int textId;
    public final int iconImageId;
    public final int mediaViewId;
    public final int callToActionId;
    public final int adChoiceViewGroupId;

    /**
     * Example: new Builder(v).titleId(5).build() gives titleId 5, and textId, iconImageId,
     * mediaViewId, callToActionId and adChoiceViewGroupId 0.
     */
    private NativeViewBinder(Builder builder) {
        mainView = builder.mainView;
        titleId = builder.titleId;
        textId = builder.textId;
        iconImageId = builder.iconImageId;
        mediaViewId = builder.mediaViewId;
        callToActionId = builder.callToActionId;
        adChoiceViewGroupId = builder.adChoiceViewGroupId;
    }

    public static final class Builder {
        private final View mainView;
        private int titleId;
        private int textId;
        private int iconImageId;
        private int mediaViewId;
        private int callToActionId;
        private int adChoiceViewGroupId;

        /**
         * mainView can only be set here, so every binder built from this builder shares it.
         */
        public Builder(View mainView) {
            this.mainView = mainView;
        }

        public Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder textId(int textId) {
            this.textId = textId;
            return this;
        }

        public Builder iconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        public Builder mediaViewId(int mediaViewId) {
            this.mediaViewId = mediaViewId;
            return this;
        }

        public Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public Builder adChoiceViewGroupId(int adChoiceViewGroupId) {
            this.adChoiceViewGroupId = adChoiceViewGroupId;
            return this;
        }

        public NativeViewBinder build() {
            return new NativeViewBinder(this);
        }
    }
}
