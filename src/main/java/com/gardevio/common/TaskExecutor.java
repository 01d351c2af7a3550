/*
 * Runs background work on one process-wide cached thread pool, reached through getInstance() and
 * execute().
 */
package com.gardevio.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.Singleton;

/**
 * The daemon's background pool, made on first use.
 */
public class TaskExecutor extends Singleton<ExecutorService> {

    private static final TaskExecutor instance = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return instance;
    }

    @Override
    protected ExecutorService create() {
        // Idle threads are reused and new ones are made when none is free, so tasks never queue.
        return Executors.newCachedThreadPool();
    }

    public void execute(Runnable runnable) {
        get().execute(runnable);
    }
}
