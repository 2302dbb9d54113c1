package com.quavatro.cyvozo.tracker;

/**
 * What the tracker needs to know about the current user.
 */
public interface TrackerConfig {
    String getUid();
}
