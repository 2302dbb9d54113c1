package com.quavatro.inke.base.track;

import java.util.Locale;

/**
 * Event types of the tracking log.
 */
public enum LogType {
    Action;

    /** The type's name on the wire, e.g. "action". */
    public static String getName(LogType type) {
        return type.name().toLowerCase(Locale.US);
    }
}
