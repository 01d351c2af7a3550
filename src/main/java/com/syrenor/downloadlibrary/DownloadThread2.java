/*
 * Probes a download's URL on its own thread before the transfer starts. run sends HEAD requests
 * and follows redirects by hand for up to seven passes. On a 200 it reads the headers into the
 * task (type, ETag, size, range support), settles the target file name and path, and calls
 * prepareSegments. Every outcome other than success is reported once through taskInfo.postResult
 * with a status code: 400 for a bad URL, 495 for an I/O failure, 497 for too many redirects, 491
 * for anything unexpected, or the server's 500 or 503.
 */
package com.syrenor.downloadlibrary;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.ExceptionLogger;

public class DownloadThread2 extends Thread {
    private Context context;
    private DownloadTask taskInfo;
    /**
     * Incremented at the top of every request pass, so it is 1 on the first request and greater
     * than 1 only after a redirect was followed.
     */
    private int redirectCount;
    private DownloadCallback callback;
    /**
     * Last HTTP status received, passed to postResult alongside the error code; 0 if no response
     * arrived.
     */
    private int responseCode;
    private String mimeType;

    public DownloadThread2(Context context, DownloadTask info, DownloadCallback callback) {
        taskInfo = info;
        this.context = context;
        this.callback = callback;
    }

    private String getUserAgent() {
        String ua = taskInfo.userAgent;
        // Used only when the task names no user agent of its own.
        if (ua == null) {
            ua = "Mozilla/5.0 (Linux; U; Android 4.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
        }
        return ua;
    }

    private void readHeaders(HttpURLConnection conn) {
        // The mime type stays on the thread, not in the task, until prepareFile decides whether to
        // adopt it.
        mimeType = DownloadThread.normalizeMimeType(conn.getContentType());
        taskInfo.etag = conn.getHeaderField("ETag");
        if (conn.getHeaderField("Transfer-Encoding") == null) {//无编码头部，有下载总大小
            // A missing Content-Length also yields -1, so the no-size event fires in that case
            // too.
            taskInfo.totalBytes = DownloadThread.parseLongHeader(conn, "Content-Length", -1L);
        } else {
            taskInfo.totalBytes = -1;//有编码头部，无下载总大小
        }

        String disposition = conn.getHeaderField("Content-Disposition");
        // The name hint is filled in only when empty. It becomes a file URI inside the download
        // directory, which is created first if missing.
        if (TextUtils.isEmpty(taskInfo.hint)) {
            String filename = FileNameResolver.resolve(taskInfo.uri, disposition, mimeType);
            File file = new File(StorageDirs.getDownloadDir(context));
            if (!file.exists()) {
                file.mkdirs();
            }
            taskInfo.hint = Uri.withAppendedPath(Uri.fromFile(file), filename).toString();
        }

        if ("bytes".equals(conn.getHeaderField("Accept-Ranges"))) {
            taskInfo.supportsRange = true;
        } else {//不支持从断点下载，则重头开始下载
            taskInfo.supportsRange = false;
            // Resuming is impossible without byte ranges, so progress resets and any partial file
            // is deleted so that new data is not appended to stale data.
            taskInfo.currentBytes = 0;
            if (!TextUtils.isEmpty(taskInfo.filePath)) {
                File tmp = new File(taskInfo.filePath);
                if (tmp.exists()) {
                    tmp.delete();
                }
            }

        }

        if (taskInfo.totalBytes == -1) {
            DownloadBroadcasts.sendNoSize(context,taskInfo.downloadId,taskInfo.uri);
        }

    }

    private void prepareFile(HttpURLConnection conn) throws DownloadException {
        readHeaders(conn);
        // The path is kept only when ranges are supported and the previous file still exists;
        // otherwise a fresh path is resolved.
        if (!taskInfo.supportsRange || TextUtils.isEmpty(taskInfo.filePath) || !new File(taskInfo.filePath).exists()) {
            // The extension is rewritten when a redirect led to a different mime type, or when the
            // hint ends in .bin.
            if ((redirectCount > 1 && !TextUtils.equals(taskInfo.mimeType, mimeType)) ||
                    (taskInfo.hint != null && taskInfo.hint.endsWith(".bin"))) {
                if (!TextUtils.isEmpty(mimeType)) {
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String exFromMime = mimeTypeMap.getExtensionFromMimeType(mimeType);
                    // Extensions "bin" and "null" are rejected so a generic type never replaces
                    // the name's ending.
                    if (exFromMime != null && exFromMime.length() != 0 && !"null".equals(exFromMime) && !"bin".equals(exFromMime)) {
                        int dotIndex = taskInfo.hint.lastIndexOf(".");
                        int slashIndex = taskInfo.hint.lastIndexOf("/");
                        // Comparing with the last slash keeps a dot in a directory name from being
                        // taken as the extension. With type application/pdf, ".../file.bin"
                        // becomes ".../file.pdf" and ".../file" becomes ".../file.pdf".
                        String base = dotIndex > slashIndex ? taskInfo.hint.substring(0, dotIndex + 1) : taskInfo.hint + ".";
                        taskInfo.hint = base + exFromMime;
                        taskInfo.mimeType = mimeType;
                    }
                }
            }
            taskInfo.filePath = DownloadRandom.resolveFile(
                    context,
                    taskInfo.uri, taskInfo.hint,
                    null,
                    null,
                    taskInfo.mimeType,
                    taskInfo.destination,
                    taskInfo.totalBytes,
                    callback
            );
        }
    }

