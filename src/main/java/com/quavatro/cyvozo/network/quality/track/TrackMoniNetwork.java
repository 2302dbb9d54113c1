package com.quavatro.cyvozo.network.quality.track;

/**
 * The "moni_network" quality event: a batch of NetworkLogModel as JSON.
 */
public class TrackMoniNetwork {
    public String start_time;
    public String end_time;
    public String net_infos;
}
