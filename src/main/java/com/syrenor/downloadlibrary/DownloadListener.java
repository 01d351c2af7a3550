package com.syrenor.downloadlibrary;

/**
 * Told by a task when it finishes: success, a stop that will be retried (194, 195, 198, 499), or
 * a failure.
 */
public interface DownloadListener {
    void onSuccess(DownloadInfo info);

    void onStopped(DownloadInfo info);

    void onFailed(String url, DownloadInfo info);
}
