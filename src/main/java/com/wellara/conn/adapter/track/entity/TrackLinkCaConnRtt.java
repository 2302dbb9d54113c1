package com.wellara.conn.adapter.track.entity;

/** Sampled heartbeat round trip with location and quality. */
public class TrackLinkCaConnRtt {
    public String rtt;
    public String coutry;
    public String provience;
    public String city;
    public String net_status;
    public String net_score;
    public String stability_score;
    public String wait_score;
}
