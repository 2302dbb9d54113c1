package oaid.report;

/**
 * Receives the error of a request that timed out.
 */
public interface RetryReporter {
    void reportError(int code, int subCode, String message, String reason, int type, String key,
                     long startTime, long remainTries, long endTime);
}
