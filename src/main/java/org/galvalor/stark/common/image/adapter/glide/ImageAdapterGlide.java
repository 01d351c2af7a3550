/*
 * Implements the image-loading contract on Glide's request builder with GlideAnimation-style
 * targets. Each instance override delegates to a static helper that builds one Glide request,
 * mostly bound to the application context. Results return to callers through NativeImageBridge
 * callbacks fired from the Glide targets: onSuccess or onFail for single requests, and
 * onImagesCached or onImagesFailedToCache for a batch preload. Only glideLoadResourceId uses the
 * caller's context directly, and it reports nothing back.
 */
package org.galvalor.stark.common.image.adapter.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.galvalor.stark.openapi.AbstractImageStandard;
import org.galvalor.stark.openapi.NativeImage;
import org.galvalor.stark.openapi.NativeImageBridge;

/**
 * ImageLoad Adapter of Glide
 */
public class ImageAdapterGlide extends AbstractImageStandard {


    /**
     * Fetches url into Glide's disk cache and hands back the cached File; loadMonitor may be null,
     * in which case the outcome is simply dropped.
     */
    public static void glideDownloadOnly(final Context context, final String url, final NativeImageBridge.IResult<File> loadMonitor) {

        Glide.with(context.getApplicationContext())
                .load(url)
                .downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        if (loadMonitor != null) {
                            // The failing url is passed along so a shared monitor can tell which
                            // request failed.
                            loadMonitor.onFail(e, url);
                        }
                    }

                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        if (loadMonitor != null) {
                            loadMonitor.onSuccess(resource);
                        }
                    }


                });

    }

    /**
     * Returns without any callback when imageView or context is null. The callback is held only
     * weakly, so a pending request does not keep the listener alive; if it has been collected, the
     * outcome is silently dropped.
     */
    public static void glideLoadImage(final Context context, final String url, ImageView imageView, final Drawable defaultMainImage, final Drawable defaultErrorImage, final NativeImageBridge.IResult<Bitmap> imageBridgeResult) {
        if (imageView == null || context == null) {
            return;
        }
        final WeakReference<NativeImageBridge.IResult<Bitmap>> weakReference = new WeakReference<NativeImageBridge.IResult<Bitmap>>(imageBridgeResult);
        // Decodes as a bitmap, shows the placeholder while loading and the error drawable on
        // failure, caches source data on disk and centre-crops to the view.
        Glide.with(context.getApplicationContext())
                .load(url).asBitmap().placeholder(defaultMainImage).error(defaultErrorImage).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.HIGH).centerCrop()
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        if (weakReference.get() != null) {
                            weakReference.get().onFail(e, url);
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The super call puts the bitmap into the view before the listener hears
                        // of it.
                        super.onResourceReady(resource, glideAnimation);
                        if( weakReference.get() != null){
                            weakReference.get().onSuccess(resource);
                        }
                    }

                });
    }

    /**
     * 加载一个url图片
     *
     * @param url              图片url
     * @param imageBridgeResult 图片加载结果回调
     */
    public static void glideLoadImage(Context context, final String url,
                               final NativeImageBridge.IResult<Bitmap> imageBridgeResult) {
        if (context == null) {
            return;
        }
        // With no view, the result reaches the caller only through imageBridgeResult, which is
        // held strongly and is called without a null check, so it must not be null.
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                imageBridgeResult.onFail(e, url);
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                imageBridgeResult.onSuccess(resource);
            }
        };
        Glide.with(context.getApplicationContext())
                .load(url).asBitmap().dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.HIGH).centerCrop().into(target);
    }


    /**
     * 加载本地资源id
     *
     * @param resourceId 资源文件ID
     * @param imageView  显示的图片view
     */
    public static void glideLoadResourceId(Context context, Integer resourceId, ImageView imageView) {
        // Uses the given context rather than the application context, skips the memory cache, and
        // does not check context for null.
        Glide.with(context).load(resourceId).skipMemoryCache(true).dontAnimate().into(imageView);
    }

    /**
     * 图片预加载
     *
     * @param context      上下文
     * @param imageUrlList url列表
     * @param imageListener    预加载监听器
     */
    public static void glidePreLoadImage(final Context context, final ArrayList<String> imageUrlList, final NativeImageBridge.ImageBridgeListener imageListener) {
        // Invalid input returns without calling the listener at all, not even a failure callback.
        if (context == null || imageUrlList == null || imageUrlList.isEmpty() || imageListener == null) {
            return;
        }

        // Starts at the URL count, and every success or failure decrements it; for example, three
        // URLs that all succeed count down 2, 1, 0, and the third success reports all three
        // images.
        final AtomicInteger imageCounter = new AtomicInteger(imageUrlList.size());
        final AtomicBoolean anyFailures = new AtomicBoolean(false);
        final ArrayList<NativeImage> imageContainers = new ArrayList<NativeImage>();
        for (final String url : imageUrlList) {
            // An empty url reports failure at once and ends the loop, but requests already started
            // for earlier urls keep running; the flag stops them from reporting success or a
            // second failure.
            if (TextUtils.isEmpty(url)) {
                anyFailures.set(true);
                imageListener.onImagesFailedToCache();
                return;
            }

            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                    NativeImage imageContainer = new NativeImage(url, new BitmapDrawable(context.getResources(), resource));
                    // Images are appended in the order their loads finish, not in list order.
                    imageContainers.add(imageContainer);
                    int numberOfImagesRemaining = imageCounter.decrementAndGet();

                    // For two URLs where the first fails, the count reaches 0 on the second
                    // success, but the failure flag blocks onImagesCached.
                    if (numberOfImagesRemaining == 0 && !anyFailures.get()) {
                        imageListener.onImagesCached(imageContainers);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // getAndSet makes onImagesFailedToCache fire at most once per batch, however
                    // many loads fail.
                    final boolean alreadyFailed = anyFailures.getAndSet(true);
                    imageCounter.decrementAndGet();
                    if (!alreadyFailed) {
                        imageListener.onImagesFailedToCache();
                    }
                }
            };
            Glide.with(context.getApplicationContext())
                    .load(url).asBitmap().dontAnimate().priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(target);
        }
    }


    @Override
    public void downloadOnly(Context context, final String url, NativeImageBridge.IResult<File> loadMonitor) {
        ImageAdapterGlide.glideDownloadOnly(context, url, loadMonitor);
    }

    @Override
    public void loadImage(Context context, final String url, ImageView imageView, Drawable defaultMainImage, Drawable defaultErrorImage, final NativeImageBridge.IResult<Bitmap> imageBridgeResult) {
        ImageAdapterGlide.glideLoadImage(context, url, imageView, defaultMainImage, defaultErrorImage, imageBridgeResult);
    }

    @Override
    public void loadImage(Context context, final String url, final NativeImageBridge.IResult<Bitmap> imageBridgeResult) {
        ImageAdapterGlide.glideLoadImage(context, url, imageBridgeResult);
    }

    @Override
    public void loadLocalResource(Context context, Integer resourceId, ImageView imageView) {
        ImageAdapterGlide.glideLoadResourceId(context, resourceId, imageView);
    }

    @Override
    public void preLoadImage(Context context, ArrayList<String> imageUrlList, NativeImageBridge.ImageBridgeListener imageListener) {
        ImageAdapterGlide.glidePreLoadImage(context, imageUrlList, imageListener);
    }
    
}
