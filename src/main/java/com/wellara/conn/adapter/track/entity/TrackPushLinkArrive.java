package com.wellara.conn.adapter.track.entity;

/** Tracking record of push tasks that arrived and need an ack. */
public class TrackPushLinkArrive extends TrackPushLinkAck {
}
