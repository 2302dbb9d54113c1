/*
 * Tracks whether the app is in the foreground from activity callbacks and tells subclasses when a
 * foreground session begins and ends. A pause only schedules a PauseCheckTask 500 ms later on the
 * main-thread handler. A resume before then cancels it, so moving between activities does not end
 * the session.
 */
package app.events;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.install.data.LifecycleBase;

public abstract class ForegroundTracker extends LifecycleBase {
    public Runnable pendingTask = null;
    public Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean inForeground = false;
    public volatile boolean paused = true;

    public static boolean getInForeground(ForegroundTracker tracker) {
        return tracker.inForeground;
    }

    public static boolean setInForeground(ForegroundTracker tracker, boolean inForeground) {
        return tracker.inForeground = inForeground;
    }

    public static boolean getPaused(ForegroundTracker tracker) {
        return tracker.paused;
    }

    public abstract void markResumed(long time);

    public abstract void onBackground(long time);

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        paused = true;
        // Only one check is pending at a time; a repeated pause restarts the 500 ms window.
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
        pendingTask = new PauseCheckTask(this);
        handler.postDelayed(pendingTask, 500);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        boolean entered = !inForeground;
        inForeground = true;
        paused = false;
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
        // markResumed fires only on the transition into foreground, not on every resume.
        if (entered) {
            markResumed(System.currentTimeMillis());
        }
    }
}
