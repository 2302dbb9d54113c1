package com.quavatro.cyvozo.ikdnsoptimize.adapter.track;

import java.util.ArrayList;
import java.util.List;

/**
 * The "ping_result" quality event: the fastest address found per host.
 */
public class TrackPingResult {
    public List<Info> infos = new ArrayList<>();

    public static class Info {
        public String host;
        public String ip;
        public String srtt;

        public Info(String host, String ip, String srtt) {
            this.host = host;
            this.ip = ip;
            this.srtt = srtt;
        }
    }
}
