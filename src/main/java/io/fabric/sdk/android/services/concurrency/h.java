/*
 * Declares a Comparable type that also exposes a d through b().
 */
package io.fabric.sdk.android.services.concurrency;

public interface h<T> extends Comparable<T>
{
    d b();
}
