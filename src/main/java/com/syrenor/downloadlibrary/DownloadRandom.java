package com.syrenor.downloadlibrary;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import java.io.File;
import java.util.Random;

/**
 * The random source for retry jitter and unique file names, and the choice of the target file.
 */
public class DownloadRandom {
    public static Random random = new Random(SystemClock.uptimeMillis());

    /**
     * A file URI hint names the file itself, and with destination 4 an existing file there ends
     * with 488. Otherwise the name is resolved into the download folder and made unique.
     */
    public static String resolveFile(Context context, String url, String hint, String contentDisposition,
                                     String contentLocation, String mimeType, int destination,
                                     long contentLength, DownloadCallback callback) throws DownloadException {
        File file;
        if (hint != null && hint.startsWith("file:")) {
            file = new File(Uri.parse(hint).getPath());
        } else {
            file = new File(StorageDirs.getDownloadDir(context), FileNameResolver.resolve(url, contentDisposition, mimeType));
        }

        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new DownloadException(492, "unable to create " + dir);
        }
        if (file.exists()) {
            if (destination == 4) {
                throw new DownloadException(488, "requested destination file already exists");
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String extension = dot > 0 ? name.substring(dot) : "";
            int sequence = 1;
            while (file.exists()) {
                file = new File(dir, base + "-" + sequence + extension);
                sequence += random.nextInt(9) + 1;
            }
        }
        if (contentLength > 0) {
            callback.verifySpace(destination, file.getAbsolutePath(), contentLength);
        }
        return file.getAbsolutePath();
    }
}
