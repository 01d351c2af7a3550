/*
 * Holds a context, a view holder and a MoPub ad from its constructor and offers two independent
 * binding steps. mopubNativePrepare hands the two image URLs to whichever of the holder's media
 * and icon containers exist, and skips a missing one. nativeAdPrepare works only with a
 * StaticNativeAd that has a privacy click URL: it builds a new ImageView, loads the privacy icon
 * into it when that icon's URL is set, and replaces whatever the AdChoices group held.
 */
package org.galvalor.stark.mopub.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;

import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.openapi.AdIconView;
import org.galvalor.stark.openapi.NativeMediaView;
import org.galvalor.stark.openapi.NativeImageHelper;

/**
 * Binds a MoPub native ad's images and its privacy information (AdChoices) icon into the host's
 * native layout.
 */
class AdChoicesBinder {
    private final Context mContext;
    private final NativeStaticViewHolder mHolder;
    private final NativeAd mNativeAd;

    AdChoicesBinder(Context context, NativeStaticViewHolder holder, NativeAd nativeAd) {
        mContext = context;
        mHolder = holder;
        mNativeAd = nativeAd;
    }

    /**
     * The main image into the layout's media view, the icon into its icon view.
     */
    void mopubNativePrepare(String mainImageUrl, String iconImageUrl) {
        NativeMediaView mediaView = mHolder.getMediaView();
        if (mediaView != null) {
            mediaView.addMediaView(mHolder, mainImageUrl);
        }
        AdIconView iconView = mHolder.getAdIconView();
        if (iconView != null) {
            iconView.addAIconView(mHolder, iconImageUrl);
        }
    }

    /**
     * MoPub's privacy information icon into the layout's AdChoices group; a tap opens its page.
     */
    void nativeAdPrepare(String mainImageUrl, String iconImageUrl) {
        ViewGroup adChoice = mHolder.getAdChoiceViewGroup();
        // The type test comes before the cast below; a non-static ad, or a layout without an
        // AdChoices group, leaves the group untouched.
        if (adChoice == null || !(mNativeAd.getBaseNativeAd() instanceof StaticNativeAd)) {
            return;
        }
        StaticNativeAd ad = (StaticNativeAd) mNativeAd.getBaseNativeAd();
        final String clickUrl = ad.getPrivacyInformationIconClickThroughUrl();
        if (TextUtils.isEmpty(clickUrl)) {
            return;
        }
        ImageView privacy = new ImageView(mContext);
        // With no icon image URL the view stays blank but is still added and still clickable.
        if (!TextUtils.isEmpty(ad.getPrivacyInformationIconImageUrl())) {
            NativeImageHelper.loadImage(privacy, ad.getPrivacyInformationIconImageUrl());
        }
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed when mContext is not an Activity,
                // such as an application context.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        adChoice.removeAllViews();
        adChoice.addView(privacy);
    }
}
