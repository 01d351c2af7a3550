/*
 * Holds the shared task state that g and j rely on: a list of dependency Tasks, a finished flag
 * and the last Throwable. Dependencies are added through a or c(Object) and read back as an
 * unmodifiable view. d() reports whether each of them has finished, and b() always answers
 * d.NORMAL.
 */
package io.fabric.sdk.android.services.concurrency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class i implements Task, b, h {
    /**
     * Kept in the order they were added. Duplicates are kept too.
     */
    private final List<Task> a;
    private final AtomicBoolean b;
    private final AtomicReference<Throwable> c;
    
    public i() {
        this.a = new ArrayList<Task>();
        this.b = new AtomicBoolean(false);
        this.c = new AtomicReference<Throwable>(null);
    }
    
    // True only for a non-null object that implements b, Task and h.
    public static boolean a(final Object o) {
        try {
            final b dependent = (b)o;
            final Task task = (Task)o;
            final h prioritized = (h)o;
            // Casting null succeeds, so this null check is what makes null answer false.
            return dependent != null && task != null && prioritized != null;
        }
        catch (ClassCastException ex) {
            return false;
        }
    }
    
    public synchronized void a(final Task task) {
        this.a.add(task);
    }
    
    @Override
    public void a(final Throwable t) {
        // Overwrites any earlier value, and null is accepted.
        this.c.set(t);
    }
    
    @Override
    public synchronized Collection<Task> c() {
        // A read-only view of the live list, not a copy, so later additions show through it.
        return Collections.unmodifiableCollection((Collection<? extends Task>)this.a);
    }
    
    @Override
    public void c(final Object o) {
        this.a((Task)o);
    }
    
    @Override
    public int compareTo(final Object o) {
        return d.a(this, o);
    }
    
    @Override
    public synchronized void b(final boolean finished) {
        this.b.set(finished);
    }
    
    @Override
    public boolean d() {
        // With no dependencies the answer is true. The loop stops at the first Task whose f() is
        // false.
        boolean allFinished = true;
        for (final Task task : this.c()) {
            if (!task.f()) {
                allFinished = false;
                break;
            }
        }
        return allFinished;
    }
    
    @Override
    public boolean f() {
        return this.b.get();
    }

    @Override
    public d b() {
        return d.NORMAL;
    }
}
