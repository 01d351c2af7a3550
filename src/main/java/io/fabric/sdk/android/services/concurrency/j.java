/*
 * A ThreadPoolExecutor whose pool sizes follow the processor count and whose queue is a c. Plain
 * Runnables and Callables are wrapped in g, so every job carries Task state. After each job runs,
 * afterExecute marks it finished, stores its Throwable and calls the queue's d(). Core threads
 * start as soon as the pool is built.
 */
package io.fabric.sdk.android.services.concurrency;

import android.annotation.TargetApi;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class j extends ThreadPoolExecutor {
    private static final int b;
    private static final int a;
    private static final int c;

    static {
        // With 4 processors, b is 5 core threads and c is 9 maximum threads.
        a = Runtime.getRuntime().availableProcessors();
        b = j.a + 1;
        c = j.a * 2 + 1;
    }
    
    <T extends Runnable & b & Task & h> j(final int corePoolSize, final int maximumPoolSize, final long keepAliveTime, final TimeUnit timeUnit, final c<T> queue, final ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, (BlockingQueue)queue, threadFactory);
        // Starts the core threads now instead of on the first submit.
        this.prestartAllCoreThreads();
    }
    
    public static <T extends Runnable & b & Task & h> j a(final int corePoolSize, final int maximumPoolSize) {
        // Threads above the core count stop after one idle second. Every thread gets priority 10,
        // the highest Java allows.
        return new j(corePoolSize, maximumPoolSize, 1L, TimeUnit.SECONDS, new c<T>(), (ThreadFactory)new a(10));
    }
    
    public static j a() {
        return a(j.b, j.c);
    }
    
    @Override
    protected void afterExecute(final Runnable runnable, final Throwable t) {
        final Task task = (Task)runnable;
        // Order matters: the job is marked finished and its Throwable stored before the queue's
        // d() runs.
        task.b(true);
        // For a g, FutureTask catches the job's exception itself, so t arrives here as null.
        task.a(t);
        this.b().d();
        super.afterExecute(runnable, t);
    }
    
    public c b() {
        return (c)super.getQueue();
    }
    
    @Override
    @TargetApi(value = 9)
    public void execute(final Runnable runnable) {
        if (i.a(runnable)) {
            super.execute(runnable);
            return;
        }
        // Wrapping lets afterExecute cast every job to Task.
        super.execute((Runnable)this.newTaskFor(runnable, null));
    }
    
    @Override
    public BlockingQueue getQueue() {
        return this.b();
    }
    
    @Override
    protected <T> RunnableFuture<T> newTaskFor(final Runnable runnable, final T t) {
        return new g<T>(runnable, t);
    }
    
    @Override
    protected <T> RunnableFuture<T> newTaskFor(final Callable<T> callable) {
        return new g<T>(callable);
    }
    
    protected static final class a implements ThreadFactory
    {
        private final int a;
        
        public a(final int priority) {
            this.a = priority;
        }
        
        @Override
        public Thread newThread(final Runnable runnable) {
            final Thread thread = new Thread(runnable);
            thread.setPriority(this.a);
            // Every pool thread carries this same name.
            thread.setName("Queue");
            return thread;
        }
    }
}
