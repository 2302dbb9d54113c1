/*
 * Static logging front end over android.util.Log: each public method formats its message if
 * arguments were given, then log() drops it while CONFIG.showLog is false, appends a stack trace
 * when a Throwable is present and prints under the given tag, or under IKLog when the tag is null.
 * The single shared LoggerConfig is reached through getLoggerConfig().
 */
package com.quavatro.cyvozo.logger;

import android.util.Log;

import java.util.Locale;

/**
 * The app's log. A message with arguments is a format string; one without is logged as it is.
 * Nothing is printed while the config's showLog is off.
 */
public final class IKLog {

    private static final String DEFAULT_TAG = "IKLog";
    private static final LoggerConfig CONFIG = new LoggerConfig();

    private IKLog() {
    }

    public static LoggerConfig getLoggerConfig() {
        return CONFIG;
    }

    public static void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, format(msg, args), null);
    }

    public static void i(String tag, String msg, Object... args) {
        log(Log.INFO, tag, format(msg, args), null);
    }

    public static void info(String msg, Object... args) {
        log(Log.INFO, DEFAULT_TAG, format(msg, args), null);
    }

    public static void w(String tag, String msg, Object... args) {
        log(Log.WARN, tag, format(msg, args), null);
    }

    public static void w(Throwable error, String msg, Object... args) {
        log(Log.WARN, DEFAULT_TAG, format(msg, args), error);
    }

    public static void e(String tag, String msg, Object... args) {
        log(Log.ERROR, tag, format(msg, args), null);
    }

    /**
     * Takes the message literally, since this overload never formats it.
     */
    public static void e(String tag, String msg, Throwable error) {
        log(Log.ERROR, tag, msg, error);
    }

    /**
     * Formats only when at least one argument is passed, so d(tag, "%d items", 3) gives "3 items"
     * while d(tag, "100%") prints as it is. Locale.US keeps digits and separators the same on
     * every device.
     */
    private static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) {
            return msg;
        }
        return String.format(Locale.US, msg, args);
    }

    private static void log(int priority, String tag, String msg, Throwable error) {
        if (!CONFIG.showLog) {
            return;
        }
        String text = String.valueOf(msg);
        if (error != null) {
            text = text + '\n' + Log.getStackTraceString(error);
        }
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, text);
    }

    public static final class LoggerConfig {
        public boolean showLog = true;
    }
}
