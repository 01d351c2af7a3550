/*
 * Holds the request parameters for a native ad: the base parameters plus a container type and a
 * display style, which default to UN_KNOW and NATIVE_CARD.
 */
package org.galvalor.stark.core.natives;

import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.openapi.NativeAdOptions;

/**
 * 广告加载参数
 */

public class NativeRequestParameter extends BaseAdParameter {

    /**
     * Native广告的类型
     */
    public NativeAdOptions.NativeAdContainerType mNativeAdContainerType = NativeAdOptions.NativeAdContainerType.UN_KNOW;
    /**
     *Native广告的显示样式
     */
    public NativeAdOptions.NativeAdStyle mNativeAdStyle = NativeAdOptions.NativeAdStyle.NATIVE_CARD;


    public boolean isNativeBannerStyle(){
        // Reference comparison is valid for enum constants; with the default style this returns
        // false.
        return NativeAdOptions.NativeAdStyle.NATIVE_BANNER==mNativeAdStyle;
    }

    @Override
    public String toString() {
        // Starts from the superclass output; shouldPrepareIcon and shouldPrepareBanner are fields
        // inherited from BaseAdParameter.
        StringBuilder stringBuilder = new StringBuilder(super.toString());
        stringBuilder.append("\n NativeAdContainerType =");
        stringBuilder.append(mNativeAdContainerType);
        stringBuilder.append("\n mNativeAdStyle =");
        stringBuilder.append(mNativeAdStyle);
        stringBuilder.append("\n shouldPrepareIcon =");
        stringBuilder.append(shouldPrepareIcon);
        stringBuilder.append("\n shouldPrepareBanner =");
        stringBuilder.append(shouldPrepareBanner);
        return stringBuilder.toString();
    }
}
