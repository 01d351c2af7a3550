/*
 * Sends a task's downloaded file to the platform media scanner. When the scan finishes, it marks
 * the task's row in the downloads provider as scanned. The scan runs asynchronously, so submit
 * returns before the row is updated.
 */
package com.syrenor.downloadlibrary;

import android.app.Service;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Hands a task's file to the media scanner and records the scan in its row.
 */
public class DownloadNotifier {
    private final Service service;

    public DownloadNotifier(Service service) {
        this.service = service;
    }

    public boolean submit(final DownloadTask task) {
        // A task with no local path has nothing to scan, and false tells the caller that no scan
        // was started.
        if (task.filePath == null) {
            return false;
        }
        final Uri rowUri = task.getContentUri();
        MediaScannerConnection.scanFile(service, new String[]{task.filePath}, new String[]{task.mimeType},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        ContentValues values = new ContentValues();
                        values.put("scanned", 1);
                        // The scanner may report no media URI; then only the scanned flag is
                        // written.
                        if (uri != null) {
                            values.put("mediaprovider_uri", uri.toString());
                        }
                        service.getContentResolver().update(rowUri, values, null, null);
                    }
                });
        return true;
    }
}
