/*
 * Holds one download row read from a content provider and drives it from queueing to a final
 * status. TaskCursorReader fills the fields from a cursor. start2 or submitTo decide whether the
 * task joins TaskQueue. startDownload then either launches a probe thread or submits one worker
 * per saved segment. Workers report back through postResult, postChunkProgress, postStatusChange
 * and prepareSegments, which become handler messages 4, 2, 1 and 3. Because each message runs on
 * the handler's thread, the shared fields status, threadSegments, currentBytes, baseBytes and
 * probing change one message at a time; each handled outcome is written back to the row,
 * broadcast, passed to the listener, and may end with TaskQueue.onTaskFinished.
 */
package com.syrenor.downloadlibrary;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Pair;

import com.syrenor.downloadlibrary.DownloadInfoUtils.ThreadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The same names serve both as cursor column names and as ContentValues keys, so reading and
 * writing a row use one spelling. Public fields mirror provider columns, and the handler below is
 * the only place that merges worker results into status.
 */
class DownloadTask {
    /**
     * Column holding the JSON form of threadSegments; it lets a later run resume the same segment
     * plan.
     */
    private static final String THREADS_MSG = "threads_msg";
    private static final String CURRENT_BYTES = "current_bytes";
    private static final String STATUS = "status";
    private static final String ERROR_MSG = "errorMsg";
    private static final String LAST_MODIFIED = "lastmod";
    private static final String NUM_FAILED = "numfailed";
    private static final String TOTAL_BYTES = "total_bytes";
    /**
     * Written to the row by persistSegments under "uri_location"; nothing in this class reads it
     * back from the cursor.
     */
    public String uriLocation;
    /**
     * Read from "is_support_range". It decides between one segment and several in message 3, and
     * whether persistProgress keeps the segment JSON.
     */
    public boolean supportsRange = false;
    /**
     * Filled by loadHeaders; callers only get the read-only view from getHeaders.
     */
    private List<Pair<String, String>> headers = new ArrayList<>();
    /**
     * Random value from 0 to 1000 added to 1000 in computeRetryTime, so tasks with equal retry
     * counts do not all retry at once.
     */
    public int jitter;
    private Context context;
    public long downloadId;
    public String uri;
    public boolean noIntegrity;
    public String hint;
    public String filePath;
    public String mimeType;
    public int destination;
    public int visibility;
    /**
     * A value of 1 makes shouldStart refuse to start the task.
     */
    public int control;
    public int status;

    /**
     * Stored as NUM_FAILED. It goes up in messages 1 and 4 and is compared with
     * DownloadConfig.getMaxConcurrent(context) to stop retrying.
     */
    public int retryCount;
    /**
     * Read from "method" keeping only the low 28 bits. Message 1 sets it to a worker's retryAfter
     * seconds times 1000, and computeRetryTime uses it as the delay in milliseconds when it is
     * positive.
     */
    public long methodFlags;
    /**
     * Base time for computeRetryTime. It is read once from the row and reset by persistStatus or
     * persistProgress whenever status becomes 194.
     */
    public long lastModified;
    public String notificationExtras;
    public String cookies;
    public String userAgent;
    public String referer;
    public long totalBytes;
    public long currentBytes;
    public int uid;
    /**
     * isReadyToRun requires this to be 0.
     */
    public int scanned;
    public boolean deleted;
    public String mediaProviderUri;
    public boolean isPublicApi;
    public boolean allowRoaming;
    public String title;
    public String description;
    public int bypassRecommendedSizeLimit;
    public String etag;
    /**
     * True from startDownload launching the probe thread until message 3 or 4 arrives. While it is
     * true, start2 reports the task as ready without queueing it again.
     */
    private boolean probing = false;
    /**
     * Bytes already counted before the current segment plan. Message 2 adds the segments' own byte
     * counts to it to get currentBytes.
     */
    private long baseBytes = 0;

    private DownloadListener listener;

