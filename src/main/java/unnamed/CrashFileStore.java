/*
 * Keeps crash reports on disk for later sending: store zips a record's log and id into a file of
 * hera/pending, listFiles returns those files by age, and cleanup and removeStale cap their count
 * and age. Native dumps in hera/native are read one at a time through an iterator that can delete
 * each after use.
 */
package unnamed;

import android.content.Context;

import org.zalronor.crash.upload.UploadBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The reports kept for a later upload (zips of hera/pending holding hera/crash.log and
 * hera/crash.id), and the dumps the native library leaves in hera/native. At most MAX_FILES
 * reports are kept, none older than MAX_AGE.
 */
public class CrashFileStore {

    static final String LOG_ENTRY = "hera/crash.log";
    static final String ID_ENTRY = "hera/crash.id";
    private static final int MAX_FILES = 10;
    /**
     * Seven days in milliseconds: 7 × 24 × 3,600,000 = 604,800,000.
     */
    private static final long MAX_AGE = 7 * 24 * 3600000L;

    public static void prepare(Context context) {
        CrashDirs.ensureDirs(context);
    }

    public static void store(Context context, CrashRecord record, File out) {
        try {
            CrashPayload payload = record.load(context, false);
            // If reading the record or writing the zip fails, the catch below deletes the partly
            // written file, so no broken zip stays pending.
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out));
            try {
                zip.putNextEntry(new ZipEntry(LOG_ENTRY));
                zip.write(payload.data);
                // Starting the next entry closes the log entry, so only the last one needs
                // closeEntry.
                zip.putNextEntry(new ZipEntry(ID_ENTRY));
                zip.write(payload.id);
                zip.closeEntry();
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            ExceptionLogger.log(e);
            out.delete();
        }
    }

    /**
     * The pending reports, oldest first.
     */
    public static List<File> listFiles(Context context) {
        File[] files = CrashDirs.dir(context, "pending").listFiles();
        // listFiles gives null when the folder is missing or unreadable, which becomes an empty
        // list.
        List<File> list = new ArrayList<>(files == null ? Collections.<File>emptyList() : Arrays.asList(files));
        Collections.sort(list, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        return list;
    }

    /**
     * Deletes the oldest pending reports past MAX_FILES.
     */
    public static void cleanup(Context context) {
        List<File> files = listFiles(context);
        // With 13 files the loop deletes indices 0 to 2, the three oldest, leaving 10; with 10 or
        // fewer it deletes none.
        for (int i = 0; i < files.size() - MAX_FILES; i++) {
            files.get(i).delete();
        }
    }

    public static void removeStale(Context context) {
        long now = System.currentTimeMillis();
        for (File file : listFiles(context)) {
            // Age comes from the file's modification time, so a report older than seven days is
            // deleted whatever the count.
            if (now - file.lastModified() > MAX_AGE) {
                file.delete();
            }
        }
    }

    /**
     * The native dumps, each with its file name as id; remove() deletes the dump just returned.
     */
    public static Iterator<CrashPayload> loadNativePayloads(Context context, UploadBean bean) {
        File[] files = CrashDirs.dir(context, "native").listFiles();
        // The folder is listed once, when the iterator is made; dumps added later are not seen.
        final Iterator<File> dumps = Arrays.asList(files == null ? new File[0] : files).iterator();
        return new Iterator<CrashPayload>() {
            private File current;

            @Override
            public boolean hasNext() {
                return dumps.hasNext();
            }

            @Override
            public CrashPayload next() {
                current = dumps.next();
                try {
                    FileInputStream in = new FileInputStream(current);
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    try {
                        CrashUtils.copy(in, data);
                    } finally {
                        in.close();
                    }
                    // The id is the dump's file name in UTF-8, and the whole file is read into
                    // memory.
                    return new CrashPayload(current.getName().getBytes("UTF-8"), data.toByteArray());
                } catch (IOException e) {
                    // A dump that cannot be read yields null instead of a payload, and iteration
                    // goes on with the next one.
                    return null;
                }
            }

            @Override
            public void remove() {
                // Deletes the file that next returned last, so remove must follow a call to next.
                current.delete();
            }
        };
    }
}
