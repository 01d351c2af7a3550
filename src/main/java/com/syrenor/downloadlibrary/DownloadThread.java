/*
 * Downloads one byte range of a task over HTTP on its own thread and writes it into the shared
 * target file at that range's offset. run calls runDownload, which resolves the URL and calls
 * connect. connect follows redirects, sends range headers and, on a 200 or 206, hands the body to
 * handleResponse, which seeks and streams 16 KB chunks through writeChunk. Progress, final status,
 * failure count and HTTP code are kept in the segment's ThreadInfo and posted to the task.
 * Failures travel as DownloadException status codes, and runDownload maps retryable ones to a
 * retry status. The task's control and status fields are checked between chunks, so a pause or
 * cancel stops the loop.
 */
package com.syrenor.downloadlibrary;

import android.content.ContentValues;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import unnamed.ExceptionLogger;

public class DownloadThread extends Thread {
    private final Context context;
    private final DownloadEnvironment connectivity;
    private final DownloadTask task;
    private final DownloadCallback progressTracker;
    /**
     * Segment this thread owns; its byte count and result fields are updated as the download goes
     * and are passed back to the task.
     */
    private DownloadInfoUtils.ThreadInfo threadInfo;
    /**
     * Read after every chunk; when set, the next chunk triggers a network check, and
     * verifyTaskStatus clears it.
     */
    private volatile boolean needsStatusCheck;
    private DrmConverter drmConverter;
    /**
     * Last HTTP status received, copied into threadInfo.httpCode when the outcome is reported.
     */
    private int responseCode;

