/*
 * Static logging front that looks up the sink on every call, so lines go to android.util.Log until
 * the registry has a config and a non-null log sink, and to that sink from then on.
 */
package app.net.util;

import android.util.Log;

import app.location.connection.ConnectionRegistry;

/**
 * Writes to the configured LogSink; before the connection is configured, to android.util.Log.
 */
public final class Logger {

    private static LogSink sink() {
        // Checking config first means getLogSink is never asked before the connection is
        // configured; a null sink from it also falls back to android.util.Log.
        return ConnectionRegistry.getInstance().config == null ? null : ConnectionRegistry.getLogSink();
    }

    public static void debug(String tag, String msg) {
        LogSink sink = sink();
        if (sink != null) {
            sink.debug(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        LogSink sink = sink();
        if (sink != null) {
            sink.info(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        LogSink sink = sink();
        if (sink != null) {
            sink.trace(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable error) {
        LogSink sink = sink();
        if (sink != null) {
            sink.error(tag, msg, error);
        } else {
            Log.e(tag, msg, error);
        }
    }
}
