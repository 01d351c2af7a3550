/*
 * Groups two callback interfaces: one reports batch image pre-caching, the other a generic success
 * value or an exception with a message.
 */
package org.galvalor.stark.openapi;

import java.util.ArrayList;

public class NativeImageBridge {
    public interface ImageBridgeListener {
        void onImagesCached(ArrayList<NativeImage> arrayList);

        void onImagesFailedToCache();
    }

    public interface IResult<T> {
        void onFail(Exception e, String s);

        void onSuccess(T t);
    }
}
