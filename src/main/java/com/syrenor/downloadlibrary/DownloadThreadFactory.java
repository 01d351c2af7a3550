/*
 * Builds a DownloadThread from the given context, environment, task, callback and segment record
 * without starting it.
 */
package com.syrenor.downloadlibrary;

import android.content.Context;

class DownloadThreadFactory {

    public static DownloadThread create(Context context, DownloadEnvironment connectivity, DownloadTask task, DownloadCallback progressTracker, DownloadInfoUtils.ThreadInfo threadInfo) {
        DownloadThread threadInstance = new DownloadThread(context, connectivity, task, progressTracker, threadInfo);
        return threadInstance;
    }
}
