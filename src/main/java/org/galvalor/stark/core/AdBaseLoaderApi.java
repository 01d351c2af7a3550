/*
 * Common loader contract, generic over the listener type L that it accepts.
 */
package org.galvalor.stark.core;

public interface AdBaseLoaderApi<L> {
    void destroy();

    boolean isLoading();

    void load();

    void setAdListener(L listener);
}
