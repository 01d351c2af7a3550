/*
 * Unchecked exception, with or without a message.
 */
package io.fabric.sdk.android.services.concurrency;

public class k extends RuntimeException {
    public k() {
    }
    
    public k(final String s) {
        super(s);
    }
}
