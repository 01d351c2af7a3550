/*
 * Queues EventLog objects and reports them one by one on a single background thread. enqueue adds
 * the event and asks startDraining to submit a drain task when none is marked running. That task
 * empties the queue, clears the flag and submits another task if events remain.
 */
package org.galvalor.stark.core.bodensee;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.galvalor.stark.core.bodensee.events.EventLog;
import org.galvalor.stark.openapi.StarkEventsReporter;

/**
 * 事件dispatcher，在单独线程中依次上报统计事件
 */
public class EventDispatcher {

    // 事件队列
    private static LinkedBlockingQueue<EventLog> queue = new LinkedBlockingQueue<>();

    // 正在处理事件上报
    private static volatile boolean draining = false;

    // 单线程池
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 启动执行线程（单独线程处理上报事件队列）
     * @param context
     */
    private static void startDraining(Context context) {
        // The draining flag is set only inside the task, so several enqueue calls before it starts
        // can each submit a task; the single-thread executor runs them in turn, and later ones
        // just drain whatever remains.
        if (context != null && !draining) {
            final Context appContext = context.getApplicationContext();
            // 往线程池加入任务
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // If the reporter is not initialized, the task returns without clearing the
                    // queue, leaving the events for a later enqueue to drain.
                    if (!StarkEventsReporter.hasInitReporter()) {
                        return;
                    }
                    try {
                        // 线程池处理上报事件队列
                        draining = true;
                        while (!queue.isEmpty()) {
                            // take does not block here, because the queue was just seen non-empty
                            // and this task is its only consumer.
                            EventLog e = queue.take();
                            e.report(appContext);
                        }
                    } catch (Throwable t) {
                        //default do nothing
                    }
                    // Events left in the queue, after an error or enqueued while the flag was
                    // still set, are handled by a new drain task.
                    draining = false;
                    if (!queue.isEmpty()) {
                        startDraining(appContext);
                    }

                }
            });
        }
    }

    /**
     * 加入到事件上报队列
     * @param context
     * @param event
     */
    public static void enqueue(Context context, EventLog event) {
        if (context == null || event == null) {
            return;
        }
        if (!StarkEventsReporter.hasInitReporter()) {
            return;
        }
        // 把统计事件加入队列
        queue.offer(event);
        // 启动处理事件队列
        startDraining(context.getApplicationContext());
    }
}
