package app.flutter.network;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.network.http.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 重写ResponseBody获取读取字节的进度
 */
public class ProgressResponseBody extends ResponseBody {

    public final ResponseBody body;
    public final ProgressListener listener;
    public BufferedSource bufferedSource;
    public long lastUpdateTime = 0;
    public long lastBytes = 0;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    /**
     * Returns the Content-Type of the wrapped body.
     */
    @Override
    public MediaType contentType() {
        return body.contentType();
    }


    /**
     * Returns the content length of the wrapped body, or -1 if unknown.
     */
    @Override
    public long contentLength() {
        return body.contentLength();
    }

    /**
     * Returns a response stream as okio.BufferedSource
     */
    @Override
    public BufferedSource source() {
        // The wrapped stream is built once and cached, so repeated calls share one source and
        // every byte is counted only once.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(body.source()));
        }
        return bufferedSource;
    }

    /**
     * 读取，回调进度接口
     *
     * @param source Source
     * @return Source
     */
    public final Source source(Source source) {
        return new ForwardingSource(source) {
            // Running total across all reads of this source. A read of -1 at end of stream adds
            // nothing.
            public long totalBytes = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytes += bytesRead != -1 ? bytesRead : 0;

                //获取content的长度
                final long totalLength = body.contentLength();

                //当前读取的字节总长度
                final long currentBytes = totalBytes;

                //每20ms回调一次进度信息
                final long now = System.currentTimeMillis();
                // lastUpdateTime starts at 0, so the first read always reports. Reaching
                // totalLength forces a final report even within 20 ms.
                if (now - lastUpdateTime >= 20 || currentBytes == totalLength) {
                    // Timed in milliseconds and given per second. For example, 5000 bytes after
                    // 20 ms gives a speed of 250000.
                    long sampleInterval = now - lastUpdateTime;
                    if (sampleInterval == 0) { // 避免除以0
                        sampleInterval += 1;
                    }
                    final long speed = (currentBytes - lastBytes) * 1000 / sampleInterval; //慢，则返回0

                    // The listener always runs on the main thread, so the values are captured as
                    // finals.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.update(currentBytes, totalLength, currentBytes * 1.0f / totalLength, speed);
                        }
                    });

                    lastUpdateTime = System.currentTimeMillis();
                    lastBytes = currentBytes;
                }
                return bytesRead;
            }
        };
    }
}
