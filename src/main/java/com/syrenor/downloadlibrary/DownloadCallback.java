/*
 * Checks the usable space of the target file's parent directory against the bytes about to be
 * written.
 */
package com.syrenor.downloadlibrary;

import android.content.Context;

import java.io.File;

/**
 * Checks that the target volume has room before bytes are written; a shortage ends with 198.
 */
public class DownloadCallback {
    private final Context context;

    private DownloadCallback(Context context) {
        this.context = context;
    }

    public static DownloadCallback from(Context context) {
        return new DownloadCallback(context);
    }

    public void verifySpaceBeforeWrite(int destination, String path, long bytes) throws DownloadException {
        verifySpace(destination, path, bytes);
    }

    public void verifySpace(int destination, String path, long bytes) throws DownloadException {
        // getAbsoluteFile gives a relative name like a.bin the working directory as its parent; a
        // path with no parent, such as /, also ends with 198.
        File dir = new File(path).getAbsoluteFile().getParentFile();
        if (dir == null || dir.getUsableSpace() < bytes) {
            throw new DownloadException(198, "insufficient space for " + bytes + " bytes in " + dir);
        }
    }
}