    /**
     * Time and byte count of the last progress write; message 2 uses them to rate-limit provider
     * updates and broadcasts.
     */
    private long lastProgressTime;
    private long lastReportedBytes;
    /**
     * One entry per byte range handed to a worker. It is null or empty before the first plan, and
     * that is what makes startDownload probe instead of dispatching.
     */
    public List<ThreadInfo> threadSegments;
    /**
     * Built during field initialisation, so it binds to the Looper of the thread that constructs
     * the task, and every message below runs there in order. What 1 is a segment status change, 2
     * progress, 3 a request to plan segments and 4 a single final result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    // Same key postStatusChange used when it packed the segment into the Bundle.
                    ThreadInfo bean = (ThreadInfo) data.getSerializable("status_change_bean");
                    if (bean != null) {
                        if (downloadInfo != null) {
                            downloadInfo.httpCode = bean.httpCode;

                        }
                        int index = bean.index;
                        int currentStatus = bean.status;

                        String errorMsg = (String) msg.obj;
                        //一旦任务出现下面状态 立刻结束任务 一出现就立刻回调给用户
                        if (currentStatus == 193
                                || currentStatus == 490
                                || currentStatus == 195
                                || currentStatus == 499
                                || currentStatus == 198
                                || currentStatus == 199) {

                            //一次状态变化 才设置下资源 多个子线程下载会慎重设置
                            if (status != currentStatus) {
                                // persistProgress also calls onStatusFinished, so this guard keeps
                                // the listener and broadcasts to one call per distinct status.
                                status = currentStatus;
                                persistProgress(errorMsg);
                            }

                            // Drops status changes from other segments that are still queued, so
                            // they cannot act on a task that has already left the queue.
                            handler.removeMessages(1);
                            TaskQueue.getInstance().onTaskFinished(downloadId);
                            break;
                        }

                        // Any error status or 194 from a segment counts as one more retry,
                        // whichever segment reported it.
                        if (isErrorStatus(currentStatus) || currentStatus == 194) {
                            retryCount += 1;
                            if (bean.retryAfter > 0) {
                                methodFlags = bean.retryAfter * 1000;
                            }
                            // Once retries reach the limit, the task becomes 496 exactly once.
                            // deletePartialFile removes the file only if the provider treats 496
                            // as final, and the task always leaves the queue.
                            if (retryCount >= DownloadConfig.getMaxConcurrent(context)) {
                                if (status != 496) {
                                    status = 496;
                                    deletePartialFile();
                                    persistProgress(errorMsg);
                                }
                                handler.removeMessages(1);
                                TaskQueue.getInstance().onTaskFinished(downloadId);
                                break;
                            }
                        }
                        // Merges the segment states into one task status. For example, [200, 192,
                        // 404] ends as 192 because a running segment wins. [200, 194] ends as 194,
                        // [200, 200] ends as 200, and [404, 500] ends as 500 because the count of
                        // failed segments reaches the list size on the last entry. If no branch
                        // matches, for example every segment is 193, status keeps its old value.
                        if (threadSegments != null) {
                            int downloadCount = 0;
                            boolean allFailed = false;
                            boolean isCompleted = true;
                            boolean isRuning = false;
                            boolean isErr = false;
                            for (ThreadInfo info : threadSegments) {
                                if (info.status != 200) {
                                    isCompleted = false;
                                }
                                if (isErrorStatus(info.status)) {
                                    downloadCount++;
                                    isErr = true;
                                }
                                //所有分段都出错时 以最后一个分段的状态为准
                                if (downloadCount == threadSegments.size()) {
                                    status = info.status;
                                    allFailed = true;
                                    break;
                                }
                                if (info.status == 194) {
                                    isErr = true;
                                }
                                if (info.status == 192) {
                                    isRuning = true;
                                }
                            }

                            if (!allFailed) {
                                if (isCompleted) {
                                    status = 200;
                                }
                                if (isRuning) {
                                    status = 192;
                                } else if (isErr) {
                                    status = 194;
                                }
                            }

                            // Deleting before persisting means a final status never leaves a
                            // partial file behind. persistProgress then notifies the listener and
                            // sends the broadcasts through onStatusFinished.
                            deletePartialFile();
                            persistProgress(errorMsg);

                            // While any segment is still 192, the task stays in TaskQueue and
                            // waits for further messages.
                            if (status != 192) {
                                handler.removeMessages(1);
                                TaskQueue.getInstance().onTaskFinished(downloadId);
                            }
                        }
                    }
                    break;
                case 2:
                    if (threadSegments != null) {
                        long readBytes = 0;
                        for (ThreadInfo info : threadSegments) {
                            readBytes += info.currentBytes;
                        }

                        // Rebuilt from all segments on every message, so a message only has to
                        // signal that something changed.
                        currentBytes = baseBytes + readBytes;


                        // Both limits must be passed. For example, 1.5 s after the last write with
                        // only 3000 new bytes, nothing is written or broadcast.
                        if (System.currentTimeMillis() - lastProgressTime > 1000 && currentBytes - lastReportedBytes > 4096) {
                            ContentValues values = new ContentValues();
                            // Saving the segment offsets with the byte count lets a later
                            // startDownload resume each range.
                            values.put(THREADS_MSG, DownloadInfoUtils.toJson(threadSegments));
                            values.put(CURRENT_BYTES, currentBytes);
                            context.getContentResolver().update(getContentUri(), values, null, null);

                            if (downloadInfo != null) {
                                downloadInfo.totalBytes = totalBytes;
                                downloadInfo.currentBytes = currentBytes;
                                downloadInfo.filePath = filePath;
                            }
                            broadcastChange("download_progress_changed");
                            lastProgressTime = System.currentTimeMillis();
                            lastReportedBytes = currentBytes;
                        }
                    }
                    break;
                case 4:
                    // arg1 is the task status code and arg2 the HTTP code, as packed by
                    // postResult.
                    int code = msg.arg1;
                    int httpCode = msg.arg2;

                    String errorMsg = (String) msg.obj;
                    if (downloadInfo != null) {
                        downloadInfo.httpCode = httpCode;
                        downloadInfo.errorMsg = errorMsg;
                    }
                    probing = false;
                    boolean notRetry = true;
                    // A retryable code first checks the network. Without a usable network the task
                    // becomes 195; with one, it becomes 194 only while retryCount stays below the
                    // limit. For example, retryCount 2 rises to 3 with a limit of 3, notRetry
                    // stays true and status takes the code itself.
                    if (DownloadThread.isRetryableError(code)) {
                        NetworkCheckResult ret = checkNetwork();
                        if (ret != NetworkCheckResult.OK) {
                            status = 195;
                        } else {
                            retryCount += 1;
                            if (retryCount < DownloadConfig.getMaxConcurrent(context)) {
                                status = 194;
                                notRetry = false;
                            }
                        }
                    }

                    // A status of 195, whether set just above or left from an earlier message, is
                    // kept instead of the worker's code.
                    if (notRetry && status != 195) {
                        status = code;
                    }

                    // Every message 4 ends the run: the row is updated, the listener is notified,
                    // and the task leaves the queue whatever the code.
                    persistStatus(errorMsg);
                    onStatusFinished(errorMsg);
                    TaskQueue.getInstance().onTaskFinished(downloadId);
                    break;
                case 3:

                    // The bytes already done before planning become the offset that message 2 adds
                    // segment progress to.
                    baseBytes = currentBytes;
                    probing = false;

                    threadSegments = new ArrayList<>();

                    long needLoadBytes = totalBytes - currentBytes;
                    // DownloadConfig.getNetworkType(context) is used here as the number of
                    // segments to split the remaining bytes into.
                    long blockSize = needLoadBytes / DownloadConfig.getNetworkType(context);

                    // Falls back to one segment when ranges are unsupported, the block would be
                    // empty, or the file is at most 5 MiB (5,242,880 bytes). baseBytes is zeroed
                    // because that single segment starts again at byte 0.
                    if (!supportsRange || blockSize <= 0 || totalBytes <= 5 * 1024 * 1024) {
                        baseBytes = 0;
                        ThreadInfo info = new ThreadInfo();
                        info.startPos = 0;
                        info.endPos = totalBytes;
                        info.index = 0;
                        info.status = 192;
                        threadSegments.add(info);
                    } else {
                        // Example: totalBytes 20,000,000, currentBytes 2,000,000 and three
                        // segments give a block of 6,000,000. The ranges are 2,000,000–7,999,999,
                        // 8,000,000–13,999,999 and 14,000,000–20,000,000, since the last segment
                        // always ends at totalBytes.
                        for (int i = 0; i < DownloadConfig.getNetworkType(context); i++) {
                            ThreadInfo info = new ThreadInfo();
                            info.startPos = currentBytes + i * blockSize;
                            if (i == DownloadConfig.getNetworkType(context) - 1) {
                                info.endPos = totalBytes;
                            } else {
                                info.endPos = currentBytes + (i + 1) * blockSize - 1;
                            }
                            info.index = i;
                            info.status = 192;
                            threadSegments.add(info);
                        }
                    }


                    // The plan is stored before any worker starts, so a restart finds the same
                    // ranges in THREADS_MSG.
                    persistSegments();

                    // Resetting makes the first progress message after planning pass the byte
                    // threshold as soon as the time limit allows.
                    lastReportedBytes = 0;
                    // A status of 490 or a deleted row stops here, without workers, and only
                    // releases the queue slot.
                    if (status != 490 && !deleted) {
                        dispatchChunks();
                    } else {
                        TaskQueue.getInstance().onTaskFinished(downloadId);
                    }
                    break;
            }
        }
    };

    /**
     * Private, so tasks are only made by TaskCursorReader.build, which fills the fields right
     * after construction.
     */
    private DownloadTask(Context context, DownloadEnvironment environment, DownloadListener listener) {
        this.context = context;
        this.environment = environment;
        this.listener = listener;
        //jitter is int 0-1000
        jitter = DownloadRandom.random.nextInt(1001);
    }

