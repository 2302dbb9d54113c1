/*
 * Debug logging for the tracker code, written to Android's log under one fixed tag.
 */
package com.quavatro.cyvozo.tracker.utils;

import android.util.Log;

public final class TrackerLogger {
    private static final String TAG = "Tracker";

    private TrackerLogger() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
