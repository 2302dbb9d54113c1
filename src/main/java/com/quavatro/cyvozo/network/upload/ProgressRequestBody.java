/*
 * Wraps another OkHttp request body and passes its content type and length straight through.
 * During writeTo the bytes go through a forwarding sink that counts them, so each write reports
 * the bytes written, the fraction and the speed.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.http.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Forwards a body and reports the bytes written so far to the listener, on the writing thread.
 */
public class ProgressRequestBody extends RequestBody {

    public final RequestBody requestBody;
    public final ProgressListener listener;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        final long start = System.currentTimeMillis();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // Elapsed whole seconds, floored at 1 so the speed never divides by zero. For
                // example, 3,000 bytes after 0.4 s gives 3000 / 1.
                long seconds = Math.max(1, (System.currentTimeMillis() - start) / 1000);
                // The fraction is written over total; for example, 500 of 2,000 bytes gives 0.25.
                listener.update(written, total, written * 1.0f / total, written / seconds);
            }
        });
        // The wrapped body writes into the counting buffer, which holds bytes until it is flushed.
        requestBody.writeTo(counting);
        // The flush pushes the remaining buffered bytes through the counting sink, which triggers
        // the last progress report.
        counting.flush();
    }
}
