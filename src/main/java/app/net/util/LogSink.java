/*
 * Four-level logging target for the connection stack; NO_OP discards every call, so installing it
 * silences the stack.
 */
package app.net.util;

/**
 * Where the connection stack writes its log lines.
 */
public interface LogSink {

    LogSink NO_OP = new LogSink() {
        @Override
        public void error(String tag, String msg, Throwable error) {
        }

        @Override
        public void debug(String tag, String content) {
        }

        @Override
        public void info(String tag, String content) {
        }

        @Override
        public void trace(String tag, String content) {
        }
    };

    /**
     * Only error carries a throwable; the other levels take plain text.
     */
    void error(String tag, String msg, Throwable error);

    void debug(String tag, String content);

    void info(String tag, String content);

    void trace(String tag, String content);
}
