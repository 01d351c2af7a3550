/*
 * Lazily builds one cached thread pool, shared by the binder and the dispatcher for binding
 * requests and message loading. It creates threads on demand and reuses idle ones.
 */
package com.peltevio.sdk.push;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.Singleton;

/**
 * Holds the shared cached thread pool used by the push SDK.
 */
public class TaskExecutor {

    private static final Singleton<TaskExecutor> instance = new Singleton<TaskExecutor>() {
        @Override
        protected TaskExecutor create() {
            return new TaskExecutor();
        }
    };
    private ExecutorService executor;

    private TaskExecutor() {
        this.executor = Executors.newCachedThreadPool();
    }

    public static TaskExecutor getInstance() {
        return instance.get();
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
