package com.syrenor.downloadlibrary;

/**
 * Settings that DownloadConfig checks and falls back from. networkType is the number of segments
 * per download, maxConcurrent the retry limit, retryLimit the rate given to the report sampler.
 */
public class DownloadSettings {
    public int networkType;
    public int maxConcurrent;
    public int readTimeoutSec;
    public int connectTimeoutSec;
    public int retryLimit;
}
