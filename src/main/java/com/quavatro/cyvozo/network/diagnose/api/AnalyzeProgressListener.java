package com.quavatro.cyvozo.network.diagnose.api;

/**
 * Progress of a NetworkAnalyzer run, on the main thread: start, one result per item, then either
 * finish or failed.
 */
public interface AnalyzeProgressListener {
    void onAnalyzeStart();

    void onAnalyzeResult(String result);

    void onAnalyzeFinish();

    void onAnalyzeFailed(String reason);
}
