package com.wellara.core.network.http;

/**
 * Upload progress. Called on OkHttp's threads.
 */
public interface ProgressListener {
    void onStart();

    /** id is the one given to ProgressRequestBody. */
    void onProgress(int id, long bytesWritten, long contentLength);

    void onFinished();

    void onFailure(int errorCode, String msg);
}
