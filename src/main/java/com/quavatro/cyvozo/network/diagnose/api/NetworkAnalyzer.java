/*
 * Drives a diagnostic run on a new background thread for each startAnalyze call, stepping through
 * the config's ping hosts, traceroute and iperf hosts, then its download and upload items in that
 * order, and turning each into one text line. Every listener callback is posted to the main looper
 * and skipped if release() has happened by the time it is delivered. release() also makes the next
 * report() throw the private CancellationException, which stops the worker without
 * onAnalyzeFinish; any other RuntimeException ends the run with onAnalyzeFailed instead.
 */
package com.quavatro.cyvozo.network.diagnose.api;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.network.http.OkHttpClientManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs the configured network checks on its own thread: ping (reachability and round trip),
 * HTTP download and upload throughput. Traceroute and iperf need tools the app does not have and
 * are reported as unsupported.
 */
public class NetworkAnalyzer {

    /**
     * Per-attempt timeout for InetAddress.isReachable.
     */
    public static final int PING_TIMEOUT_MS = 2000;
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    public final String uid;
    public final NetworkDiagnoseConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the worker thread and the main thread both read it while release() sets it.
     */
    private volatile boolean released;

    public NetworkAnalyzer(String uid, NetworkDiagnoseConfig config) {
        this.uid = uid;
        this.config = config;
    }

    public void startAnalyze(final AnalyzeProgressListener listener) {
        new Thread(() -> {
            post(listener::onAnalyzeStart);
            try {
                report(listener, "uid: " + uid + "\n");
                for (String host : nonNull(config.ping_list)) {
                    report(listener, ping(host));
                }
                for (String host : nonNull(config.trace_route_list)) {
                    report(listener, "traceroute " + host + ": unsupported\n");
                }
                for (String host : nonNull(config.iperf_list)) {
                    report(listener, "iperf " + host + ": unsupported\n");
                }
                for (NetworkDiagnoseConfig.HttpList item : nonNull(config.http_download_list)) {
                    report(listener, download(item));
                }
                for (NetworkDiagnoseConfig.HttpList item : nonNull(config.http_upload_list)) {
                    report(listener, upload(item));
                }
                post(listener::onAnalyzeFinish);
            } catch (CancellationException e) {
                // released: the run ends without a final callback
            } catch (RuntimeException e) {
                // Any other unchecked exception, for example a NullPointerException from a null
                // list item, is reported with its toString as the reason.
                post(() -> listener.onAnalyzeFailed(String.valueOf(e)));
            }
        }, "NetworkAnalyzer").start();
    }

    /** Stops the run; no more callbacks reach its listener. */
    public void release() {
        released = true;
    }

    private void report(AnalyzeProgressListener listener, String text) {
        if (released) {
            throw new CancellationException();
        }
        post(() -> listener.onAnalyzeResult(text));
    }

    private void post(Runnable runnable) {
        mainHandler.post(() -> {
            if (!released) {
                runnable.run();
            }
        });
    }

    private String ping(String host) {
        // Makes at least one attempt, spaced by ping_interval ms with no wait before the first.
        // Only reachable replies count toward the average: 3 attempts with 2 replies of 40 and 60
        // ms give "2/3 received, avg 50 ms", and no replies print the average as "-".
        int times = Math.max(1, config.ping_times);
        int received = 0;
        long totalMs = 0;
        for (int i = 0; i < times; i++) {
            if (i > 0) {
                sleep(config.ping_interval);
            }
            long start = System.nanoTime();
            try {
                if (InetAddress.getByName(host).isReachable(PING_TIMEOUT_MS)) {
                    received++;
                    totalMs += TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
                }
            } catch (IOException e) {
                // An IOException, such as a host that cannot be resolved, ends this host's line at
                // once and drops the counts made so far.
                return "ping " + host + ": " + e + "\n";
            }
        }
        String avg = received == 0 ? "-" : String.valueOf(totalMs / received);
        return String.format(Locale.US, "ping %s: %d/%d received, avg %s ms\n", host, received, times, avg);
    }

    private String download(NetworkDiagnoseConfig.HttpList item) {
        long start = System.nanoTime();
        // max_duration is in seconds; when it is not positive, the deadline is never checked.
        long deadline = start + TimeUnit.SECONDS.toNanos(item.max_duration);
        long bytes = 0;
        try (Response response = client(item).newCall(new Request.Builder().url(item.url).build()).execute()) {
            if (!response.isSuccessful()) {
                return "download " + item.url + ": HTTP " + response.code() + "\n";
            }
            InputStream in = response.body().byteStream();
            byte[] buf = new byte[8192];
            // Each read asks for no more than the bytes left, so a max_data_size of 10000 stops at
            // exactly 10000 bytes; zero or less means no size limit.
            long limit = item.max_data_size > 0 ? item.max_data_size : Long.MAX_VALUE;
            int n;
            while (bytes < limit && (n = in.read(buf, 0, (int) Math.min(buf.length, limit - bytes))) != -1) {
                bytes += n;
                if (item.max_duration > 0 && System.nanoTime() > deadline) {
                    break;
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // The call timeout (max_duration) ends a download that has read something with its measurement.
            if (bytes == 0 || item.max_duration <= 0 || System.nanoTime() <= deadline) {
                return "download " + item.url + ": " + e + "\n";
            }
        }
        // Elapsed time includes connecting and waiting for the response, not just reading the
        // body.
        return throughput("download", item.url, bytes, System.nanoTime() - start);
    }

    private String upload(NetworkDiagnoseConfig.HttpList item) {
        // The body is max_data_size zero bytes, with negative sizes treated as 0; the timing
        // covers sending it and receiving the response status.
        byte[] data = new byte[Math.max(0, item.max_data_size)];
        long start = System.nanoTime();
        Request request = new Request.Builder().url(item.url).post(RequestBody.create(OCTET_STREAM, data)).build();
        try (Response response = client(item).newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return "upload " + item.url + ": HTTP " + response.code() + "\n";
            }
        } catch (IOException | IllegalArgumentException e) {
            return "upload " + item.url + ": " + e + "\n";
        }
        return throughput("upload", item.url, data.length, System.nanoTime() - start);
    }

    private static OkHttpClient client(NetworkDiagnoseConfig.HttpList item) {
        OkHttpClient client = OkHttpClientManager.getClient();
        // Only the call timeout differs; a max_duration that is not positive uses the shared
        // client unchanged.
        return item.max_duration > 0 ? client.newBuilder().callTimeout(item.max_duration, TimeUnit.SECONDS).build() : client;
    }

    private static String throughput(String kind, String url, long bytes, long nanos) {
        // Clamping to 1 ns avoids division by zero. For example, 2097152 bytes in 2 s prints
        // "2097152 bytes in 2.000 s, 1024.0 KB/s".
        double seconds = Math.max(nanos, 1) / 1e9;
        return String.format(Locale.US, "%s %s: %d bytes in %.3f s, %.1f KB/s\n", kind, url, bytes, seconds, bytes / 1024.0 / seconds);
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(Math.max(0, ms));
        } catch (InterruptedException e) {
            // Restores the interrupt flag, then ends the run the way release() does, with no final
            // callback.
            Thread.currentThread().interrupt();
            throw new CancellationException();
        }
    }

    private static <T> List<T> nonNull(List<T> list) {
        // Lets a list that is absent from the config skip its section.
        return list == null ? Collections.<T>emptyList() : list;
    }

    /** Ends a released run without a final callback. */
    private static class CancellationException extends RuntimeException {
    }
}
