/*
 * Small static helpers that the crash upload code calls. They map the connectivity type to WIFI,
 * MOBILE or NONE and default an untyped bean to NORMAL. They hash names and text with MD5 to key
 * stored reports, and read the crash id out of a stored zip report. They also build the uploader's
 * User-Agent.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.sylatec.library.BuildConfig;

import org.zalronor.crash.upload.UploadBean;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Helpers of the crash uploader: network and crash types, digests, the stored reports' key and
 * id, the channel and the uploader's User-Agent.
 */
public class CrashUtils {

    public enum NetworkType {WIFI, MOBILE, NONE}

    public enum CrashType {NORMAL, NATIVE, SILENT}

    public static NetworkType getNetworkType(Context context) {
        int type = NetworkUtils.getNetworkType(context);
        // -1 is NetworkUtils' value for no connection. Any other type that is not Wi-Fi, such as
        // ethernet, counts as MOBILE.
        return type == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI
                : type == -1 ? NetworkType.NONE : NetworkType.MOBILE;
    }

    /**
     * A bean without a type is a normal crash.
     */
    public static CrashType typeOf(UploadBean bean) {
        return bean.type == null ? CrashType.NORMAL : bean.type;
    }

    /**
     * MD5, as lower-case hex.
     */
    public static String digest(byte[] data) {
        try {
            return ByteUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected. Wrapping it in
            // an unchecked exception spares callers a checked catch.
            throw new IllegalStateException(e);
        }
    }

    public static String digest(String text) {
        // Encoding explicitly as UTF-8 keeps the digest the same whatever the device's default
        // charset is.
        return digest(text.getBytes(Charset.forName("UTF-8")));
    }

    public static String getFileKey(File file) {
        // The key depends only on the file's name, not its folder or contents, so same-named
        // reports in different folders share a key.
        return digest(file.getName());
    }

    /**
     * The crash id a stored report holds (entry hera/crash.id), or null when it can't be read.
     */
    public static String readPayload(File file) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
            ZipEntry entry = zip.getEntry(CrashFileStore.ID_ENTRY);
            if (entry == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The entry's stream is not closed here; closing the zip in the finally block releases
            // it.
            copy(zip.getInputStream(entry), out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Any read failure, such as a missing or corrupt zip, gives null, the same as a
            // missing entry.
            return null;
        } finally {
            closeQuietly(zip);
        }
    }

    public static String getChannel(Context context) {
        return ChannelHelper.getChannelId(context);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        // Copies until end of stream. Neither stream is closed; that stays with the caller.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static class UserAgent {
        public static String build() {
            // Gives a string like "hera/V (Android R; M)", with V the crash guard version, R the
            // OS release and M the device model.
            return "hera/" + BuildConfig.CRASH_GUARD_VERSION + " (Android " + Build.VERSION.RELEASE
                    + "; " + Build.MODEL + ")";
        }
    }
}
