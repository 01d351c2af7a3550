/*
 * Storage helpers: a close that ignores I/O errors, and the folder that downloads are saved in.
 */
package com.syrenor.downloadlibrary;

import android.content.Context;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class StorageDirs {

    public static void closeQuietly(Closeable closeable) {
        // A null closeable is skipped and an IOException from close is dropped, so it can be
        // called from finally blocks.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The app's external download folder, or files/download when there is no external storage.
     */
    public static String getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            // This folder is not created here; DownloadRandom.resolveFile creates missing parent
            // folders before the file is used.
            dir = new File(context.getFilesDir(), "download");
        }
        return dir.getAbsolutePath();
    }
}
