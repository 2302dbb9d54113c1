package com.quavatro.cyvozo.tracker;

import com.quavatro.inke.base.track.TrackData;
import com.quavatro.inke.base.track.TrackDataPool;
import com.quavatro.inke.base.track.Tracker;

/**
 * Entry point of the quality tracking: events from the network and connection code go to the
 * app's Tracker buffer. Nothing is sent before Tracker.init has run.
 */
public class Trackers {
    private static final Trackers INSTANCE = new Trackers();

    private volatile TrackerConfig trackerConfig;

    public static Trackers getInstance() {
        return INSTANCE;
    }

    /** Null until TrackerInitializer.init sets it. */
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
        Tracker tracker = Tracker.getInstance();
        if (tracker == null) {
            return;
        }
        TrackerConfig config = trackerConfig;
        TrackData trackData = TrackDataPool.obtainTrackData();
        trackData.info = info;
        trackData.eventId = eventId;
        trackData.type = type;
        trackData.when = String.valueOf(System.currentTimeMillis());
        trackData.userId = config == null ? "" : config.getUid();
        tracker.sendTrackData(trackData, realTime);
    }
}