    /**
     * Maps both null and empty strings to null, so callers only need a null check.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        String s = cursor.getString(index);
        return (TextUtils.isEmpty(s)) ? null : s;
    }

    /**
     * Appends without checking for duplicates, so the same header name can appear more than once.
     */
    private static void addHeader(DownloadTask info, String before, String after) {
        info.headers.add(Pair.create(before, after));
    }

    /**
     * Returned by checkNetwork. Only OK lets a 195 or 196 task start and lets message 4 schedule a
     * retry.
     */
    public enum NetworkCheckResult {
        OK,
        NO_CONNECTION,
        UNUSABLE_DUE_TO_SIZE,
        RECOMMENDED_UNUSABLE_DUE_TO_SIZE,
        CANNOT_USE_ROAMING,
        TYPE_DISALLOWED_BY_REQUESTOR,
        BLOCKED
    }

    /**
     * Snapshot handed to the listener and sent in broadcasts. It is created at the end of
     * readAllFields and kept in step field by field as status and bytes change.
     */
    private DownloadInfo downloadInfo;

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a row before
     * calling any method here.
     */
    public static class TaskCursorReader {
        private Cursor cursor;
        private ContentResolver resolver;

        public TaskCursorReader(ContentResolver resolver, Cursor cursor) {
            this.resolver = resolver;
            this.cursor = cursor;
        }

