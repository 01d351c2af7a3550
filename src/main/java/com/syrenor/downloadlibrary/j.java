package com.syrenor.downloadlibrary;

/**
 * Listener of k, called on the main thread for each task broadcast.
 */
public interface j {
    /** progress */
    void a(DownloadInfo info);

    /** completed */
    void b(DownloadInfo info);

    /** paused by the owner */
    void c(DownloadInfo info);

    /** pending */
    void d(DownloadInfo info);

    /** failed */
    void e(DownloadInfo info);

    /** waiting to retry, for a network or for space */
    void f(DownloadInfo info);

    /** created */
    void a(long id);

    /** started */
    void b(long id);

    /** cancelled */
    void c(long id);
}
