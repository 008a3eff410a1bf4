// Stand-in for Tencent Bugly crash reporting (com.tencent.bugly): writes uncaught crashes to a
// local file instead of uploading them.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/** Installs a crash handler that appends each uncaught exception to files/crash/crash.log. */
public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        final File dir = new File(context.getFilesDir(), "crash");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            dir.mkdirs();
            try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash.log"), true))) {
                out.println(System.currentTimeMillis() + " " + appId + " " + thread.getName());
                error.printStackTrace(out);
            } catch (Exception ignored) {
                // nothing more to do while crashing
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}
