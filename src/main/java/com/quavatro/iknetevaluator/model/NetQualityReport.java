/*
 * Holds the delay and stability scores and turns the lower of the two into a label.
 */
package com.quavatro.iknetevaluator.model;

/** Network quality scores (0-100, higher is better). */
public class NetQualityReport {
    public final int delayScore;
    public final int stabilityScore;

    public NetQualityReport(int delayScore, int stabilityScore) {
        this.delayScore = delayScore;
        this.stabilityScore = stabilityScore;
    }

    public String getNetQualityString() {
        // The weaker score decides: delay 90 and stability 60 give 60, which is "normal".
        int score = Math.min(delayScore, stabilityScore);
        return score >= 80 ? "good" : score >= 50 ? "normal" : "poor";
    }
}
