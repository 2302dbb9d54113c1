/*
 * Measures TCP connect time to every candidate address of each configured host on a pooled I/O
 * thread and records the quickest reachable address per host in a shared concurrent map. The
 * listener, read once when the task starts, hears each host's winner and then onComplete.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Probes the candidate addresses of each configured host with a TCP connect and keeps the
 * fastest one per host for InKeDns.
 */
public class AppPingHelper {

    public static final int DEFAULT_PORT = 443;
    public static final int CONNECT_TIMEOUT_MS = 3000;
    private static final AppPingHelper INSTANCE = new AppPingHelper();

    private final Map<String, String> hostIpMap = new ConcurrentHashMap<>();
    private volatile OnPingListener onPingListener;

    public static AppPingHelper getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getHostIpMap() {
        return hostIpMap;
    }

    public void setOnPingListener(OnPingListener listener) {
        onPingListener = listener;
    }

    public void start(final DnsConfigInfo config) {
        // Without a host list nothing runs and onComplete is not called.
        if (config.httpdns_hosts == null) {
            return;
        }
        ThreadPools.IO_THREAD_POOL.get().execute(() -> {
            OnPingListener listener = onPingListener;
            for (DnsConfigInfo.HostIps entry : config.httpdns_hosts) {
                if (entry.host == null || entry.ips == null) {
                    continue;
                }
                // A port of 0 or less falls back to 443.
                int port = entry.port > 0 ? entry.port : DEFAULT_PORT;
                String best = null;
                long bestMs = Long.MAX_VALUE;
                for (String ip : entry.ips) {
                    long ms = connectMillis(ip, port);
                    // Unreachable addresses (-1) are skipped, and on a tie the earlier address
                    // stays best.
                    if (ms >= 0 && ms < bestMs) {
                        best = ip;
                        bestMs = ms;
                    }
                }
                // When no address answers, any address recorded for the host in an earlier run is
                // kept.
                if (best != null) {
                    hostIpMap.put(entry.host, best);
                    if (listener != null) {
                        listener.onPing(entry.host, best, (int) bestMs);
                    }
                }
            }
            if (listener != null) {
                listener.onComplete();
            }
        });
    }

    /** Connect time in ms, or -1 when the address cannot be reached. */
    private static long connectMillis(String ip, int port) {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
            // Elapsed nanoseconds become whole milliseconds, e.g. 12,400,000 ns gives 12 ms.
            return (System.nanoTime() - start) / 1000000L;
        } catch (IOException e) {
            return -1;
        }
    }
}
