package com.wellara.conn.adapter.track.entity;

/** Tracking record of a frame that could not be decoded or deciphered. */
public class TrackLinkCaParseFail extends TrackLinkCaQuality {
    public String cmd;
    public String seq;
    public String version;
    public String rescode;
    public String body_len;
}
