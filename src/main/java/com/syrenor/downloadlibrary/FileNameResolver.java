package com.syrenor.downloadlibrary;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.File;

public class FileNameResolver {

    /**
     * The name from Content-Disposition, else from the URL, with an extension for the MIME type.
     */
    public static String resolve(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public static boolean hasFreeSpace(Context context) {
        File dir = new File(StorageDirs.getDownloadDir(context));
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        return dir != null && dir.getUsableSpace() > 0;
    }
}
