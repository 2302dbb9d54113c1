/*
 * Ends the foreground session only if no resume arrived since the pause, passing the check time,
 * so reported durations include the 500 ms delay.
 */
package app.events;

public class PauseCheckTask implements Runnable {
    public final ForegroundTracker tracker;

    public PauseCheckTask(ForegroundTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        if (ForegroundTracker.getInForeground(tracker) && ForegroundTracker.getPaused(tracker)) {
            ForegroundTracker.setInForeground(tracker, false);
            tracker.onBackground(System.currentTimeMillis());
        }
    }
}
