/*
 * Turns foreground sessions into duration events for the collector.
 */
package app.events;

public class ForegroundTimer extends ForegroundTracker {
    public final EventsCollector collector;
    public long resumeTime = 0;

    public ForegroundTimer(EventsCollector collector) {
        this.collector = collector;
    }

    @Override
    public void markResumed(long time) {
        this.resumeTime = time;
    }

    @Override
    public void onBackground(long time) {
        // Integer division truncates: resume at 10000 ms and background at 13500 ms give 3
        // seconds.
        long duration = (time - this.resumeTime) / 1000;
        collector.reportDuration(duration);
    }
}
