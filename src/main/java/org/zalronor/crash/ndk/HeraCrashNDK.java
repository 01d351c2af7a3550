/*
 * Bridges a native crash handler to Java crash reporting. init loads the "hera-2.0" library once
 * under a class lock, stores the singleton and starts the native side through nativeInit.
 * onNativeCrash then reports a NativeCrashException carrying the native backtrace, deletes the
 * file at the given path, calls onPostHandle only for debuggable apps, and kills the process. The
 * singleton must already be set when onNativeCrash runs, because it reads instance.appContext.
 */
package org.zalronor.crash.ndk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Arrays;

import unnamed.CrashReporter;

public class HeraCrashNDK {
    private static HeraCrashNDK instance;
    private final Context appContext;

    private HeraCrashNDK(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an Activity.
        appContext = context.getApplicationContext();
    }

    native void nativeInit(String user, String apk, boolean isDebug);

    native void onPostHandle();

    public static void onNativeCrash(String info, String pathName) {
        try {
            CrashReporter.report(new NativeCrashException(info));
            File file = new File(pathName);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
            // Debuggability is read from the application flags at crash time, not from the isDebug
            // value passed to nativeInit, which init always passes as false. If instance is null,
            // the exception here is caught below and the process is still killed.
            boolean isDebug = (instance.appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (isDebug)
                instance.onPostHandle();
        } catch (Throwable t) {
            Log.e("hera.ndk.java", "error when onNativeCrash: " + t.getMessage());
        }
        // This sits outside the try, so the process ends even when reporting or file deletion
        // throws.
        Process.killProcess(Process.myPid());
    }

    public static void init(Context context, String userId, String apk) {
        synchronized (HeraCrashNDK.class) {
            if (instance == null) {
                NativeLibLoader.loadNativeLibrary(context, "hera-2.0");
                HeraCrashNDK ndk = new HeraCrashNDK(context);
                // The instance is published before nativeInit, so it is already set once the
                // handler starts. It stays set if nativeInit fails with UnsatisfiedLinkError, so
                // later init calls do nothing.
                instance = ndk;
                try {
                    ndk.nativeInit(userId, apk, false);
                } catch (UnsatisfiedLinkError e) {
                    // The library could not be loaded: native crashes go unreported.
                    Log.e("hera.ndk.java", "native crash handler not started", e);
                }
            }
        }
    }

    public static final class NativeCrashException extends Exception {
        private final String backtrace;

        NativeCrashException(String backtrace) {
            super("Native crash caught by hera");
            this.backtrace = backtrace;
            StackTraceElement[] cause = this.getStackTrace();
            // When the first recorded frame is onNativeCrash itself, it is dropped so the reported
            // trace begins at that method's caller.
            if (HeraCrashNDK.class.getName().equals(cause[0].getClassName())
                    && "onNativeCrash".equals(cause[0].getMethodName())) {
                cause = Arrays.copyOfRange(cause, 1, cause.length);
            }
            this.setStackTrace(cause);
        }

        public void printStackTrace() {
            super.printStackTrace();
        }

        public void printStackTrace(PrintStream s) {
            // The native backtrace text is printed before the Java trace. The no-argument
            // printStackTrace reaches this through Throwable's default stream, so it shows both.
            s.print(this.backtrace);
            super.printStackTrace(s);
        }

        public void printStackTrace(PrintWriter s) {
            s.print(this.backtrace);
            super.printStackTrace(s);
        }

        public String toString() {
            // Throwable.printStackTrace prints toString() as its header line, so the Java frames
            // appear under this fixed label after the native backtrace.
            return "backtrace java:";
        }
    }
}
