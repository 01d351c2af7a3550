package com.syrenor.downloadlibrary;

import android.content.Context;
import android.net.Uri;

/**
 * The downloads provider's URIs and status ranges. The table URI is the one observed, and row
 * URIs sit below it, so a change to any row reaches the observer.
 */
public class DownloadContract {

    public static class Downloads {

        public static Uri getContentUri(Context context) {
            return Uri.parse("content://" + context.getPackageName() + ".syrenor.downloads/my_downloads");
        }
    }

    public static class DownloadProvider {

        public static Uri getBaseUri(Context context) {
            return Downloads.getContentUri(context);
        }

        /**
         * A failure that is not retried (400 to 599, cancel 490 included); its partial file goes.
         */
        public static boolean isFinalStatus(int status) {
            return status >= 400 && status < 600;
        }

        /**
         * 193: paused by the owner, which only the owner ends.
         */
        public static boolean isPausedStatus(int status) {
            return status == 193;
        }

        public static boolean isPendingStatus(int status) {
            return status == 190;
        }
    }
}
