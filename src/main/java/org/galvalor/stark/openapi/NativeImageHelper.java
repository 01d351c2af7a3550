/*
 * Static front end for image loading. Each method asks ImageLoadFactory for a loader at call time
 * and forwards to it; when the factory yields null, the call does nothing and no callback fires.
 * init registers the loader class the factory uses. All ImageView overloads funnel into the
 * five-argument URL version, and the NativeImage variant tries the image's own drawable before
 * falling back to its URL.
 */
package org.galvalor.stark.openapi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import java.util.ArrayList;

import org.galvalor.stark.common.Preconditions;
import org.galvalor.stark.common.image.ImageLoadFactory;

public class NativeImageHelper {
    /**
     * Fetches the URL without binding it to a view; the outcome goes to result.
     */
    public static void downloadOnly(@NonNull Context context, @NonNull String url, final NativeImageBridge.IResult result) {
        AbstractImageStandard imageLoader = ImageLoadFactory.INSTANCE.createImageLoader();
        if (imageLoader != null) {
            imageLoader.downloadOnly(context, url, result);
        }
    }

    /**
     * Stores the loader class in the factory that every other method here consults.
     */
    public static void init(Class<? extends AbstractImageStandard> imageLoader) {
        ImageLoadFactory.INSTANCE.putImageLoader(imageLoader);
    }

    public static void loadImage(@NonNull Context context, @NonNull String url, final NativeImageBridge.IResult result) {
        AbstractImageStandard imageLoader = ImageLoadFactory.INSTANCE.createImageLoader();

        if (imageLoader != null) {
            imageLoader.loadImage(context, url, result);
        }
    }

    /**
     * This and the following short overloads fill any missing default drawable, error drawable or
     * callback with null.
     */
    public static void loadImage(@NonNull ImageView imageView, @NonNull String url) {
        loadImage(imageView, url, null, null, null);
    }

    public static void loadImage(@NonNull ImageView imageView, @NonNull String url, Drawable defaultDrawable) {
        loadImage(imageView, url, defaultDrawable, null, null);
    }

    public static void loadImage(@NonNull ImageView imageView, @NonNull String url, Drawable defaultDrawable, Drawable errorDrawable) {
        loadImage(imageView, url, defaultDrawable, errorDrawable, null);
    }

    /**
     * 加载图片
     *
     * @param imageView
     * @param url
     * @param defaultDrawable 默认图
     * @param errorDrawable   错误图
     * @param callback
     */
    public static void loadImage(@NonNull ImageView imageView, @NonNull String url, Drawable defaultDrawable, Drawable errorDrawable, final NativeImageBridge.IResult callback) {
        // Uses the non-throwing checks. A null view makes the call return quietly, while a null
        // url shows errorDrawable and returns without touching the loader or the callback.
        if (Preconditions.NoThrow.checkNotNull(imageView, "Cannot load image into null ImageView")) {
            // 地址非法处理
            if (!Preconditions.NoThrow.checkNotNull(url, "Cannot load image with null url")) {
                imageView.setImageDrawable(errorDrawable);
                return;
            }

            AbstractImageStandard imageLoader = ImageLoadFactory.INSTANCE.createImageLoader();
            // The loader gets the view's application context rather than its Activity context;
            // with no context or no loader, the request is dropped silently.
            if(imageView.getContext() != null && imageLoader != null) {
                imageLoader.loadImage(imageView.getContext().getApplicationContext(), url, imageView, defaultDrawable, errorDrawable, callback);
            }
        }
    }

    public static void loadImage(@NonNull ImageView imageView, @NonNull String url, Drawable defaultDrawable, @Nullable NativeImageBridge.IResult callback) {
        loadImage(imageView, url, defaultDrawable, null, callback);
    }

    public static void loadImage(@NonNull ImageView imageView, @NonNull String url, NativeImageBridge.IResult callback) {
        loadImage(imageView, url, null, null, callback);
    }

    public static void loadImage(@NonNull ImageView imageView, @NonNull NativeImage nativeImage) {
        loadImage(imageView, nativeImage,null, null, null);
    }

    public static void loadImage(@NonNull ImageView imageView, @NonNull NativeImage nativeImage, Drawable defaultDrawable, Drawable errorDrawable, final NativeImageBridge.IResult callback) {
        if (Preconditions.NoThrow.checkNotNull(imageView, "Cannot load image into null ImageView")
                && Preconditions.NoThrow.checkNotNull(nativeImage, "Cannot load image into null nativeImage")) {
            // A usable drawable (non-null and not a recycled bitmap) is set directly and the
            // callback is not invoked; otherwise the URL is loaded with the given placeholders.
            if (nativeImage != null && nativeImage.getDrawable() != null) {
                imageView.setImageDrawable(nativeImage.getDrawable());
            } else {
                // 加载网络图片
                loadImage(imageView, nativeImage.getUrl(), defaultDrawable, errorDrawable, callback);
            }
        }
    }

    /**
     * drawId is passed unchanged to the loader's loadLocalResource together with the view.
     */
    public static void loadLocalImage(@NonNull Context context, @NonNull Integer drawId, ImageView imageView) {
        AbstractImageStandard imageLoader = ImageLoadFactory.INSTANCE.createImageLoader();
        if (imageLoader != null) {
            imageLoader.loadLocalResource(context, drawId, imageView);
        }
    }

    /**
     * The whole URL list goes to the loader in one call; the listener learns the result through
     * onImagesCached or onImagesFailedToCache.
     */
    public static void preCacheImages(@NonNull Context context, @NonNull ArrayList<String> urls, @NonNull NativeImageBridge.ImageBridgeListener listener) {
        AbstractImageStandard imageLoader = ImageLoadFactory.INSTANCE.createImageLoader();
        if (imageLoader != null) {
            imageLoader.preLoadImage(context, urls, listener);
        }
    }
}