    /**
     * Returns res when the header is missing or not a number; a missing header gives null, which
     * parseLong also rejects with NumberFormatException.
     */
    public static long parseLongHeader(URLConnection conn, String header, long res) {
        String str = conn.getHeaderField(header);
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            return res;
        }
    }

    protected DownloadThread(Context context, DownloadEnvironment connectivity, DownloadTask task, DownloadCallback progressTracker, DownloadInfoUtils.ThreadInfo threadInfo) {
        this.context = context;
        this.connectivity = connectivity;
        this.task = task;
        this.progressTracker = progressTracker;
        this.threadInfo = threadInfo;
    }

    private String userAgent() {
        // Uses the task's own user agent, falling back to a fixed mobile-browser string.
        return this.task.userAgent != null ? this.task.userAgent : "Mozilla/5.0 (Linux; U; Android 4.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
    }

    /**
     * Trims, lower-cases and drops any parameters after the first ';'. Example: " Text/HTML;
     * charset=UTF-8" becomes "text/html".
     */
    public static String normalizeMimeType(String type) {
        if (type == null) {
            return null;
        } else {
            type = type.trim().toLowerCase(Locale.ROOT);
            int semicolonIndex = type.indexOf(59);
            if (semicolonIndex != -1) {
                type = type.substring(0, semicolonIndex);
            }

            return type;
        }
    }

    /**
     * Stores the outcome in threadInfo before posting, so the task receives status, failure count,
     * retry delay and HTTP code together.
     */
    private void notifyStatus(DownloadRequest request, int status, String errorMsg, int failedNum) {
        this.threadInfo.status = status;
        this.threadInfo.failedCount = failedNum;
        this.threadInfo.retryAfter = (long) request.retryAfter;
        this.threadInfo.httpCode = this.responseCode;
        this.task.postStatusChange(this.threadInfo, errorMsg);
    }

    /**
     * Failure to open the body maps to 495, and failure to open or write the file maps to 492.
     * Both the stream and the file are closed in finally even when writeStream throws.
     */
    private void handleResponse(DownloadRequest request, HttpURLConnection conn) throws DownloadException {
        InputStream entityStream;
        try {
            entityStream = conn.getInputStream();
        } catch (IOException e) {
            throw new DownloadException(495, e);
        }

        RandomAccessFile file = null;

        try {
            file = new RandomAccessFile(new File(request.filePath), "rw");
            // The write position is the segment start plus the bytes this segment already holds,
            // so a resumed segment continues where it stopped. Example: startPos 1,000,000 and
            // currentBytes 250,000 seek to 1,250,000.
            file.seek(this.threadInfo.startPos + request.currentBytes);
            this.writeStream(file, request, entityStream);
        } catch (FileNotFoundException e) {
            ExceptionLogger.log(e);
            throw new DownloadException(492, e);
        } catch (IOException e) {
            ExceptionLogger.log(e);
            throw new DownloadException(492, e);
        } finally {
            StorageDirs.closeQuietly(entityStream);
            StorageDirs.closeQuietly(file);
        }

    }

    /**
     * Reads until end of stream. After each chunk it writes the data, advances both the request's
     * and threadInfo's byte counts, maybe reports progress, then checks for pause or cancel, which
     * ends the loop by throwing.
     */
    private void writeStream(RandomAccessFile file, DownloadRequest request, InputStream entityStream) throws DownloadException {
        // The DRM converter is prepared once per response; a DRM type with no converter fails with
        // 406 before any byte is read.
        if (DownloadUtils.isDrmMime(request.mimeType)) {
            this.drmConverter = DrmConverter.create(this.context, request.mimeType);
            if (this.drmConverter == null) {
                throw new DownloadException(406, "Mimetype " + request.mimeType + " can not be converted.");
            }
        }

        byte[] data = new byte[16384];

        while (true) {
            int bytesRead = this.readStream(request, data, entityStream);
            if (bytesRead == -1) {
                this.reportFinished(request);
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        ExceptionLogger.log(e);
                    }
                }
                break;
            }

            // Marks that this attempt made progress; runDownload then resets the failure count
            // instead of raising it.
            request.wroteData = true;
            this.writeChunk(file, request, data, bytesRead);
            request.currentBytes += bytesRead;
            this.threadInfo.currentBytes = request.currentBytes;
            this.maybeReportProgress(request);
            this.checkPausedOrCanceled(request);
        }

    }

    /**
     * On a read error the task's byte count is saved to the provider and the network is checked
     * first, so a lost network surfaces as 195. Otherwise DRM streams fail with 489, since they
     * cannot resume, and other streams fail with 495, which runDownload treats as retryable.
     */
    private int readStream(DownloadRequest request, byte[] data, InputStream entityStream) throws DownloadException {
        try {
            int bytesRead = entityStream.read(data);
            return bytesRead;
        } catch (IOException e) {
            ContentValues values = new ContentValues();
            values.put("current_bytes", this.task.currentBytes);
            this.context.getContentResolver().update(this.task.getContentUri(), values, null, null);
            this.verifyTaskStatus();
            if (this.needsDrmConversion(request)) {
                throw new DownloadException(489, "Failed reading response: " + e + "; unable to resume", e);
            } else {
                throw new DownloadException(495, "Failed reading response: " + e, e);
            }
        }
    }

    /**
     * Space is checked before writing. The first failure runs verifySpace and tries again; a later
     * failure raises 492, or 490 when the task status is 490.
     */
    private void writeChunk(RandomAccessFile file, DownloadRequest request, byte[] data, int bytesRead) throws DownloadException {
        boolean retry = false;
        this.progressTracker.verifySpaceBeforeWrite(this.task.destination, request.filePath, bytesRead);
        byte[] temp = data;

        while (true) {
            try {
                // Checking temp == data converts a chunk only once; on the retry pass temp already
                // holds converted bytes and is written as it is.
                if (DownloadUtils.isDrmMime(this.task.mimeType) && temp == data) {
                    temp = this.drmConverter.convert(temp, bytesRead);
                    if (temp == null) {
                        throw new DownloadException(492, "Error converting drm data.");
                    }

                    bytesRead = temp.length;
                }

                file.length();
                file.write(temp, 0, bytesRead);
                return;
            } catch (Exception e) {
                if (!retry) {
                    this.progressTracker.verifySpace(this.task.destination, request.filePath, bytesRead);
                    retry = true;
                    continue;
                }

                if (this.task.status != 490) {
                    throw new DownloadException(492, "Failed to write data: " + e);
                }
                throw new DownloadException(490, "download canceled");
            }
        }

    }

    /**
     * Statuses runDownload may turn into a retry: 495 from network and read errors, 500 and 503
     * from the server, and 499.
     */
    public static boolean isRetryableError(int status) {
        switch (status) {
            case 495:
            case 499:
            case 500:
            case 503:
                return true;
            default:
                return false;
        }
    }

    /**
     * status starts at 491, and a Throwable that is not a DownloadException keeps that value
     * because its catch leaves status alone. A DownloadException brings its own status. A
     * retryable one updates the failure count, and while task.retryCount is below getMaxConcurrent
     * and the status is not 499, it becomes 194 if the same network type is still connected, or
     * 195 otherwise. The finally block always reports the outcome.
     */
    private void runDownload() {
        int status = 491;
        DownloadRequest request = new DownloadRequest(this.task, this.threadInfo);
        int failedNum = this.threadInfo.failedCount;
        String errorMsg = null;

        try {
            NetworkInfo activeInfo = this.connectivity.getActiveNetworkInfo(this.task.uid);
            if (activeInfo != null) {
                request.networkType = activeInfo.getType();
            }

            try {
                if (TextUtils.isEmpty(this.task.uriLocation)) {
                    // A set uriLocation takes precedence over the task's original uri.
                    request.url = new URL(this.task.uri);
                } else {
                    request.url = new URL(this.task.uriLocation);
                }
            } catch (MalformedURLException e) {
                throw new DownloadException(400, e);
            }

            this.connect(request);
            status = 200;
        } catch (DownloadException e) {
            errorMsg = e.getMessage();
            String logMessage = "Aborting request for download " + this.task.downloadId + ": " + errorMsg;
            status = e.getStatus();
            if (isRetryableError(status)) {
                // A failure after data was written resets the count to 1, so only attempts that
                // make no progress accumulate. Example: from 2, a failure without data gives 3,
                // and one with data gives 1.
                if (request.wroteData) {
                    failedNum = 1;
                } else {
                    ++failedNum;
                }

                this.threadInfo.failedCount = failedNum;
                if (this.task.retryCount < DownloadConfig.getMaxConcurrent(this.context) && status != 499) {
                    NetworkInfo info = this.connectivity.getActiveNetworkInfo(this.task.uid);
                    if (info != null && info.getType() == request.networkType && info.isConnected()) {
                        status = 194;
                    } else {
                        status = 195;
                    }
                }
            }
        } catch (Throwable e) {
            StackTraceElement[] traceElements = e.getStackTrace();
            String stackTraceString;
            if (traceElements != null) {
                StringBuilder builder = new StringBuilder();
                int traceCount = 0;
                // only the first seven frames are kept
                for (int idx = 0; idx < traceElements.length && traceCount < 7; ++idx) {
                    builder.append(traceElements[idx].toString());
                    ++traceCount;
                }

                stackTraceString = builder.toString();
            } else {
                stackTraceString = e.getMessage();
            }

            errorMsg = stackTraceString;
            String logMessage = "Exception for id " + this.task.downloadId + ": " + stackTraceString;
        } finally {
            if (status == 200) {
                // Only a completed download counts as a network operation in TrafficStats.
                TrafficStats.incrementOperationCount(1);
            }

            this.notifyStatus(request, status, errorMsg, failedNum);
        }

    }

    /**
     * Runs under the task lock after each chunk: control 1 stops with 193, paused, and status 490
     * or the deleted flag stop with 490, canceled.
     */
    private void checkPausedOrCanceled(DownloadRequest request) throws DownloadException {
        synchronized (this.task) {
            if (this.task.control == 1) {
                throw new DownloadException(193, "download paused by owner");
            }

            if (this.task.status == 490 || this.task.deleted) {
                throw new DownloadException(490, "download canceled");
            }
        }

        if (this.needsStatusCheck) {
            this.verifyTaskStatus();
        }

    }

    private void readRetryAfter(DownloadRequest request, HttpURLConnection conn) {
        // A missing or unparsable Retry-After gives -1 from getHeaderFieldInt, which is clamped to
        // 0 so the stored delay is never negative.
        request.retryAfter = conn.getHeaderFieldInt("Retry-After", -1);
        if (request.retryAfter < 0) {
            request.retryAfter = 0;
        }

    }

    /**
     * Clears the flag first; any result other than OK throws 195 carrying the result's name.
     */
    private void verifyTaskStatus() throws DownloadException {
        this.needsStatusCheck = false;
        DownloadTask.NetworkCheckResult networkCheck = this.task.checkNetwork();
        if (networkCheck != DownloadTask.NetworkCheckResult.OK) {
            throw new DownloadException(195, networkCheck.name());
        }
    }

    private void maybeReportProgress(DownloadRequest request) {
        long timeNow = SystemClock.elapsedRealtime();
        // Progress is posted only once more than 4096 bytes and more than one second have passed
        // since the last report. Example: 10,000 bytes within 500 ms posts nothing.
        if (request.currentBytes - request.lastReportedBytes > 4096L && timeNow - request.lastReportTime > 1000L) {
            this.task.postChunkProgress(this.threadInfo);
            request.lastReportedBytes = request.currentBytes;
            request.lastReportTime = timeNow;
        }

    }

    private void applyRequestHeaders(DownloadRequest request, HttpURLConnection conn) {
        // Task headers with an empty name or value are skipped.
        for (Pair sHeader : this.task.getHeaders()) {
            if (!TextUtils.isEmpty((CharSequence) sHeader.second) && !TextUtils.isEmpty((CharSequence) sHeader.first)) {
                conn.addRequestProperty((String) sHeader.first, (String) sHeader.second);
            }
        }

        if (conn.getRequestProperty("User-Agent") == null) {
            conn.addRequestProperty("User-Agent", this.userAgent());
        }

        // Asks for an unencoded body so the bytes received line up with the file offsets named in
        // Range.
        conn.setRequestProperty("Accept-Encoding", "identity");
        conn.setRequestProperty("Accept", "*/*");
        // Without range support the download restarts: the byte count is zeroed and any existing
        // file is deleted.
        if (!this.task.supportsRange) {
            request.currentBytes = 0L;
            if (!TextUtils.isEmpty(this.task.filePath)) {
                File file = new File(this.task.filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        } else {
            // The range starts at the segment start plus the bytes already written, and maxConn is
            // the segment count. Example: startPos 0, currentBytes 500, endPos 999 on index 0 of 2
            // sends "bytes=500-999"; on the last index it sends "bytes=500-".
            String maxConnStr = "bytes=" + (request.currentBytes + this.threadInfo.startPos) + '-';
            int maxConn = DownloadConfig.getNetworkType(this.context);
            if (this.task.threadSegments != null) {
                maxConn = this.task.threadSegments.size();
            }

            // the last segment is left open-ended
            if (this.threadInfo.index < maxConn - 1) {
                maxConnStr = maxConnStr + this.threadInfo.endPos;
            }

            conn.addRequestProperty("Range", maxConnStr);
        }

        // resumed lets connect reject a full HTML page returned for a resumed request.
        if (request.currentBytes > 0L) {
            request.resumed = true;
        }

        if (request.etag != null) {
            conn.addRequestProperty("If-Match", request.etag);
        }

    }

    private void reportFinished(DownloadRequest request) {
        this.task.postChunkProgress(this.threadInfo);
    }

    private boolean needsDrmConversion(DownloadRequest request) {
        return DownloadUtils.isDrmMime(request.mimeType);
    }

    /**
     * Restarts from threadInfo's byte count and loops. Each pass checks the network, opens a fresh
     * connection with automatic redirects off, sends headers and acts on the response code. The
     * connection is disconnected in finally on every path. The counter is tested before it is
     * incremented, so at most seven requests are sent.
     */
    protected void connect(DownloadRequest request) throws DownloadException {
        request.reset();
        request.currentBytes = this.threadInfo.currentBytes;

        HttpURLConnection conn;
        // redirects and unhandled response codes go round again
        while (true) {
            if (request.redirectCount++ >= 7) {
                throw new DownloadException(497, "Too many redirects");
            }

            conn = null;

            try {
                this.verifyTaskStatus();
                conn = (HttpURLConnection) request.url.openConnection();
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(DownloadConfig.getConnectTimeout(this.context));
                conn.setReadTimeout(DownloadConfig.getReadTimeout(this.context));
                this.applyRequestHeaders(request, conn);
                this.responseCode = conn.getResponseCode();
                switch (this.responseCode) {
                    case 200:
                        // A resumed request answered with a 200 HTML page fails with 499, which
                        // runDownload does not turn into a retry status.
                        if (request.resumed && "text/html".equals(normalizeMimeType(conn.getContentType()))) {
                            throw new DownloadException(499, "network is not available");
                        }

                        // A 200 carries the whole file, so it is accepted only when this segment
                        // starts at byte 0 with nothing written; otherwise the range was ignored
                        // and 489 is raised.
                        if (this.threadInfo.startPos + request.currentBytes > 0L) {
                            throw new DownloadException(489, "Requested range not honored");
                        }

                        this.handleResponse(request, conn);
                        return;
                    case 206:
                        this.handleResponse(request, conn);
                        return;
                    case 301:
                    case 302:
                    case 303:
                    case 307:
                        String headerField = conn.getHeaderField("Location");
                        // Location is resolved against the current URL, so relative redirects
                        // work, and spaces are then escaped as %20.
                        request.url = new URL(request.url, headerField);
                        String corrStr = request.url.toString().replace(" ", "%20");
                        request.url = new URL(corrStr);
                        // Only a permanent redirect replaces the stored urlString.
                        if (this.responseCode == 301) {
                            request.urlString = request.url.toString();
                        }
                        break;
                    case 416:
                        throw new DownloadException(489, "Requested range not satisfiable");
                    case 500:
                        throw new DownloadException(500, conn.getResponseMessage());
                    case 503:
                        this.readRetryAfter(request, conn);
                        throw new DownloadException(503, conn.getResponseMessage());
                    default:
                        DownloadException.throwUnhandledHttpError(this.responseCode, conn.getResponseMessage());
                }
            } catch (IOException e) {
                // Any IOException, including a malformed redirect URL, becomes 495, which is
                // retryable.
                throw new DownloadException(495, e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }

            }
        }

    }

    public void run() {
        // Runs the transfer at a lowered priority so it yields to foreground work.
        Process.setThreadPriority(10);
        this.runDownload();
    }

    /**
     * State of one attempt at a segment: current URL, byte counts, redirect count, retry delay and
     * progress-report marks.
     */
    static class DownloadRequest {
        public URL url;
        public String urlString;
        public String mimeType;
        public String filePath;
        public String etag;
        public int retryAfter = 0;
        public boolean wroteData = false;
        public long contentLength = -1L;
        public long currentBytes = 0L;
        public boolean resumed = false;
        public int redirectCount;
        public long lastReportedBytes = 0L;
        public long lastReportTime = 0L;
        public int networkType = 1;

        public DownloadRequest(DownloadTask task, DownloadInfoUtils.ThreadInfo threadInfo) {
            this.mimeType = DownloadThread.normalizeMimeType(task.mimeType);
            this.urlString = task.uri;
            this.filePath = task.filePath;
            this.currentBytes = threadInfo.currentBytes;
        }

        /**
         * Clears only the length and redirect count; currentBytes, resumed and wroteData carry
         * over.
         */
        public void reset() {
            this.contentLength = -1L;
            this.redirectCount = 0;
        }
    }
}
