package com.wellara.conn.adapter.track.entity;

/** Tracking record of a subscribe. */
public class TrackLinkCaSubscribe {
    public String stat;
    public String host;
    public String port;
    public String cost;
    public String cause;
    public String conn_state;
}
