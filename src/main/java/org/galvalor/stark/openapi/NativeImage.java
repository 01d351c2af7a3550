/*
 * Pairs an image URL with an optional loaded Drawable; either may be null, and the no-argument
 * constructor leaves both unset.
 */
package org.galvalor.stark.openapi;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class NativeImage {
    private Drawable drawable;
    private String url;

    public NativeImage() {
    }

    public NativeImage(String url) {
        this(url, null);
    }

    public NativeImage(String url, Drawable drawable) {
        this.drawable = drawable;
        this.url = url;
    }

    public Drawable getDrawable() {
        // A BitmapDrawable whose bitmap was recycled is reported as null, so NativeImageHelper
        // falls back to loading the URL instead of drawing a dead bitmap.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            if(bitmapDrawable.getBitmap() != null && bitmapDrawable.getBitmap().isRecycled()) {
                return null;
            }
        }

        return drawable;
    }

    public String getUrl() {
        return url;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
