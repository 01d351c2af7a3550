/*
 * Receives the one outcome of a position's load: the wrapped ad or an error code.
 */
package org.galvalor.stark.core;

public interface AdLoaderWrapperListener<T extends BaseWrapperAd> {
    void onAdLoaded(T ad);

    void onAdFail(AdErrorCode errorCode);
}
