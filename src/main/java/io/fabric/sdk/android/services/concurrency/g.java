/*
 * Wraps a Callable or Runnable as a FutureTask that also acts as Task, b and h by forwarding each
 * of those calls to one delegate chosen at construction. When the wrapped object already
 * implements all three, it becomes the delegate, so its own state and ordering are kept. Otherwise
 * a fresh i holds the finished flag, the Throwable and the dependency list.
 */
package io.fabric.sdk.android.services.concurrency;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class g<V> extends FutureTask<V> implements Task, b, h {
    /**
     * Set once in the constructor. Every forwarded call reads it through a().
     */
    final Object b;
    
    public g(final Callable<V> callable) {
        super(callable);
        this.b = this.a(callable);
    }
    
    public g(final Runnable runnable, final V v) {
        super(runnable, v);
        this.b = this.a(runnable);
    }
    
    public void a(final Task task) {
        ((b)this.a()).c(task);
    }
    
    @Override
    public void a(final Throwable t) {
        ((Task)this.a()).a(t);
    }

    @Override
    public io.fabric.sdk.android.services.concurrency.d b() {
        return this.a().b();
    }
    
    /**
     * The unchecked cast holds because the field is only ever filled by a(Object).
     */
    public <T extends b<Task> & h & Task> T a() {
        return (T)this.b;
    }
    
    @Override
    public void b(final boolean finished) {
        ((Task)this.a()).b(finished);
    }
    
    @Override
    public Collection<Task> c() {
        return ((b)this.a()).c();
    }
    
    @Override
    public void c(final Object o) {
        // Casts, so a non-Task argument throws ClassCastException before anything is added.
        this.a((Task)o);
    }
    
    @Override
    public int compareTo(final Object o) {
        // Ordering comes from the delegate, so for a fresh i it is decided by d.a.
        return this.a().compareTo(o);
    }
    
    @Override
    public boolean d() {
        return ((b)this.a()).d();
    }
    
    @Override
    public boolean f() {
        return ((Task)this.a()).f();
    }
    
    // Uses the wrapped object itself when it already implements b, h and Task.
    protected <T extends b<Task> & h & Task> T a(final Object o) {
        if (i.a(o)) {
            return (T)o;
        }
        return (T)new i();
    }
}
