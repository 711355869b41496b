/*
 * Records crashes to a file before the exception goes on. init installs the single shared instance
 * as the default uncaught-exception handler and remembers the one it replaced. uncaughtException
 * appends the trace to crash.log and then passes the exception to that earlier handler.
 */
package com.cyvidor.cjreader.reader.utils;

import android.app.Application;

import com.cyvidor.cjreader.sdk.util.DebugLog;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes an uncaught exception's stack trace to crash.log in the app's files, then hands it on to
 * the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Application mApplication;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        mApplication = application;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when this handler is already installed keeps a second init from saving it as
        // its own predecessor, which would make it call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Append mode keeps earlier crashes in the log.
            PrintWriter out = new PrintWriter(new FileWriter(new File(mApplication.getFilesDir(), "crash.log"), true));
            out.println(new Date() + " " + thread.getName());
            ex.printStackTrace(out);
            out.close();
        } catch (Exception e) {
            DebugLog.e("cannot write crash.log: " + e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
