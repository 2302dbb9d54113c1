/*
 * Thin pass-through to IKLog that calls it without format arguments, so a % in a message prints
 * literally and is never read as a format string; IKLog's showLog still decides whether anything
 * is printed.
 */
package com.quavatro.cyvozo.logger.recorder;

import com.quavatro.cyvozo.logger.IKLog;

/** Records log lines that are kept as they are, through IKLog. */
public final class IKLogRecorder {

    private IKLogRecorder() {
    }

    public static void d(String tag, String msg) {
        IKLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        IKLog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        IKLog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        IKLog.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable error) {
        IKLog.e(tag, msg, error);
    }
}
