package com.quavatro.inke.base.track;

import com.google.gson.annotations.SerializedName;

/**
 * One tracking event, written as one JSON line of an upload; field names on the wire are the
 * event keys the callers pass in.
 */
public class TrackData {
    @SerializedName("md_einfo")
    public Object info;
    @SerializedName("md_session")
    public String session;
    @SerializedName("md_etime")
    public String when;
    @SerializedName("md_mod")
    public String mod;
    @SerializedName("md_eid")
    public String eventId;
    @SerializedName("md_etype")
    public String type;
    @SerializedName("seq")
    public String seq;
    @SerializedName("logid")
    public String logId;
    @SerializedName("md_path")
    public String path;
    @SerializedName("md_userid")
    public String userId;
    @SerializedName("md_chk")
    public String chk;

    public void recycle() {
        info = null;
        session = when = mod = eventId = type = seq = logId = path = userId = chk = null;
    }
}
