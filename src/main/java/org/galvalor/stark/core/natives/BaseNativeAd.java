/*
 * Abstract base for a native ad. It holds the creative's tracking URLs, image URLs, text, type
 * flags and star rating as plain fields that a loader fills through the final setters, plus an
 * optional event listener. Subclasses supply prepare, clear and destroy to bind views, unbind them
 * and release resources. The notify methods pass clicks and impressions to whichever listener is
 * set at that moment. Nothing here validates values, so every getter returns null (or false for
 * the flags) until its setter is called.
 */
package org.galvalor.stark.core.natives;

import android.view.View;

import java.util.List;

import org.galvalor.stark.core.BaseAd;
import org.galvalor.stark.openapi.NativeEventListener;

/**
 * 所有Native广告的基类
 */

public abstract class BaseNativeAd extends BaseAd<NativeRequestParameter> {

    // 广告点击跳转链接
    private String clickTrackingUrl;
    // 广告展示链接
    private String impressionTrackingUrl;
    // 广告背景图片的图片地址
    private String mainImageUrl;
    // icon图片地址
    private String iconImageUrl;
    // 点击行动按钮
    private String callToAction;
    //广告标题
    private String title;
    //广告描述文字
    private String text;

    private String offerResourceId;

    private boolean installOffer;
    private boolean banner;
    private boolean nativeFlag;
    private String realNativeType;
    /**
     * Holds a single listener: each setNativeEventListener call replaces the previous one instead
     * of adding to it.
     */
    private NativeEventListener nativeEventListener;
    /**
     * A boxed Double, so null means no rating was supplied, which is different from a rating of
     * zero.
     */
    private Double starRating;

    /**
     *
     * @param nativeEventListener 广告点击和展示的回调
     */
    public final void setNativeEventListener(NativeEventListener nativeEventListener) {
        // Passing null here turns both notify methods into no-ops.
        this.nativeEventListener = nativeEventListener;
    }

    /**
     * Subclasses attach the ad to the holder's views and the given list; the wildcard bound
     * accepts a list of any View subtype.
     */
    public abstract void prepare(final NativeStaticViewHolder nativeStaticViewHolder, final List<? extends View> views);

    /**
     * Called when the Native would record click.
     */
    public void notifyAdClicked() {
        // The null check lets a subclass report a click before a listener is registered, or with
        // none at all; such events are dropped, not queued.
        if (nativeEventListener != null) {
            nativeEventListener.onAdClicked();
        }
    }

    /**
     * Called when the Native ad impression would record.
     */
    public void notifyAdImpressed() {
        // Follows the same rule as clicks: with no listener set, the impression is not recorded
        // anywhere in this class.
        if (nativeEventListener != null) {
            nativeEventListener.onAdImpressed();
        }
    }

    /**
     * 调用对Native的View进行clear操作
     */
    public abstract void clear(View nativeView);


    public final boolean isNative() {
        // Stored separately from banner, so both flags may be true, or neither.
        return nativeFlag;
    }

    public final void setNative(boolean nativeFlag) {
        this.nativeFlag = nativeFlag;
    }

    public final boolean isBanner() {
        return banner;
    }

    public final void setBanner(boolean banner) {
        this.banner = banner;
    }

    /**
     * @return true 是Offer
     */
    public final boolean isInstallOffer() {
        return installOffer;
    }

    public final void setInstallOffer(boolean installOffer) {
        this.installOffer = installOffer;
    }

    public final Double getStarRating() {
        return starRating;
    }

    public final void setStarRating(Double starRating) {
        this.starRating = starRating;
    }


    public final String getMainImageUrl() {
        return mainImageUrl;
    }

    public final void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }



    public final String getIconImageUrl() {
        return iconImageUrl;
    }

    public final void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }



    /**
     * @return The click-tracking url.
     */
    public final String getClickTrackingUrl() {
        return clickTrackingUrl;
    }

    public final void setClickTrackingUrl(String clickTrackingUrl) {
        this.clickTrackingUrl = clickTrackingUrl;
    }

    /**
     * @return The impression-tracking URL.
     */
    public final String getImpressionTrackingUrl() {
        return impressionTrackingUrl;
    }

    public final void setImpressionTrackingUrl(String impressionTrackingUrl) {
        this.impressionTrackingUrl = impressionTrackingUrl;
    }

    /**
     * 返回title
     *
     * @return The title literal string.
     */
    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * 广告描述 text
     *
     * @return The text literal string.
     */
    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getCallToAction() {
        return callToAction;
    }

    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    /**
     * @return The real Native type.
     */
    public final String getRealNativeType() {
        return realNativeType;
    }

    public final void setRealNativeType(String realNativeType) {
        this.realNativeType = realNativeType;
    }

    /**
     * The getOfferResourceId is the resourceId of the offer;
     */
    public final String getOfferResourceId() {
        return offerResourceId;
    }

    public final void setOfferResourceId(String offerResourceId) {
        this.offerResourceId = offerResourceId;
    }

    public final NativeEventListener getNativeEventListener() {
        return nativeEventListener;
    }

    /**
     * Abstract, so each subclass decides what to release; this class does not reset any of its
     * fields here.
     */
    public abstract void destroy();

    @Override
    public String toString() {
        // Builds a multi-line dump with one field per line; starRating, installOffer and the
        // listener are left out. A null string field prints as "null" because StringBuilder.append
        // does so.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n ClickTrackingUrl = ");
        stringBuilder.append(clickTrackingUrl);

        stringBuilder.append("\n ImpressionTrackingUrl = ");
        stringBuilder.append(impressionTrackingUrl);

        stringBuilder.append("\n MainImageUrl = ");
        stringBuilder.append(mainImageUrl);

        stringBuilder.append("\n IconImageUrl = ");
        stringBuilder.append(iconImageUrl);

        stringBuilder.append("\n CallToAction = ");
        stringBuilder.append(callToAction);

        stringBuilder.append("\n Title = ");
        stringBuilder.append(title);

        stringBuilder.append("\n Text = ");
        stringBuilder.append(text);

        stringBuilder.append("\n OfferResourceId = ");
        stringBuilder.append(offerResourceId);

        stringBuilder.append("\n isBanner = ");
        stringBuilder.append(banner);


        stringBuilder.append("\n isNative = ");
        stringBuilder.append(nativeFlag);

        stringBuilder.append("\n RealNativeType = ");
        stringBuilder.append(realNativeType);

        return stringBuilder.toString();
    }
}
