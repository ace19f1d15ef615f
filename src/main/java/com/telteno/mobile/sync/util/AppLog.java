/*
 * Sends each message to the Android system log and, while file logging is on, also appends it with
 * a timestamp and level letter to logs/app.log in the app's files directory. Verbose and debug
 * messages reach the system log only when debug is enabled, but reach the file whenever file
 * logging is on. Info, warning and error messages always go to the system log. init must run
 * first: without a context no log directory exists, file writes are skipped and getLogSize shows
 * plain bytes. The short-named methods only forward to the long ones.
 */
package com.telteno.mobile.sync.util;

import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's logger. Writes to the system log and, while diagnostics recording is on, to log files
 * in the app's files directory. SyncLog and BillingLog are this same logger under other names.
 */
public class AppLog {

    private static final String LOG_DIR = "logs";
    private static final String LOG_FILE = "app.log";

    private static Context context;
    private static boolean debugEnabled;
    private static boolean fileLoggingEnabled;

    protected AppLog() {
    }

    public static void init(Context ctx) {
        // Keeps the application context, which lives as long as the process, and falls back to ctx
        // when that is null.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void enableFileLogging() {
        fileLoggingEnabled = true;
    }

    public static void disableFileLogging() {
        fileLoggingEnabled = false;
    }

    public static boolean isLoggingEnabled() {
        return fileLoggingEnabled;
    }

    public static List<File> getLogFiles() {
        List<File> files = new ArrayList<File>();
        File dir = getLogDir();
        // Empty list before init or before the directory exists; subdirectories are skipped.
        File[] found = dir == null ? null : dir.listFiles();
        if (found != null) {
            for (File file : found) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * Total size of the log files, formatted for display.
     */
    public static String getLogSize() {
        long total = 0;
        for (File file : getLogFiles()) {
            total += file.length();
        }
        // Example: 2048 bytes read "2048 B" before init; otherwise the platform's short size
        // format is used.
        return context == null ? total + " B" : Formatter.formatShortFileSize(context, total);
    }

    public static String formatException(Throwable error) {
        if (error == null) {
            // Returns the text "null" so a log line can still be built without throwing.
            return "null";
        }
        StringWriter writer = new StringWriter();
        // Captures the full stack trace, causes included, as text.
        error.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static void verbose(String tag, String message) {
        if (debugEnabled) {
            Log.v(tag, message);
        }
        write("V", tag, message, null);
    }

    public static void debug(String tag, String message) {
        debug(tag, message, null);
    }

    public static void debug(String tag, String message, Throwable error) {
        if (debugEnabled) {
            Log.d(tag, message, error);
        }
        write("D", tag, message, error);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
        write("I", tag, message, null);
    }

    public static void warn(String tag, String message) {
        warn(tag, message, null);
    }

    public static void warn(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
        write("W", tag, message, error);
    }

    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
        write("E", tag, message, error);
    }

    public static void log(String tag, String message) {
        info(tag, message);
    }

    public static void warning(String tag, String message) {
        warn(tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void d(String tag, String message, Throwable error) {
        debug(tag, message, error);
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        error(tag, message, error);
    }

    private static File getLogDir() {
        return context == null ? null : new File(context.getFilesDir(), LOG_DIR);
    }

    /**
     * Synchronized on the class so lines from several threads never interleave within the file.
     */
    private static synchronized void write(String level, String tag, String message, Throwable error) {
        if (!fileLoggingEnabled) {
            return;
        }
        File dir = getLogDir();
        // Creates the directory on first use; if that fails the message is dropped from the file.
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        // Each line is time, level letter, slash, tag, colon and message, followed by the stack
        // trace when there is one; Locale.US keeps the timestamp digits the same on every device
        // language.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            // Append mode, so the file keeps growing across runs until it is deleted.
            writer = new FileWriter(new File(dir, LOG_FILE), true);
            writer.write(time + " " + level + "/" + tag + ": " + message + "\n");
            if (error != null) {
                writer.write(formatException(error));
            }
        } catch (IOException e) {
            // Reported only to the system log, since going through write again would fail the same
            // way.
            Log.w("AppLog", "Log file not written: " + e);
        } finally {
            CloseUtils.close(writer);
        }
    }
}
