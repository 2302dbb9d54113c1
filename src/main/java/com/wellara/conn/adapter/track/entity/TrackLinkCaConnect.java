package com.wellara.conn.adapter.track.entity;

/** Tracking record of a connect attempt. */
public class TrackLinkCaConnect extends TrackLinkCaQuality {
    public String stat;
    public String cost;
}
