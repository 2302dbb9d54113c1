// Stand-in for the network-quality evaluator library: one TCP round-trip sample.
package com.quavatro.iknetevaluator.model;

public class TcpRttReport {
    public final double rtt;

    public TcpRttReport(double rtt) {
        this.rtt = rtt;
    }
}
