package com.wellara.conn.adapter.track.entity;

/** The network quality every connection record carries. */
public class TrackLinkCaQuality {
    public String host;
    public String port;
    public String cause;
    public String conn_state;
    public String net_status;
    public String net_score;
    public String stability_score;
    public String wait_score;
}
