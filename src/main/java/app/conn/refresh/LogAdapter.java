/*
 * Routes LogSink levels to IKLog. Errors go to e with the message and the throwable's stack trace,
 * info goes to i, trace goes to w, and debug output is dropped.
 */
package app.conn.refresh;

import android.util.Log;

import com.quavatro.cyvozo.logger.IKLog;

import app.net.util.LogSink;

public class LogAdapter implements LogSink {
    @Override
    public void error(String tag, String msg, Throwable error) {
        IKLog.e(tag, "%s, exception: %s", msg, Log.getStackTraceString(error));
    }

    @Override
    public void debug(String tag, String content) {

    }

    @Override
    public void info(String tag, String content) {
        IKLog.i(tag, content, new Object[0]);
    }

    @Override
    public void trace(String tag, String content) {
        IKLog.w(tag, content, new Object[0]);
    }
}
