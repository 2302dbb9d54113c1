package com.wellara.conn.adapter.track.entity;

/** Tracking record of a handshake. */
public class TrackLinkCaHandshake extends TrackLinkCaConnect {
}
