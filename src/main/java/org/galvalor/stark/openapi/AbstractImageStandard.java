/*
 * Results come back through NativeImageBridge callbacks: IResult typed File for a download,
 * IResult typed Bitmap for a decoded image, and ImageBridgeListener for a batch preload of several
 * URLs. loadLocalResource alone takes a resource id and writes into the given view with no
 * callback.
 */
package org.galvalor.stark.openapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Contract of a pluggable image loader; ImageLoadFactory creates one per call through the public
 * no-arg constructor.
 */
public abstract class AbstractImageStandard {
    public abstract void downloadOnly(Context context, String url, NativeImageBridge.IResult<File> loadMonitor);

    public abstract void loadImage(Context context, String url, ImageView imageView, Drawable defaultMainImage, Drawable defaultErrorImage, NativeImageBridge.IResult<Bitmap> imageBridgeResult);

    public abstract void loadImage(Context context, String url, NativeImageBridge.IResult<Bitmap> imageBridgeResult);

    public abstract void loadLocalResource(Context context, Integer resId, ImageView imageView);

    public abstract void preLoadImage(Context context, ArrayList<String> urls, NativeImageBridge.ImageBridgeListener listener);
}
