package com.quavatro.iknetevaluator.model;

/** One TCP round-trip sample. */
public class TcpRttReport {
    public final double rtt;

    public TcpRttReport(double rtt) {
        this.rtt = rtt;
    }
}
