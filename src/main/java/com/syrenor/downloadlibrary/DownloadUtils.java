/*
 * String helpers for download file names and mime checks.
 */
package com.syrenor.downloadlibrary;

public class DownloadUtils {

    public static boolean isDrmMime(String mimeType) {
        return "application/vnd.oma.drm.message".equals(mimeType);
    }

    /**
     * Replaces the text from the last dot with ".fl", so "a/b.mp4" gives "a/b.fl"; null returns
     * null.
     */
    public static String toTempFileName(String dest) {
        if (dest != null) {
            int index = dest.lastIndexOf(".");
            if (index != -1) {
                dest = dest.substring(0, index);
            }
            dest += ".fl";
        }
        return dest;
    }
}
