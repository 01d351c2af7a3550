/*
 * Single-method callback, retryLoad, which takes no arguments and returns nothing.
 */
package org.galvalor.stark.game.base;

public interface IRetryLoadListener {

    void retryLoad();

}
