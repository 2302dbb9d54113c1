package com.wellara.conn.adapter.track.entity;

/** Tracking record of a login. */
public class TrackLinkCaLogin extends TrackLinkCaConnect {
}
