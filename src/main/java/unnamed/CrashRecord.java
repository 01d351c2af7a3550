/*
 * Holds one crash as a log file path and an id string. save writes the log into hera/records and
 * takes the id from CrashUtils.digest of the stack trace, load reads the log back together with
 * the id as a payload, and delete removes the file.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * One recorded crash: its log, kept in a file of hera/records, and its id (the digest of the
 * stack trace, the same for the same fault).
 */
public class CrashRecord implements Serializable {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String path;
    private final String id;

    CrashRecord(File file, String id) {
        this.path = file.getAbsolutePath();
        this.id = id;
    }

    /**
     * Writes the log to a new file of hera/records.
     */
    static CrashRecord save(Context context, String log, String stackTrace) throws IOException {
        CrashDirs.ensureDirs(context);
        File file = new File(CrashDirs.dir(context, "records"), "crash_" + System.currentTimeMillis());
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(log.getBytes(UTF8));
        } finally {
            out.close();
        }
        // The id comes from the stack trace alone, so two crashes with the same trace share an id
        // while their logs differ.
        return new CrashRecord(file, CrashUtils.digest(stackTrace));
    }

    public CrashPayload load(Context context, boolean onWifi) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            CrashUtils.copy(in, data);
            // The id goes out as its UTF-8 bytes, and the log file is read whole.
            return new CrashPayload(id.getBytes(UTF8), data.toByteArray());
        } finally {
            in.close();
        }
    }

    public void markUploaded(Context context, byte[] id, String reportId) {
        // Only logs the upload; the record's file stays until delete is called.
        Log.i("hera", "crash " + new String(id, UTF8) + " uploaded as " + reportId);
    }

    public void delete() {
        new File(path).delete();
    }

    public String fileName() {
        return new File(path).getName();
    }
}