        private String getString(String column) {
            return DownloadTask.getString(cursor, column);
        }

        /**
         * Boxes the cursor's int, so the result is never null; a NULL column reads as whatever
         * Cursor.getInt returns for it.
         */
        private Integer getInt(String column) {
            return cursor.getInt(cursor.getColumnIndexOrThrow(column));
        }

        private Long getLong(String column) {
            return cursor.getLong(cursor.getColumnIndexOrThrow(column));
        }

        /**
         * Needs downloadId to be set already, because the headers are queried from "<task
         * uri>/headers".
         */
        private void loadHeaders(DownloadTask info) {
            info.headers.clear();
            Uri headerUri = Uri.withAppendedPath(info.getContentUri(), "headers");
            Cursor headerCursor = resolver.query(headerUri, null, null, null, null);
            try {
                int headerIndex =
                        headerCursor.getColumnIndexOrThrow("header");
                int valueIndex =
                        headerCursor.getColumnIndexOrThrow("value");
                // Each header row becomes one pair. Any exception stops the loop quietly, so the
                // list may hold only the pairs read before it.
                for (headerCursor.moveToFirst(); !headerCursor.isAfterLast();
                     headerCursor.moveToNext()) {
                    addHeader(info, headerCursor.getString(headerIndex),
                            headerCursor.getString(valueIndex));
                }
            } catch (Exception e) {
            } finally {
                if (headerCursor != null) {
                    try {
                        headerCursor.close();
                    } catch (Exception e) {

                    }
                }
            }

            // Cookie and Referer come from the task's own columns and are appended after the
            // stored headers, even when the header query failed.
            if (info.cookies != null) {
                addHeader(info, "Cookie", info.cookies);
            }
            if (info.referer != null) {
                addHeader(info, "Referer", info.referer);
            }
        }

        /**
         * readAllFields must run before loadHeaders, because loadHeaders builds its URI from the
         * downloadId that readAllFields sets.
         */
        public DownloadTask build(Context context, DownloadEnvironment environment, DownloadListener listener) {
            DownloadTask info = new DownloadTask(context, environment, listener);
            readAllFields(info);
            loadHeaders(info);
            return info;
        }

        /**
         * Refreshes an existing task from a newer row without touching its byte counts or
         * segments.
         */
        public void readControlFields(DownloadTask info) {
            info.control = getInt("control");
            info.deleted = getInt("deleted") == 1;
            info.allowedNetworkTypes = getInt("allowed_network_types");
            info.scanned = getInt("scanned");
            info.visibility = getInt("visibility");
            info.title = getString("title");
            info.hint = getString("hint");
            info.retryCount = getInt(NUM_FAILED);

            // While the task is 192, the in-memory path is kept. Otherwise an empty stored path
            // never clears a known one.
            if (info.status != 192) {
                String path = getString("_data");
                if (!TextUtils.isEmpty(path)) {
                    info.filePath = path;
                }
            }

            // Statuses 190, 192 and 200 are held in memory and not taken from the row.
            if (info.status != 190 && info.status != 192 &&
                    info.status != 200) {
                info.status = getInt(STATUS);
            }


            if (info.downloadInfo != null) {
                info.downloadInfo.updateFrom(info);
            }
        }

