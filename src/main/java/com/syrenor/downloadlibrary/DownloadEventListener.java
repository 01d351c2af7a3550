package com.syrenor.downloadlibrary;

/**
 * Listener of DownloadManager2, called on the main thread for each task broadcast.
 */
public interface DownloadEventListener {
    void onProgress(DownloadInfo info);

    void onCompleted(DownloadInfo info);

    /** paused by the owner */
    void onPaused(DownloadInfo info);

    void onPending(DownloadInfo info);

    void onFailed(DownloadInfo info);

    /** waiting to retry, for a network or for space */
    void onWaiting(DownloadInfo info);

    void onCreated(long id);

    void onStarted(long id);

    void onCancelled(long id);
}