    private void readRetryAfter(HttpURLConnection conn) {
        // Retry-After in seconds becomes milliseconds; an absent header gives -1000, which is
        // clamped to 0 below.
        taskInfo.methodFlags = conn.getHeaderFieldInt("Retry-After", -1) * 1000L;
        if (taskInfo.methodFlags < 0) {
            taskInfo.methodFlags = 0;
        }
    }

    private void applyRequestHeaders(HttpURLConnection conn) {
        for (Pair<String, String> header : taskInfo.getHeaders()) {
            // Headers with an empty name or value are skipped.
            if (!TextUtils.isEmpty(header.second)) {
                if (!TextUtils.isEmpty(header.first)) {
                    conn.addRequestProperty(header.first, header.second);
                }
            }
        }

        // The default user agent applies only when the task's headers did not set one.
        if (conn.getRequestProperty("User-Agent") == null) {
            conn.addRequestProperty("User-Agent", getUserAgent());
        }

        // Asking for identity encoding keeps the server from compressing, so Content-Length
        // describes the stored bytes.
        conn.setRequestProperty("Accept-Encoding", "identity");

        conn.setRequestProperty("Accept", "*/*");

    }

    @Override
    public void run() {
        try {
            URL url;
            try {
                // Spaces are escaped before parsing; a URL that still fails to parse ends with
                // code 400.
                taskInfo.uri = taskInfo.uri.toString().replace(" ", "%20");
                url = new URL(taskInfo.uri);
            } catch (MalformedURLException e) {
                throw new DownloadException(400, e);
            }

            // The post-increment allows passes at counts 0 to 6, seven requests in all, before the
            // 497 failure.
            while (redirectCount++ < 7) {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    // Redirects are followed manually so each Location can be recorded and
                    // resolved.
                    conn.setInstanceFollowRedirects(false);
                    conn.setConnectTimeout(DownloadConfig.getConnectTimeout(context));
                    conn.setReadTimeout(DownloadConfig.getReadTimeout(context));
                    // HEAD fetches headers only; no body is read here.
                    conn.setRequestMethod("HEAD");
                    applyRequestHeaders(conn);
                    responseCode = conn.getResponseCode();
                    switch (responseCode) {
                        case 200:
                            if (taskInfo.totalBytes >= -1) {
                                DownloadBroadcasts.sendRunning(context,taskInfo.downloadId);
                            }
                            prepareFile(conn);
                            taskInfo.prepareSegments();
                            // Returning ends the thread without posting any result.
                            return;
                        case 301:
                        case 302:
                        case 303:
                        case 307:
                            // Location may be relative, so it is resolved against the current URL
                            // before spaces are escaped.
                            String location = conn.getHeaderField("Location");
                            //处理location包含空格的情况
                            location = new URL(url, location).toString();
                            String newLocation = location.toString().replace(" ", "%20");
                            url = new URL(newLocation);
                            taskInfo.uriLocation = newLocation;
                            // Only a permanent 301 replaces the task's stored URI; other redirects
                            // update uriLocation alone.
                            if (responseCode == 301) {
                                taskInfo.uri = url.toString();
                            }
                            break;
                        case 500:
                            throw new DownloadException(500, conn.getResponseMessage());
                        case 503:
                            // The retry delay is stored in the task before the 503 is posted.
                            readRetryAfter(conn);
                            throw new DownloadException(503, conn.getResponseMessage());
                        default:
                            DownloadException.fromResponse(responseCode, conn.getResponseMessage());
                            break;
                    }
                } catch (IOException e) {
                    ExceptionLogger.log(e);
                    // Any network failure, including timeouts, is logged and mapped to 495.
                    throw new DownloadException(495, e);
                } finally {
                    if (conn != null) {
                        // The connection is closed after every pass, including redirects and
                        // failures.
                        conn.disconnect();
                    }
                }
            }
            throw new DownloadException(497, "Too many redirects");

        } catch (DownloadException e) {
            // e.getCode() becomes the result code, and responseCode adds the last HTTP status.
            taskInfo.postResult(e.getCode(), responseCode, e.getMessage());
        } catch (Throwable e) {
            // Anything else, such as a runtime exception, is posted as 491.
            taskInfo.postResult(491, responseCode, e.getMessage());
        }
    }
}
