/*
 * Plain holder of one HTTP call's timing, size and result values. Every value is kept as a String,
 * so numbers and flags must be turned to text before they are set.
 */
package com.quavatro.cyvozo.network.quality.track;

/**
 * Timings and result of one HTTP call, as HttpEventListener records them; serialised by name.
 */
public class NetworkLogModel {
    public String respCode;
    public String fetchStart;
    public String reqHost;
    public String reqPath;
    public String reqScheme;
    public String dns;
    public String cost;
    public String ucost;
    public String total;
    public String reqMethod;
    public String connect;
    public String task;
    public String conReused;
    public String ip;
    public String reqCost;
    public String totalBytesSent;
    public String block;
    public String reqStart;
    public String resCost;
    public String req;
    public String totalBytesReceived;
    public String reqTime;
    public String respTime;
    public String respSize;
    public String exid;
    public String secureConnect;
}