        public void readAllFields(DownloadTask info) {
            info.downloadId = getLong("_id");

            info.uri = getString("uri");
            info.noIntegrity = getInt("no_integrity") == 1;
            info.hint = getString("hint");
            info.filePath = getString("_data");
            info.mimeType = getString("mimetype");
            info.destination = getInt("destination");
            info.visibility = getInt("visibility");
            info.status = getInt(STATUS);
            info.retryCount = getInt(NUM_FAILED);
            info.methodFlags = getLong("method") & 0xfffffff;
            // Only the first read into this object sets lastModified and startTime together. Later
            // reads leave the retry base and the elapsed-time start alone.
            if (info.lastModified == 0) {
                info.startTime = info.lastModified = getLong(LAST_MODIFIED);
            }
            info.notificationExtras = getString("notificationextras");
            info.cookies = getString("cookiedata");
            info.userAgent = getString("useragent");
            info.referer = getString("referer");
            info.totalBytes = getLong(TOTAL_BYTES);
            info.currentBytes = getLong(CURRENT_BYTES);
            info.etag = getString("etag");
            info.uid = getInt("uid");
            info.scanned = getInt("scanned");
            info.deleted = getInt("deleted") == 1;
            info.mediaProviderUri = getString("mediaprovider_uri");
            info.isPublicApi = getInt("is_public_api") != 0;
            info.allowedNetworkTypes = getInt("allowed_network_types");
            info.allowRoaming = getInt("allow_roaming") != 0;
            info.title = getString("title");
            info.description = getString("description");
            info.bypassRecommendedSizeLimit =
                    getInt("bypass_recommended_size_limit");

            // The stored JSON is merged through fromJson together with any segments the task
            // already holds.
            String threadStr = getString(THREADS_MSG);
            info.threadSegments = DownloadInfoUtils.fromJson(info.threadSegments, threadStr);
            info.supportsRange = (getInt("is_support_range") == 1);
            // Locks the reader instance, not the task.
            synchronized (this) {
                info.control = getInt("control");
            }
            // Created last so the snapshot sees every field read above.
            info.downloadInfo = new DownloadInfo(info);
        }
    }

    /**
     * Only public-API downloads are filtered by allowedNetworkTypes, where ~0 allows every type.
     * For example, allowedNetworkTypes 2 on mobile (flag 1) gives 1 & 2 = 0, which is refused; a
     * type that maps to 0 is refused unless all types are allowed. Otherwise the size limit
     * decides.
     */
    private NetworkCheckResult checkNetworkType(int networkType) {
        if (isPublicApi) {
            int flags = mapNetworkType(networkType);
            boolean allowAllNetworkTypes = allowedNetworkTypes == ~0;
            if (!allowAllNetworkTypes && (flags & allowedNetworkTypes) == 0) {
                return NetworkCheckResult.TYPE_DISALLOWED_BY_REQUESTOR;
            }
        }

        return checkSizeLimit(networkType);
    }

    private DownloadEnvironment environment;

    @VisibleForTesting
    private List<Object> unusedObjects = null;

    /**
     * Returns the worker it is given; dispatchChunks passes every worker through it before
     * submitting.
     */
    @VisibleForTesting
    private synchronized DownloadThread prepareWorker(DownloadThread task) {
        return task;
    }

    /**
     * Turns a ConnectivityManager type into the bit tested against allowedNetworkTypes.
     */
    private int mapNetworkType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
                return 1;

            case ConnectivityManager.TYPE_WIFI:
                return 2;

