package com.wellara.conn.adapter.track.entity;

/** Tracking record of a push ack sent (stat 0) or failed (1). */
public class TrackPushLinkSyn extends TrackPushLinkAck {
    public String stat;
    public String cause;
}
