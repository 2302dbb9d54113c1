package com.wellara.conn.adapter.track.entity;

/** Tracking record of a connection that broke. */
public class TrackLinkCaConnBreak extends TrackLinkCaQuality {
    public String conn;
}
