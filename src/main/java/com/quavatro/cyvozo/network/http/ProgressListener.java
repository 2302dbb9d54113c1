package com.quavatro.cyvozo.network.http;

import okhttp3.Call;

/**
 * This class use to Listener to Download Progress when download from file
 */
public interface ProgressListener {
    /**
     * Called on an OkHttp background thread when the download fails: the call, its status or the
     * copy to the file.
     */
    void onFailure(Call call, Throwable e);


    /**
     * Update.
     *
     * @param bytesRead the bytes read
     * @param contentLength the content length
     * @param progress the progress
     * @param speed the speed
     */
    void update(long bytesRead, long contentLength, float progress, long speed);
}
