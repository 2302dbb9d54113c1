package com.wellara.conn.adapter.track.entity;

/** Tracking record of an unsubscribe. */
public class TrackLinkCaUnsubscribe extends TrackLinkCaSubscribe {
}
