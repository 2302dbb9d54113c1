/*
 * Wraps a response body so that reading it reports progress to the listener on the main thread.
 * Each report carries bytes read, total, fraction and speed, and comes at most once every 20 ms,
 * except the read that reaches the content length. Length and type come straight from the wrapped
 * body.
 */
package com.quavatro.cyvozo.network.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 重新定义新的ResponseBody
 */
public class ProgressResponseBody extends ResponseBody {

    public final ResponseBody responseBody;
    public final ProgressListener progressListener;
    public BufferedSource bufferedSource;
    public long lastRefreshUiTime = 0;

    /** 上一次更新的字节数. */
    public long lastWriteBytes = 0;

    /**
     * Instantiates a new progress response body.
     *
     * @param responseBody the response body
     * @param progressListener the progress listener
     */
    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // The wrapped source is built only once, so every reader shares one byte counter; a second
        // wrapper would restart the count at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    /**
     * Source.
     *
     * @param source the source
     * @return the source
     */
    private Source source(Source source) {
        return new ForwardingSource(source) {
            public long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // At end of stream super.read returns -1, which adds nothing to the total, and the
                // -1 is still returned to the caller.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                final long total = responseBody.contentLength();
                final long finalSum = totalBytesRead;

                long now = System.currentTimeMillis();
                if ((now - lastRefreshUiTime) < 20 && !(finalSum == total)) {
                    return bytesRead;
                }
                // Speed is bytes since the last update per second, timed in milliseconds, at least 1.
                // For example, 300 KB over 2.5 s gives diff 2500 and 120 KB/s.
                long diff = now - lastRefreshUiTime;

                // The final read skips the 20 ms check, so two reports in the same millisecond can
                // happen and would otherwise divide by zero.
                if (diff == 0)
                    diff++;
                final long tempLastWriteBytes = finalSum - lastWriteBytes;
                final long networkSpeed = tempLastWriteBytes * 1000 / diff;

                // The listener runs later on the main thread, so it gets the final copies taken
                // now rather than the fields, which the next read changes.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressListener.update(finalSum, total, (finalSum * 1.0f / total), networkSpeed);
                    }
                });
                // lastRefreshUiTime starts at 0, so the first read always reports, with a speed
                // near zero: 8192 bytes with diff equal to the current epoch time in milliseconds
                // gives 0.
                lastRefreshUiTime = System.currentTimeMillis();
                lastWriteBytes = finalSum;
                return bytesRead;
            }
        };
    }
}
