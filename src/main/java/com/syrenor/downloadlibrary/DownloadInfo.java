/*
 * Snapshots a DownloadTask's fields into a serializable object that can ride in an intent extra.
 */
package com.syrenor.downloadlibrary;

import java.io.Serializable;

/**
 * A copy of a task's state that travels in the task broadcasts.
 */
public class DownloadInfo implements Serializable {
    public long downloadId;
    public String uri;
    public int status;
    public int httpCode;
    public String errorMsg;
    public String filePath;
    public String mimeType;
    public String title;
    public String description;
    public long totalBytes;
    public long currentBytes;

    DownloadInfo(DownloadTask task) {
        updateFrom(task);
    }

    /**
     * httpCode and errorMsg are not copied, so they keep whatever was set on this object, or 0 and
     * null.
     */
    void updateFrom(DownloadTask task) {
        downloadId = task.downloadId;
        uri = task.uri;
        status = task.status;
        filePath = task.filePath;
        mimeType = task.mimeType;
        title = task.title;
        description = task.description;
        totalBytes = task.totalBytes;
        currentBytes = task.currentBytes;
    }
}
