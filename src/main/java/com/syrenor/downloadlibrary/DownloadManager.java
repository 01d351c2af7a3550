/*
 * Keeps an in-memory map of download tasks in step with the rows of the downloads content
 * provider. A content observer registered in the constructor calls scheduleUpdate on each change.
 * That posts a single message to a dedicated handler thread, whose callback runs updateTasks while
 * holding the activeTasks lock. Each pass reads all rows, creates or refreshes tasks, starts them,
 * cancels tasks whose rows vanished, refreshes notifications from a snapshot and sets an alarm for
 * the earliest pending wait. getInstance keeps one instance per process.
 */
package com.syrenor.downloadlibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.LongSparseArray;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {
    @VisibleForTesting
    static boolean enabled = true;
    private static DownloadManager instance = null;
    /**
     * Download id to task; createTask, cancelTask and updateTasks change it, all reached from the
     * update pass.
     */
    private final LongSparseArray<DownloadTask> activeTasks = new LongSparseArray();
    private Service service;
    private ExecutorService executor = null;
    @VisibleForTesting
    DownloadEnvironment store;
    private AlarmManager alarmManager;
    private DownloadScheduler scheduler;
    private HandlerThread updateThread;
    private Handler updateHandler;
    private DownloadNotifier notifier;
    private DownloadNotifier2 updater;
    private DownloadManager.ChangeObserver observer;
    /**
     * Reused copy of activeTasks handed to the notification updater; it is cleared and refilled at
     * the end of every pass.
     */
    private LongSparseArray<DownloadTask> taskSnapshot = new LongSparseArray();
    private Handler.Callback messageCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            // Lowers the update thread's priority before each pass so syncing does not compete
            // with foreground work.
            Process.setThreadPriority(10);
            synchronized (activeTasks) {
                updateTasks();
                return true;
            }
        }
    };

    /**
     * Builds a task from the cursor's current row, registers it under its download id and
     * broadcasts its creation.
     */
    private DownloadTask createTask(DownloadTask.TaskCursorReader reader, long duration) {
        DownloadTask task = reader.build(this.service, this.store, this.scheduler);
        this.activeTasks.put(task.downloadId, task);
        task.broadcastChange("download_create");
        return task;
    }


    /**
     * Called for ids whose rows are gone. Only a running task (192) is marked 490. Its scheduled
     * work is cancelled and the task leaves the map whatever its status, and the deleted
     * broadcast carries that final status.
     */
    private void cancelTask(long downloadId) {
        DownloadTask task = (DownloadTask) this.activeTasks.get(downloadId);
        if (task.status == 192) {
            task.status = 490;
            task.broadcastChange("download_cancel");
        }
        if (this.scheduler != null) {
            this.scheduler.cancel(downloadId);
        }

        this.updater.stopForegroundIfMatch(downloadId);
        this.store.onDownloadRemoved(downloadId);
        this.activeTasks.remove(task.downloadId);
        DownloadBroadcasts.sendDeleted(this.service, downloadId, task.status);
    }

    private DownloadManager(Service service) {
        this.service = service;
        this.executor = this.createExecutor();
        if (this.store == null) {
            this.store = new DownloadEnvironment(this.service);
        }

        this.alarmManager = (AlarmManager) this.service.getSystemService("alarm");
        this.scheduler = DownloadManager2.getInstance(this.service).getScheduler();
        this.updateThread = new HandlerThread("UpdateThread");
        this.updateThread.start();
        // The callback runs on the UpdateThread looper, so the provider query in updateTasks stays
        // off the caller's thread.
        this.updateHandler = new Handler(this.updateThread.getLooper(), this.messageCallback);
        this.notifier = new DownloadNotifier(this.service);
        this.updater = new DownloadNotifier2(this.service, this.store, DownloadManager2.getInstance(this.service).getNotificationConfig());
        this.observer = new ChangeObserver();
        // Passing true also reports changes to individual download rows under this URI, not only
        // to the URI itself.
        this.service.getContentResolver().registerContentObserver(DownloadContract.Downloads.getContentUri(this.service), true, this.observer);
    }

    /**
     * Builds the instance lazily under the class lock; the service passed on later calls is
     * ignored.
     */
    public static DownloadManager getInstance(Service service) {
        synchronized (DownloadManager.class) {
            if (instance == null) {
                instance = new DownloadManager(service);
            }

            return instance;
        }
    }

    @VisibleForTesting
    private synchronized void onTaskUpdated(DownloadTask task, int result) {
    }

    /**
     * Uses 3 × getNetworkType threads, and at least one. The queue is unbounded, so the pool never grows past that
     * size. Idle core threads exit after 10 s.
     */
    private ExecutorService createExecutor() {
        int poolSize = Math.max(1, 3 * DownloadConfig.getNetworkType(this.service));
        ThreadPoolExecutor executor = new ThreadPoolExecutor(poolSize, poolSize, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Returns true when any task reports that it was started or submitted to the notifier.
     * staleSet starts as every known id, and each id seen in the cursor is removed from it. The
     * ids left at the end belong to tasks whose rows are gone.
     */
    private boolean updateTasks() {
        boolean active = false;
        long now = this.store.currentTimeMillis();
        Set<Long> staleSet = new HashSet();

        for (int staleIds = 0; staleIds < this.activeTasks.size(); ++staleIds) {
            staleSet.add(this.activeTasks.keyAt(staleIds));
        }

        ContentResolver resolver = this.service.getContentResolver();
        Cursor cursor = resolver.query(DownloadContract.Downloads.getContentUri(this.service), null, null, null, null);
        // A null cursor ends the pass with no cancellation, notification refresh or alarm.
        if (cursor == null) {
            return false;
        } else {
            long nextChange = Long.MAX_VALUE;

            try {
                DownloadTask.TaskCursorReader reader = new DownloadTask.TaskCursorReader(resolver, cursor);
                int idColumnIdx = cursor.getColumnIndexOrThrow("_id");

                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idColumnIdx);
                    staleSet.remove(id);
                    DownloadTask task = (DownloadTask) this.activeTasks.get(id);
                    if (task == null) {
                        task = this.createTask(reader, now);
                    } else {
                        // A known task only re-reads its control fields from the row.
                        reader.readControlFields(task);
                    }

                    // Rows flagged deleted are removed from the provider instead of being started.
                    if (task.deleted) {
                        resolver.delete(task.getContentUri(), null, null);
                        this.onTaskUpdated(task, 1);
                    } else {
                        active |= task.start2(this.executor);
                        active |= task.submitTo(this.notifier);
                    }

                    // Zero and MAX_VALUE mean no timed wake-up is wanted, so only other waits feed
                    // the minimum. Example: waits of 5000, 0 and 2000 ms give nextChange 2000.
                    long waitMillis = task.getWaitMillis(now);
                    if (waitMillis != Long.MAX_VALUE && waitMillis != 0L) {
                        nextChange = Math.min(waitMillis, nextChange);
                    }
                }
            } catch (Exception e) {
                // keep the wake-up time gathered from the rows read so far
                staleSet.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

            // If the scan stopped on an exception, staleSet was emptied, so nothing is cancelled
            // in this pass.
            Iterator<Long> staleIterator = staleSet.iterator();

            while (staleIterator.hasNext()) {
                long id = staleIterator.next().longValue();
                this.cancelTask(id);
            }

            this.taskSnapshot.clear();
            if (this.activeTasks != null) {
                for (int i = 0; i < this.activeTasks.size(); ++i) {
                    DownloadTask task = (DownloadTask) this.activeTasks.valueAt(i);
                    this.taskSnapshot.put(task.downloadId, this.activeTasks.get(task.downloadId));
                }
            }

            this.updater.updateNotifications(this.taskSnapshot);
            // The alarm fires at now + nextChange and sends the wake-up broadcast to
            // DownloadReceiver; FLAG_ONE_SHOT lets that pending intent be used once.
            if (nextChange > 0L && nextChange < Long.MAX_VALUE) {
                Intent intent = new Intent(DownloadConfig.actionWakeup);
                intent.setClassName(this.service.getPackageName(), "com.syrenor.downloadlibrary.DownloadReceiver");
                intent.setPackage(this.service.getPackageName());
                this.alarmManager.set(0, now + nextChange, PendingIntent.getBroadcast(this.service, 0, intent, PendingIntent.FLAG_ONE_SHOT));
            }

            return active;
        }
    }

    /**
     * Removing pending messages first coalesces a burst of change notifications into a single
     * pass.
     */
    public void scheduleUpdate() {
        this.updateHandler.removeMessages(1);
        this.updateHandler.obtainMessage(1).sendToTarget();
    }

    private class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            // A plain new Handler() binds to the looper of the thread that builds the manager, and
            // onChange is delivered there.
            super(new Handler());
        }

        public void onChange(boolean selfChange) {
            DownloadManager.this.scheduleUpdate();
        }
    }
}
