/*
 * Logging hooks whose bodies are all empty, so every call does nothing and any argument, including
 * null, is accepted.
 */
package app.pay.result;

public class Logger {

    public static void logEvent(String tag, String eventInfo) {
    }

    public static void logError(String tag, Throwable throwable) {
    }

    public static void logException(Throwable throwable) {
    }

    public static void logDebug(String tag, String log) {
    }

    public static void logStat(String tag, String log) {
    }
}
