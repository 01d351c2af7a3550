/*
 * Supplies image loader instances for the image layer. A class registered through putImageLoader
 * is instantiated reflectively on each createImageLoader call. When no class is registered, or
 * instantiation fails, it falls back to the Glide adapter if the Glide class can be found. The
 * registered class lives in a static field, so it is shared by every caller of INSTANCE.
 * createDefaultImageLoader yields null when Glide is absent, and createImageLoader throws only
 * when nothing is registered as well.
 */
package org.galvalor.stark.common.image;

import android.util.Log;

import org.galvalor.stark.common.image.adapter.glide.ImageAdapterGlide;
import org.galvalor.stark.openapi.AbstractImageStandard;

/**
 * Create ImageLoad Factory
 */
public final class ImageLoadFactory {

    private static final boolean DEBUG = false;

    private static String TAG = "ImageLoadFactory";

    public static final ImageLoadFactory INSTANCE;

    /**
     * Static, so a registration made through putImageLoader applies process-wide; null means no
     * custom adapter is set.
     */
    private static Class<? extends AbstractImageStandard> imageLoader = null;

    private ImageLoadFactory() {
    }

    static {
        INSTANCE = new ImageLoadFactory();
        TAG = "ImageLoadFactory";
    }

    /**
     * Create default picture loader
     */
    public AbstractImageStandard createDefaultImageLoader() {

        AbstractImageStandard defaultImageLoader = null;
        AbstractImageStandard imageLoader = null;
        try {
            // Class.forName throws ClassNotFoundException rather than returning null when Glide is
            // missing, so the catch branch is the absent case and leaves imageLoader null.
            if (Class.forName("com.bumptech.glide.Glide") != null) {
                imageLoader = new ImageAdapterGlide();
            }
        } catch (ClassNotFoundException e) {
            if(DEBUG){
                Log.e(TAG, "#createDefaultImageLoader: Error " + e);
            }
        }
        defaultImageLoader = imageLoader;
        return defaultImageLoader;
    }

    /**
     * create final image loader
     */
    public AbstractImageStandard createImageLoader() {
        if (imageLoader == null) {
            AbstractImageStandard defaultImageLoader = createDefaultImageLoader();
            if (defaultImageLoader != null) {
                return defaultImageLoader;
            }
            // Reached only when no adapter class is registered and Glide cannot be found.
            throw new IllegalArgumentException("Please select the default picture frame");
        }
        try {
            // Needs an accessible no-argument constructor on the registered class, and builds a
            // new instance on every call.
            return imageLoader.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            // fall back to the default loader below
        }
        // Reflection failed, so this can still return null if Glide is also absent; no exception
        // is thrown on this path.
        return createDefaultImageLoader();

    }

    /**
     * set custom image adapter
     */
    public void putImageLoader(Class<? extends AbstractImageStandard> adapter) {
        // A null argument is ignored, so an earlier registration stays in place.
        if (adapter != null) {
            this.imageLoader = adapter;
        }
    }

}
