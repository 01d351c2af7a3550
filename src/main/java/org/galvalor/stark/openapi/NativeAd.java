/*
 * Wraps a BaseStaticNativeAd behind a public API. Almost every getter forwards to it. clear,
 * destroy and both prepare overloads first check isDestroyed, so they do nothing on an ad already
 * torn down. A caller binds views with prepare, receives click and impression callbacks through
 * setNativeEventListener, and ends with destroy. isEffectiveOffer combines four delegated flags to
 * tell whether the ad can still be shown for the first time.
 */
package org.galvalor.stark.openapi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.List;

import org.galvalor.stark.athena.adapter.AthenaNative;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;

public class NativeAd extends BaseWrapperAd {
    final BaseStaticNativeAd mBaseStaticNativeAd;
    final Context mContext;

    public NativeAd(Context context, BaseStaticNativeAd baseNativeAd) {
        // Only the application context is kept, so an Activity passed in is not held by this ad.
        mContext = context.getApplicationContext();
        mBaseStaticNativeAd = baseNativeAd;
    }

    public void clear(@NonNull final View view) {
        if (!isDestroyed()) {
            mBaseStaticNativeAd.clear(view);
        }
    }

    public void destroy() {
        if (!isDestroyed()) {
            // The listener is detached before the underlying ad is destroyed, so callbacks fired
            // during or after teardown have no listener to reach.
            mBaseStaticNativeAd.setNativeEventListener(null);
            mBaseStaticNativeAd.destroy();
        }
    }

    public BaseStaticNativeAd getBaseStaticNativeAd() {
        return mBaseStaticNativeAd;
    }

    public String getCallToAction() {
        return mBaseStaticNativeAd.getCallToAction();
    }

    public String getDeepLinkUrl() {
        // Only the Athena adapter's ad type carries a deep link; for every other source an empty
        // string is returned.
        if(mBaseStaticNativeAd instanceof AthenaNative.AthenaStaticNativeAd) {
            return ((AthenaNative.AthenaStaticNativeAd)mBaseStaticNativeAd).getDeepLinkUrl();
        }
        return "";
    }

    public NativeImage getIconImage() {
        return mBaseStaticNativeAd.getIconImage();
    }

    public String getIconImageUrl() {
        return mBaseStaticNativeAd.getIconImageUrl();
    }

    public NativeImage getMainImage() {
        return mBaseStaticNativeAd.getMainImage();
    }

    public String getMainImageUrl() {
        return mBaseStaticNativeAd.getMainImageUrl();
    }

    public String getPlacementId() {
        return mBaseStaticNativeAd.getPlacementId();
    }

    public String getRealNativeType() {
        return mBaseStaticNativeAd.getRealNativeType();
    }

    public String getSampleClassName() {
        return mBaseStaticNativeAd.sampleClassName;
    }

    public String getSourceTag() {
        return mBaseStaticNativeAd.sourceTag;
    }

    public double getStarRating() {
        // A missing rating maps to 0.0, so a caller cannot tell an unrated ad from one rated zero.
        return mBaseStaticNativeAd.getStarRating() != null ? mBaseStaticNativeAd.getStarRating().doubleValue() : 0.0;
    }

    public String getText() {
        return mBaseStaticNativeAd.getText();
    }

    public String getTitle() {
        return mBaseStaticNativeAd.getTitle();
    }

    public String getUnitId() {
        return mBaseStaticNativeAd.getUnitId();
    }

    public int getWeight() {
        return mBaseStaticNativeAd.weight;
    }

    public boolean isBanner() {
        return mBaseStaticNativeAd.isBanner();
    }

    public boolean isDestroyed() {
        return mBaseStaticNativeAd.isDestroyed();
    }

    public boolean isEffectiveOffer() {
        // True only while the ad is alive and unexpired and has recorded neither a click nor an
        // impression; for example, an ad already shown once returns false even if it has not
        // expired.
        return !isDestroyed() && !isExpired() && !isRecordedClicked() && !isRecordedImpression();
    }

    @Override
    public boolean isExpired() {
        return mBaseStaticNativeAd.isExpired();
    }

    public boolean isInstallOffer() {
        return mBaseStaticNativeAd.isInstallOffer();
    }

    public boolean isNative() {
        return mBaseStaticNativeAd.isNative();
    }

    public boolean isRecordedClicked() {
        return mBaseStaticNativeAd.isRecordedClicked();
    }

    public boolean isRecordedImpression() {
        return mBaseStaticNativeAd.isRecordedImpression();
    }

    public void prepare(@NonNull NativeViewBinder nativeViewBinder) {
        if(!isDestroyed()) {
            // The destroyed check is repeated in the two-argument form, so this overload only adds
            // a null view list.
            prepare(nativeViewBinder, null);
        }
    }

    public void prepare(@NonNull NativeViewBinder nativeViewBinder, @NonNull List<View> list) {
        if (!isDestroyed()) {
            NativeStaticViewHolder.Companion companion = NativeStaticViewHolder.Companion;
            View mainView = nativeViewBinder.mainView;

            // The binder's mainView and the binder itself go to the companion factory, which
            // builds the view holder that the base ad prepares together with the given view list.
            NativeStaticViewHolder staticViewHolder = companion.fromViewBinder(mainView, nativeViewBinder);
            mBaseStaticNativeAd.prepare(staticViewHolder, list);
        }
    }

    public void setNativeEventListener(@Nullable NativeEventListener nativeEventListener) {
        mBaseStaticNativeAd.setNativeEventListener(nativeEventListener);
    }
}
