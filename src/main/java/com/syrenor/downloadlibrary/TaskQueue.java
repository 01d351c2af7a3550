/*
 * Limits how many download tasks run at once. Tasks wait in insertion order in pendingTasks, and
 * promotePending starts them and moves them to activeTasks while fewer than three are active.
 * onTaskFinished frees a slot, promotes the next waiting task, and wakes threads waiting on the
 * queue once both collections are empty. All mutators synchronize on the instance.
 */
package com.syrenor.downloadlibrary;

import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class TaskQueue {
    private final static TaskQueue INSTANCE = new TaskQueue();
    private final LinkedHashMap<Long, DownloadTask> pendingTasks;
    private final LongSparseArray<DownloadTask> activeTasks;

    public TaskQueue() {
        pendingTasks = new LinkedHashMap<>();
        activeTasks = new LongSparseArray<>();
    }

    static TaskQueue getInstance() {
        return INSTANCE;
    }

    private synchronized void promotePending() {
        Iterator<Long> taskIdIterator = pendingTasks.keySet().iterator();
        ArrayList<Long> removeTasks = new ArrayList<>();

        // The cap of three is fixed here and does not read DownloadConfig.getMaxConcurrent.
        while (activeTasks.size() < 3 && taskIdIterator.hasNext()) {
            Long taskId = taskIdIterator.next();
            // startDownload runs while the queue lock is held.
            pendingTasks.get(taskId).startDownload();
            removeTasks.add(taskId);
            activeTasks.put(taskId, pendingTasks.get(taskId));
        }

        // Removal happens after iteration because removing through the map during the key
        // iteration would throw ConcurrentModificationException.
        for (Long taskId : removeTasks) {
            pendingTasks.remove(taskId);
        }
    }

    synchronized void addTask(DownloadTask task) {
        // Only pending ids are checked, so an id that is already active can be queued again.
        if (!pendingTasks.containsKey(task.downloadId)) {//不允许重复添加
            pendingTasks.put(task.downloadId, task);
            promotePending();
        }
    }

    synchronized boolean hasTask(long taskId) {
        return pendingTasks.containsKey(taskId) || activeTasks.indexOfKey(taskId) >= 0;
    }

    synchronized void onTaskFinished(long taskId) {
        activeTasks.remove(taskId);
        promotePending();

        if (activeTasks.size() == 0 && pendingTasks.size() == 0) {
            // Wakes any thread blocked in wait() on this queue.
            notifyAll();
        }
    }
}
