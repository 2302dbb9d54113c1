package com.quavatro.cyvozo.file.upload.manager;

/**
 * Progress and result of an upload, on the main thread.
 */
public interface UploadListener {
    void onStart();

    void onProgress(long uploadSize, long totalSize);

    void onSuccess(String url, String md5);

    void onFailure(int errorCode, String msg);
}
