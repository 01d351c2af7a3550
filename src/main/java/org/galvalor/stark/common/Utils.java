/*
 * Stateless helpers, apart from the id counter: hex hashing, a network check, a lock-free id
 * generator, in-place byte XOR and a bit test.
 */
package org.galvalor.stark.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.ByteUtils;

public class Utils {
    private static final String TAG = "Utils";
    private static final AtomicLong sNextGeneratedId = new AtomicLong(1);

    public static String getMd5(String str) {
        String md5Str = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Uses the platform default charset. Any error, including a null str, is swallowed,
            // and the method then returns null.
            md5.update(str.getBytes());
            byte[] hashBytes = md5.digest();
            md5Str = ByteUtils.bytesToHex(hashBytes);
        } catch (Exception e) {

        }
        return md5Str;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // True whenever an active network entry exists, without checking whether it is
            // actually connected; any failure gives false.
            result = info != null;
        } catch (Throwable e) {
            // Ignore
        }
        return result;
    }

    /**
     * Returns the next id from a process-wide counter, wrapping back to 1.
     *
     * @return the generated id
     */
    public static long generateUniqueId() {
        long newId;
        long originalId;

        // Compare-and-set retry loop. Each call returns the old value, so calls yield 1, 2, 3 and
        // so on. After Long.MAX_VALUE - 1 is handed out, the next call returns 1.
        do {
            originalId = sNextGeneratedId.get();
            newId = originalId + 1;
            if (newId > Long.MAX_VALUE - 1) {
                newId = 1;
            }
        } while (!sNextGeneratedId.compareAndSet(originalId, newId));

        return originalId;
    }

    /**
     * Applying the same key twice restores the original bytes.
     */
    public static void xor(final byte key, final byte[] buffer) {
        for (int i = 0, l = buffer.length; i < l; ++i) {
            buffer[i] ^= key;
        }
    }


    public static String sha1(final String s) {
        final String SHA1 = "SHA-1";
        StringBuilder string = new StringBuilder();
        try {
            MessageDigest sha1 = MessageDigest.getInstance(SHA1);
            // Returns 40 lower-case hex characters, or "" when hashing fails or s is null.
            byte[] data = s.getBytes("UTF-8");
            sha1.update(data, 0, data.length);
            byte[] block = sha1.digest();
            for (byte b : block) {
                string.append(String.format("%02X", b));
            }
            return string.toString().toLowerCase(Locale.US);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True if any bit of flag is set in bitMask: mask 6 with flag 4 gives true, with flag 9 gives
     * false, and a flag of 0 always gives false.
     */
    public static boolean bitMaskContainsFlag(final int bitMask, final int flag) {
        return (bitMask & flag) != 0;
    }
}
