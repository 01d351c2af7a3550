/*
 * Extracts every entry of a zip file into a destination directory. unzip walks the entries in
 * order. It rejects any entry whose canonical path falls outside the directory, creates directory
 * entries, and streams file entries through extractFile. extractFile creates missing parent
 * directories and retries when the output file cannot be opened.
 */
package com.vungle.warren.utility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtility {
    private static final int BUFFER_SIZE = 4096;


    public static void unzip(String zipFilePath, String destDirectory) throws IOException {
        File destDir = new File(destDirectory);
        if (!destDir.exists()) {
            // mkdir creates only the last level of the path.
            destDir.mkdir();
        }
        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
        try {
        ZipEntry entry = zipIn.getNextEntry();
        while (entry != null) {
            String filePath = destDirectory + File.separator + entry.getName();
            // For example, an entry named "../x" resolves outside the base and aborts the whole
            // extraction with an IOException.
            if (!isWithinDirectory(destDirectory, filePath)) {
                zipIn.close();
                throw new IOException("Entry is outside of the target dir: " + entry.getName());
            }
            if (!entry.isDirectory()) {
                extractFile(zipIn, filePath);
            } else {
                File dir = new File(filePath);
                if (!dir.exists())
                    dir.mkdir();
            }
            zipIn.closeEntry();
            entry = zipIn.getNextEntry();
        }
        } finally {
            zipIn.close();
        }
    }

    private static boolean isWithinDirectory(String destDirectory, String filePath) throws IOException {
        // Both paths are canonicalized, resolving ".." and symlinks. The base ends with a
        // separator so that "/data/out" doesn't accept "/data/outside/f". The second clause
        // accepts an entry that is the directory itself.
        String base = new File(destDirectory + File.separator).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.startsWith(base) || (target + File.separator).equals(base);
    }

    private static void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(filePath));
            byte[] buffer = new byte[BUFFER_SIZE];
            int read = 0;
            while ((read = zipIn.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
     /** The parent directories of filePath may not exist yet.
      *  So the strategy is to check if the parent directories exist or not, create them and
      *  then retry to extract the file.
      */
    final File file = new File(filePath);
    if (!file.getParentFile().exists()) {

    File parentFile = file.getParentFile();
    // Climbs up until one missing level can be created, and the recursive retry repeats this one
    // level at a time. Example: with "a" present, extracting a/b/c/f first creates b, then on the
    // retry creates c, then writes f.
    while(! parentFile.mkdir()) {
    parentFile = parentFile.getParentFile();
    }

    extractFile(zipIn, filePath);
    }

        } finally {
            // Only the output stream is closed; the zip stream stays open for the next entry.
            FileUtility.closeQuietly(bos);
        }
    }
}
