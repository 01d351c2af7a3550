/*
 * Exposes the provider contract as Downloads.Impl and adds isFailedStatus, which returns whatever
 * the inherited isFinalStatus returns.
 */
package com.syrenor.downloadlibrary;

/**
 * The notifier's name for DownloadContract.DownloadProvider.
 */
public class Downloads {

    public static class Impl extends DownloadContract.DownloadProvider {

        public static boolean isFailedStatus(int status) {
            return isFinalStatus(status);
        }
    }
}