            default:
                return 0;
        }
    }

    /**
     * Set together with lastModified on the first read. onStatusFinished measures elapsed time
     * from it.
     */
    private long startTime;

    /**
     * The intent is limited to this app's package and carries the downloadInfo snapshot.
     */
    void broadcastChange(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("extra_download_task_wrapper", downloadInfo);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Copies status and error into the snapshot, then reports by status. Status 193 only
     * broadcasts, 490 reports nothing, 499 skips broadcastChange, and non-error statuses not
     * listed, such as 192, do nothing.
     */
    private void onStatusFinished(String errorMsg) {
        if (downloadInfo != null) {
            downloadInfo.status = status;
            downloadInfo.errorMsg = errorMsg;
        }
        switch (status) {
            case 200:
                if (listener != null) {
                    listener.onSuccess(downloadInfo);
                }
                // The rate passed on is totalBytes*1000/(1024*useTime). For example, 10,485,760
                // bytes in 5,000 ms gives 2048, and the zero check keeps the division from using
                // 0.
                long useTime = System.currentTimeMillis() - startTime;
                if (useTime != 0) {
                    DownloadBroadcasts.sendEnd(context, downloadId, mimeType, totalBytes, useTime, totalBytes * 1000 / (1024 * useTime), retryCount);
                }

                broadcastChange("download_completed");
                break;

            case 194:
                if (listener != null) {
                    listener.onStopped(downloadInfo);
                }
                DownloadBroadcasts.sendError(context, downloadId, 194);
                broadcastChange("download_waiting");
                break;

            case 195:
                if (listener != null) {
                    listener.onStopped(downloadInfo);
                }
                broadcastChange("download_waiting");
                DownloadBroadcasts.sendError(context, downloadId, 195);
                break;
            case 198:
                if (listener != null) {
                    listener.onStopped(downloadInfo);
                }
                DownloadBroadcasts.sendError(context, downloadId, 198);
                broadcastChange("download_waiting");
                break;

            case 193:
                broadcastChange("paused_by_user");
                DownloadBroadcasts.sendPaused(context, downloadId);
                break;
            case 490:
                break;
            case 499: {
                if (listener != null) {
                    listener.onStopped(downloadInfo);
                }
                DownloadBroadcasts.sendError(context, downloadId, 499);
            }
            break;
            default:
                // On an error status the segments and byte count are dropped in memory only; the
                // row was already written by the caller.
                if (isErrorStatus(status)) {
                    if (threadSegments != null) {
                        threadSegments = null;
                    }
                    currentBytes = 0;
                    broadcastChange("download_failed");
                    long useTime2 = System.currentTimeMillis() - startTime;
                    if (useTime2 != 0) {
                        DownloadBroadcasts.sendFail(context, downloadId, mimeType, totalBytes, useTime2, (totalBytes * 1000) / (1024 * useTime2), retryCount, status, uri);
                    }
                    if (listener != null) {
                        listener.onFailed(uri, downloadInfo);
                    }
                }
                break;
        }
    }

    /**
     * Keeps the first executor it is given. A ready task writes 190 only if it is not 190 already,
     * but it always broadcasts pending and is added to TaskQueue.
     */
    private boolean enqueueIfReady(ExecutorService executor) {
        if (this.executor == null) {
            this.executor = executor;
        }

        final boolean ready = shouldStart();
        if (ready) {
            if (status != 190) {
                status = 190;
                ContentValues values = new ContentValues();
                values.put(STATUS, status);
                context.getContentResolver().update(getContentUri(), values, null, null);
            }
            if (downloadInfo != null) {
                downloadInfo.status = status;
            }
            broadcastChange("download_pending");
            TaskQueue.getInstance().addTask(this);
        }
        return ready;
    }

    /**
     * An unknown size (0 or less) and Wi-Fi always pass; a null environment limit means no limit.
     */
    private NetworkCheckResult checkSizeLimit(int networkType) {
        if (totalBytes <= 0) {
            return NetworkCheckResult.OK;
        }

        if (networkType == ConnectivityManager.TYPE_WIFI) {
            return NetworkCheckResult.OK;
        }

        Long maxBytes = environment.getSizeLimit();
        if (maxBytes != null && totalBytes > maxBytes) {
            return NetworkCheckResult.UNUSABLE_DUE_TO_SIZE;
        }

        return NetworkCheckResult.OK;
    }

    /**
     * Used by message 4; it writes path, type, URI and retry data along with the status.
     * LAST_MODIFIED is stored only on 200, while 194 only updates lastModified in memory as the
     * new retry base. An empty message leaves the stored error as it was.
     */
    private void persistStatus(String errorMessage) {
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        values.put("_data", filePath);
        values.put("mimetype", mimeType);
        if (status == 200) {
            values.put(LAST_MODIFIED, environment.currentTime());
        }
        if (status == 194) {
            lastModified = environment.currentTime();
        }
        values.put(NUM_FAILED, retryCount);
        values.put("method", methodFlags);
        values.put("hint", hint);
        values.put("uri", uri);
        if (!TextUtils.isEmpty(errorMessage)) {
            values.put(ERROR_MSG, errorMessage);
        }

        context.getContentResolver().update(getContentUri(), values, null, null);
    }

    /**
     * Used by message 1, which merges segment results. It writes byte counts and segments, then
     * reports the outcome through onStatusFinished.
     */
    private void persistProgress(String errorMsg) {
        ContentValues values = new ContentValues();
        values.put(STATUS, status);

        if (status == 200) {
            values.put(LAST_MODIFIED, environment.currentTime());
        }
        if (status == 194) {
            lastModified = environment.currentTime();
        }


        values.put(CURRENT_BYTES, currentBytes);
        // When the size was never known, a finished download records what it actually got as its
        // total.
        if (totalBytes <= 0 && status == 200) {
            values.put(TOTAL_BYTES, currentBytes);
        }

        values.put(NUM_FAILED, retryCount);
        values.put("method", methodFlags);

        // Without range support, a stopped task has its segments cleared both in the row and in
        // memory, so the next startDownload probes again from scratch.
        if (supportsRange || status == 192) {
            values.put(THREADS_MSG, DownloadInfoUtils.toJson(threadSegments));
        } else {
            values.put(THREADS_MSG, "");
            if (threadSegments != null) {
                threadSegments.clear();
            }
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            values.put(ERROR_MSG, errorMsg);
        }

        context.getContentResolver().update(getContentUri(), values, null, null);
        onStatusFinished(errorMsg);
    }

    /**
     * Any code outside these nine counts as an error, including 0, 496 and HTTP-style codes.
     */
    private boolean isErrorStatus(int responseCode) {
        return !(responseCode == 192 ||
                responseCode == 200 ||
                responseCode == 194 ||
                responseCode == 193 ||
                responseCode == 195 ||
                responseCode == 490 ||
                responseCode == 499 ||
                responseCode == 198 ||
                responseCode == 190);
    }


    /**
     * Deletes only when the provider reports the status as final; the result of File.delete is not
     * checked.
     */
    private void deletePartialFile() {
        if (filePath != null && DownloadContract.DownloadProvider.isFinalStatus(status)) {
            (new File(filePath)).delete();
        }
    }

    private boolean isRoamingAllowed() {
        if (isPublicApi) {
            return allowRoaming;
        } else {
            return true;
        }
    }

    /**
     * Bit mask compared with mapNetworkType's flags; ~0 allows every network type.
     */
    public int allowedNetworkTypes;
    /**
     * Set by the first enqueueIfReady call and must be set before dispatchChunks submits workers.
     */
    private ExecutorService executor;

    /**
     * Segments that are already complete are marked 200 and skipped; every other segment is reset
     * to 192 and gets a fresh worker.
     */
    private void dispatchChunks() {
        for (ThreadInfo info : threadSegments) {
            // A segment is complete when its bytes cover its range: endPos-startPos+1 for every
            // segment but the last, and endPos-startPos for the last, which ends at totalBytes.
            // Zero bytes or an endPos of 0 always counts as unfinished.
            if (info.currentBytes >= (info.endPos - info.startPos) + (info.index < threadSegments.size() - 1 ? 1 : 0) && info.currentBytes > 0 && info.endPos > 0) {
                info.status = 200;
                continue;
            }
            info.status = 192;
            DownloadThread download = prepareWorker(DownloadThreadFactory.create(context, environment, this, DownloadCallback.from(context), info));
            executor.submit(download);
        }
    }

    /**
     * Saves what the probe learned plus the segment plan. A null etag or mimeType is left out so
     * it does not erase a stored value.
     */
    private void persistSegments() {
        ContentValues values = new ContentValues();
        values.put("_data", filePath);
        values.put("hint", hint);
        if (etag != null) {
            values.put("etag", etag);
        }
        if (mimeType != null) {
            values.put("mimetype", mimeType);
        }
        values.put("is_support_range", supportsRange);
        values.put(TOTAL_BYTES, totalBytes);
        values.put("uri_location", uriLocation);
        values.put(THREADS_MSG, DownloadInfoUtils.toJson(threadSegments));
        context.getContentResolver().update(getContentUri(), values, null, null);
    }

    /**
     * A control value of 1 always blocks. Statuses 0, 190 and 192 start at once, 194 waits for its
     * retry time, 195 and 196 need checkNetwork to return OK, 199 needs free space, and every
     * other status stays put.
     */
    private boolean shouldStart() {
        if (control == 1) {
            return false;
        }

        switch (status) {
            case 0:
            case 190:
            case 192:
                return true;
            case 194: {
                boolean isRetry;
                final long now = environment.currentTime();
                isRetry = computeRetryTime(now) <= now;
                return isRetry;
            }
            case 195:
            case 196: {
                boolean correctNetwork = false;
                NetworkCheckResult ret = checkNetwork();
                if (ret == NetworkCheckResult.OK) {
                    correctNetwork = true;
                }
                return correctNetwork;
            }
            case 199: {
                return FileNameResolver.hasFreeSpace(context);
            }
            default:
                return false;
        }
    }

    /**
     * Returns lastModified plus a delay: methodFlags when it is positive, otherwise
     * getMaxRetries()*(jitter+1000)*retryCount. For example, if getMaxRetries() returned 30,
     * jitter 250 and retryCount 2 give 30*1250*2 = 75,000 ms. With no failures the answer is now
     * itself.
     */
    public long computeRetryTime(long nowMillis) {
        boolean noRetry = retryCount == 0;
        if (noRetry) {
            return nowMillis;
        } else {
            long delay;
            if (methodFlags > 0) {
                delay = methodFlags;
            } else {
                delay = DownloadConfig.getMaxRetries() * (jitter + 1000) * retryCount;
            }

            return lastModified + delay;
        }
    }

    /**
     * A read-only view over the live list, so later loadHeaders calls show through it.
     */
    public Collection<Pair<String, String>> getHeaders() {
        return Collections.unmodifiableList(headers);
    }

    /**
     * Safe to call from a worker thread; the result is handled on the handler's thread as message
     * 4.
     */
    public void postResult(int statusCode, int httpCode, String errorMessage) {
        Message res = handler.obtainMessage(4, statusCode, httpCode, errorMessage);
        handler.sendMessage(res);
    }

    /**
     * Posts an empty message; the handler sums all segments itself and applies its own rate limit.
     */
    public void postChunkProgress(ThreadInfo info) {
        handler.sendEmptyMessage(2);
    }

    /**
     * Passes the segment as a Serializable in the Bundle and the error text as obj, to be read
     * back in message 1.
     */
    public void postStatusChange(ThreadInfo info, String errorMsg) {
        Message msg = handler.obtainMessage(1, errorMsg);
        Bundle data = new Bundle();
        data.putSerializable("status_change_bean", info);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Hands the task to the notifier only when isReadyToRun holds, holding the task's lock for the
     * check.
     */
    public boolean submitTo(DownloadNotifier notifier) {
        synchronized (this) {
            boolean readyRun = isReadyToRun();
            if (readyRun == true) {
                notifier.submit(this);
            }
            return readyRun;
        }
    }

    /**
     * A task already in TaskQueue or still probing reports true without being queued again;
     * otherwise enqueueIfReady decides.
     */
    public boolean start2(ExecutorService executor) {
        synchronized (this) {
            final boolean isReady;
            if (TaskQueue.getInstance().hasTask(downloadId) || probing) {
                isReady = true;
            } else {
                isReady = enqueueIfReady(executor);
            }
            return isReady;
        }
    }

    /**
     * A paused task waits for ever (Long.MAX_VALUE), and a 194 task waits until its retry time.
     * For example, lastModified 10,000, a delay of 5,000 and now 12,000 give 3,000. Every other
     * case returns 0.
     */
    public long getWaitMillis(long nowMillis) {
        if (DownloadContract.DownloadProvider.isPausedStatus(status)) {
            return Long.MAX_VALUE;
        } else if (status == 194) {
            final long when = computeRetryTime(nowMillis);
            if (when > nowMillis) {
                return when - nowMillis;
            }
        }

        return 0;
    }

    /**
     * The checks run in a fixed order: connection, blocked state, roaming, and then network type
     * and size. The first failure is the result.
     */
    public DownloadTask.NetworkCheckResult checkNetwork() {
        NetworkInfo info = environment.getNetworkInfo(uid);
        if (info != null && info.isConnected()) {
            if (NetworkInfo.DetailedState.BLOCKED.equals(info.getDetailedState())) {
                return NetworkCheckResult.BLOCKED;
            }
            if (environment.isRoaming() && !isRoamingAllowed()) {
                return NetworkCheckResult.CANNOT_USE_ROAMING;
            }
            return checkNetworkType(info.getType());
        } else {
            return NetworkCheckResult.NO_CONNECTION;
        }
    }

    public Uri getContentUri() {
        return ContentUris.withAppendedId(DownloadContract.DownloadProvider.getBaseUri(context), downloadId);
    }

    /**
     * Requires scanned to be 0, destination to be 4 and a status the provider treats as pending.
     */
    boolean isReadyToRun() {
        return scanned == 0 && destination == 4 &&
                DownloadContract.DownloadProvider.isPendingStatus(status);
    }

    /**
     * Planning runs on the handler's thread as message 3, so it is ordered after any worker
     * messages already queued.
     */
    public void prepareSegments() {
        handler.sendEmptyMessage(3);
    }

    /**
     * With no segments, the task probes first. A network failure is reported as 495 through
     * postResult, so it ends through message 4 like any other result. With saved segments, it
     * resumes by dispatching them directly.
     */
    void startDownload() {
        if (threadSegments == null || threadSegments.size() == 0) {
            NetworkCheckResult result = checkNetwork();
            if (result != NetworkCheckResult.OK) {
                postResult(495, -1, "network unavailable");
                return;
            }
            // Set before the probe thread starts, so a start2 call made meanwhile cannot queue the
            // task twice.
            probing = true;
            (new DownloadThread2(context, this, DownloadCallback.from(context))).start();
        } else {
            dispatchChunks();
        }

        ContentValues values = new ContentValues();
        values.put(THREADS_MSG, DownloadInfoUtils.toJson(threadSegments));
        // Returns early on a network failure, so 192 is written and broadcast only once a probe or
        // workers are under way.
        status = 192;
        values.put(STATUS, status);
        context.getContentResolver().update(getContentUri(), values, null, null);
        if (downloadInfo != null) {
            downloadInfo.status = status;
        }
        broadcastChange("download_start");
    }
}
