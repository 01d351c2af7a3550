package org.galvalor.stark.core;

/**
 * The loaded ad as handed to apps.
 */
public abstract class BaseWrapperAd {

    public abstract boolean isExpired();

    public abstract void destroy();
}
