package com.syrenor.downloadlibrary;

import android.content.Context;

/**
 * Converts OMA DRM messages while they are written. No DRM engine is available, so create gives
 * null and the download ends with 406.
 */
public class DrmConverter {

    public static DrmConverter create(Context context, String mimeType) {
        return null;
    }

    public byte[] convert(byte[] data, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, 0, out, 0, length);
        return out;
    }
}
