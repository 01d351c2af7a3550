// Stand-in for the Vungle SDK's file helper, as its UnzipUtility (in the app's tree) calls it.
package com.vungle.warren.utility;

import java.io.Closeable;
import java.io.IOException;

public class FileUtility {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // quietly
            }
        }
    }
}
