/*
 * Installs one process-wide uncaught-exception handler that writes a crash log file, then forwards
 * the crash to the default handler that was in place before. init must run before crashes can be
 * recorded, because it sets the context used to find the log folder and registers the handler.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常：先把崩溃日志写到 sd 卡目录的 crash 下，再交给原来的处理器
 */
public class MDUncatchExHandler implements Thread.UncaughtExceptionHandler {

    private static MDUncatchExHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private MDUncatchExHandler() {
    }

    /**
     * Lazily created singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized MDUncatchExHandler getAppExceptionHandler() {
        if (instance == null) {
            instance = new MDUncatchExHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when already installed keeps a repeated init from storing this handler as its
        // own predecessor, which would make uncaughtException call itself endlessly.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The log is written first so it exists even if the previous handler then ends the
        // process; with no previous handler the exception goes no further.
        saveCrashLog(thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Thread thread, Throwable ex) {
        PrintWriter pw = null;
        try {
            File dir = new File(MDFileUtil.getAppSdcardDir(context), "crash");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Date now = new Date();
            // The file name carries the crash time to the second, so a second crash within the
            // same second reuses the name and FileWriter overwrites the first log.
            String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now) + ".log";
            pw = new PrintWriter(new FileWriter(new File(dir, name)));
            pw.println("time:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            pw.println("device:" + Build.MANUFACTURER + " " + Build.MODEL + ", android " + Build.VERSION.RELEASE);
            pw.println("thread:" + thread.getName());
            ex.printStackTrace(pw);
        } catch (Exception e) {
            // Any failure while writing is only printed, so the crash still reaches the previous
            // handler.
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
}
