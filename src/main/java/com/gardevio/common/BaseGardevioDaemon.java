package com.gardevio.common;

public abstract class BaseGardevioDaemon implements IGardevioDaemon {

    private String mError;

    /**
     * Never returns null; gives "" when no error was recorded.
     */
    @Override
    public String getError() {
        return mError == null ? "" : mError;
    }

    protected void setError(String error) {
        mError = error;
    }
}
