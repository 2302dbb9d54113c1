package com.wellara.conn.adapter.track.entity;

/** Tracking record of one HTTP backup poll. */
public class TrackLinkCaBackup {
    public String cost;
    public String code;
    public String conn_state;
    public String msg_count;
}
