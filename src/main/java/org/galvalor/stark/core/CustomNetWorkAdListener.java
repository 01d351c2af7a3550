package org.galvalor.stark.core;

/**
 * Result of one network load: the typed sub-interfaces add onAdLoaded.
 */
public interface CustomNetWorkAdListener<T> {
    void onAdFailed(AdErrorCode errorCode);
}
