package com.quavatro.cyvozo.log.upload.manager;

/**
 * Progress and outcome of one upload, called on the uploader's thread.
 */
public interface LogUploadListener {
    void onStart();

    void onFailure(int code, String msg);

    void onSuccess(String url);

    void onProgress(long max, long progress);
}
