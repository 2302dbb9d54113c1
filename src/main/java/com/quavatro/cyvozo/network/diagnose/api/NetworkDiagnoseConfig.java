package com.quavatro.cyvozo.network.diagnose.api;

import java.util.List;

/**
 * What NetworkAnalyzer probes. Intervals in ms; HttpList sizes in bytes, durations in seconds.
 */
public class NetworkDiagnoseConfig {
    public int cpu_freq;
    public int nic_speed_interval;
    public int ping_times;
    public int ping_interval;
    public List<String> ping_list;
    public List<String> trace_route_list;
    public List<String> iperf_list;
    public List<HttpList> http_download_list;
    public List<HttpList> http_upload_list;

    public static class HttpList {
        public String url;
        public int max_data_size;
        public int max_duration;
        public int max_speed;
    }
}
