/*
 * Request body that streams a file to OkHttp's sink in reads of up to 8,192 bytes. It flushes each
 * chunk and reports the running byte count, with the body's id, to an optional listener.
 */
package com.wellara.core.network.http;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Streams a file and reports each written chunk to the listener.
 */
public class ProgressRequestBody extends RequestBody {
    private static final int SEGMENT = 8192;

    public final int id;
    public final MediaType contentType;
    public final File file;
    public final ProgressListener listener;

    public ProgressRequestBody(int id, MediaType contentType, File file, ProgressListener listener) {
        this.id = id;
        this.contentType = contentType;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        // File.length gives 0 for a missing file, so the declared length is then 0.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        long written = 0;
        try (Source source = Okio.source(file)) {
            Buffer buffer = new Buffer();
            long read;
            while ((read = source.read(buffer, SEGMENT)) != -1) {
                sink.write(buffer, read);
                // Flushing each chunk makes the reported count follow what has been passed on by
                // the sink, not what sits in its buffer.
                sink.flush();
                written += read;
                if (listener != null) {
                    // The count is cumulative, and total is read once, before the loop starts.
                    listener.onProgress(id, written, total);
                }
            }
        }
    }
}
