package com.wellara.conn.adapter.track.entity;

/** Tracking record of push tasks acknowledged by the server. */
public class TrackPushLinkAck {
    public String uid;
    public String taskid;
}
