/*
 * Loads a native library by name, falling back to a copy taken from the APK. loadNativeLibrary
 * tries System.loadLibrary first, except on x86, where it goes straight to loadWithFallback. The
 * fallback looks for the mapped file name in the app's files directory. Failing that, it extracts
 * lib/<abi>/<name> from the APK into that directory; failing that too, it tries System.loadLibrary
 * once more, and otherwise it calls System.load on the found path. The CPU ABI is read once
 * through reflection on SystemProperties and cached in cpuAbi.
 */
package org.zalronor.crash.ndk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibLoader {
    private static String cpuAbi = null;

    public static String getAbi() {
        String abi = detectCpuAbi();
        // Only two results are possible. "armeabi" and "armeabi-v7a" give "armeabi-v7a", "x86"
        // gives "x86", and anything else, such as "arm64-v8a", also falls back to "armeabi-v7a".
        return "armeabi-v7a".equalsIgnoreCase(abi) || "armeabi".equalsIgnoreCase(abi) ? "armeabi-v7a" : ("x86".equalsIgnoreCase(abi) ? "x86" : "armeabi-v7a");
    }

    private static String getSystemProperty(String key) {
        String str = null;
        if (!TextUtils.isEmpty(key)) {
            try {
                // android.os.SystemProperties is not in the public SDK, so it is reached by
                // reflection; any failure leaves the result null.
                Method declaredMethod = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
                declaredMethod.setAccessible(true);
                str = (String) declaredMethod.invoke(null, key);
            } catch (Throwable th) {
            }
        }
        return str;
    }

    static String findFile(String filename, String path) {
        if (!TextUtils.isEmpty(path)) {
            // The path is a colon-separated list of directories, searched in order, and the first
            // readable match wins. loadWithFallback passes a single directory, so there is one
            // candidate.
            String[] split = path.split(":");
            for (String file : split) {
                File file2 = new File(file, filename);
                if (file2.canRead()) {
                    return file2.getAbsolutePath();
                }
            }
        }
        return null;
    }

    static String extractLibrary(String apkPath, String destPath, String libName) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            File file = new File(destPath);
            if (file.exists()) {
                // Any earlier copy is removed first, so a stale file never survives when the APK
                // lacks the entry or the copy fails.
                file.delete();
            }
            // The entry name uses getAbi's reduced ABI; for example, on x86 it becomes
            // "lib/x86/libhera-2.0.so".
            ZipEntry entry = zipFile.getEntry("lib/" + getAbi() + "/" + libName);
            if (entry == null) {
                return null;
            }
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                inputStream = zipFile.getInputStream(entry);
                fileOutputStream = new FileOutputStream(destPath);
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
                // The stream is closed before permissions are set; the second close in finally has
                // no further effect on a closed FileOutputStream.
                fileOutputStream.close();
                file.setReadable(true, false);
                // Passing ownerOnly false makes the file readable and executable by all users, not
                // only its owner.
                file.setExecutable(true, false);
            } catch (Exception e) {
                // A partial copy is deleted so it is never loaded or found later by findFile.
                file.delete();
                return null;
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            return destPath;
        } catch (Exception e) {
            // Any failure, including an unreadable APK, yields null, which makes loadWithFallback
            // try System.loadLibrary.
            return null;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void loadNativeLibrary(Context context, String libName) {
        if (context != null) {
            String cpuAbi2 = detectCpuAbi();
            if ("x86".equals(cpuAbi2)) {
                loadWithFallback(context, libName);
                return;
            }
            try {
                System.loadLibrary(libName);
            } catch (Throwable th) {
                loadWithFallback(context, libName);
            }
        }
    }

    private static String detectCpuAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        }
        String systemProperty = getSystemProperty("ro.product.cpu.abi");
        // An empty or unreadable property defaults to "armeabi", which getAbi maps to
        // "armeabi-v7a".
        if (TextUtils.isEmpty(systemProperty)) {
            systemProperty = "armeabi";
        }
        cpuAbi = systemProperty;
        return systemProperty;
    }

    private static final void loadWithFallback(Context context, String libName) {
        // The name is mapped to the platform file name, so "hera-2.0" becomes "libhera-2.0.so" on
        // Android.
        String mapLibraryName = System.mapLibraryName(libName);
        String str = null;
        if (context.getFilesDir() != null) {
            str = findFile(mapLibraryName, context.getFilesDir().getAbsolutePath());
        }
        if (TextUtils.isEmpty(str)) {
            // The destination from getFileStreamPath lies in the files directory, so on a later
            // call findFile finds this copy and skips extraction.
            str = extractLibrary(context.getApplicationInfo().publicSourceDir, context.getFileStreamPath(mapLibraryName).getAbsolutePath(), mapLibraryName);
        }
        if (TextUtils.isEmpty(str)) {
            try {
                System.loadLibrary(libName);
                return;
            } catch (Throwable e) {
                Log.e("hera.ndk.helper", "", e);
                return;
            }
        }
        try {
            System.load(str);
        } catch (Throwable e2) {
            // A copy that fails to load is deleted, so the next call extracts it again instead of
            // reusing it.
            new File(str).delete();
            Log.e("hera.ndk.helper", "", e2);
        }
    }
}
