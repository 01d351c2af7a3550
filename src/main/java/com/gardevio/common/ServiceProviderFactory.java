package com.gardevio.common;

import unnamed.DefaultServiceClassProvider;

public class ServiceProviderFactory {
    /**
     * Returns a new provider on every call.
     */
    public static ServiceClassProvider create() {
        return new DefaultServiceClassProvider();
    }
}
