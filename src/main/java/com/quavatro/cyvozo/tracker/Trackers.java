package com.quavatro.cyvozo.tracker;

import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.cyvozo.logger.IKLog;

/**
 * Entry point of the quality tracking: events from the network and connection code go to the
 * app's tracker pipeline.
 */
public class Trackers {
    private static final String TAG = "Trackers";
    private static final Trackers INSTANCE = new Trackers();

    private volatile TrackerConfig trackerConfig;

    public static Trackers getInstance() {
        return INSTANCE;
    }

    /** Null until the app configures the tracker. */
    public TrackerConfig getTrackerConfig() {
        return trackerConfig;
    }

    public void setTrackerConfig(TrackerConfig trackerConfig) {
        this.trackerConfig = trackerConfig;
    }

    public void sendTrackData(Object info, String eventId, String type) {
        sendTrackData(info, eventId, type, false);
    }

    public void sendTrackData(Object info, String eventId, String type, boolean realTime) {
        IKLog.d(TAG, "%s/%s realTime=%s %s", type, eventId, realTime, Jsons.toJson(info));
    }
}
