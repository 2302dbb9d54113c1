package com.quavatro.iknetevaluator;

import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;

import java.util.ArrayDeque;
import java.util.Deque;

/** Scores the network quality from the last round trips it was given. */
public class IkNetQualityEvaluator {

    private static final IkNetQualityEvaluator INSTANCE = new IkNetQualityEvaluator();
    private static final int WINDOW = 20;

    private final Deque<Double> rtts = new ArrayDeque<>();

    public static IkNetQualityEvaluator getInstance() {
        return INSTANCE;
    }

    public synchronized void updateRttReport(TcpRttReport report) {
        rtts.addLast(report.rtt);
        if (rtts.size() > WINDOW) {
            rtts.removeFirst();
        }
    }

    /** Delay score falls by 1 per 20 ms of mean round trip; stability by 1 per 10 ms of deviation. */
    public synchronized NetQualityReport getNetQuality() {
        double mean = mean();
        double variance = 0;
        for (double rtt : rtts) {
            variance += (rtt - mean) * (rtt - mean);
        }
        double deviation = rtts.isEmpty() ? 0 : Math.sqrt(variance / rtts.size());
        return new NetQualityReport(score(mean / 20), score(deviation / 10));
    }

    /** How much the latest round trip exceeds the mean, as a score. */
    public synchronized int getLocalCongestionScore() {
        return rtts.isEmpty() ? 100 : score((rtts.getLast() - mean()) / 20);
    }

    private double mean() {
        double sum = 0;
        for (double rtt : rtts) {
            sum += rtt;
        }
        return rtts.isEmpty() ? 0 : sum / rtts.size();
    }

    private static int score(double penalty) {
        return (int) Math.max(0, Math.min(100, 100 - penalty));
    }
}
