package com.syrenor.downloadlibrary;

import java.io.Serializable;

/**
 * A copy of a task's state that travels in the task broadcasts. The task writes the readable
 * fields; a, c, d, e, f and g carry them under the names the listeners of k read, and are filled
 * by shorten() before a listener is called.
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

    /** status */
    public int a;
    /** download id */
    public long c;
    /** status, as the failure reason */
    public int d;
    /** local file path */
    public String e;
    /** bytes so far */
    public long f;
    /** total bytes, -1 when unknown */
    public long g;

    DownloadInfo(DownloadTask task) {
        updateFrom(task);
    }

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

    DownloadInfo shorten() {
        a = status;
        c = downloadId;
        d = status;
        e = filePath;
        f = currentBytes;
        g = totalBytes;
        return this;
    }
}
