package com.quavatro.cyvozo.ikdnsoptimize.core;

import java.util.List;

/**
 * Reply of the HTTP-DNS config URL.
 */
public class DnsConfigInfo {
    /** Seconds until the next fetch. */
    public int httpdns_refresh_timeout;
    public boolean httpdns_switch;
    public List<HostIps> httpdns_hosts;

    /** Candidate addresses of one host, probed on port (443 when 0). */
    public static class HostIps {
        public String host;
        public List<String> ips;
        public int port;
    }
}
