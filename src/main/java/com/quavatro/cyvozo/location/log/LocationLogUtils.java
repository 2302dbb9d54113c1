package com.quavatro.cyvozo.location.log;

import com.quavatro.cyvozo.logger.IKLog;

/**
 * The location library's own log when no delegate is set.
 */
public final class LocationLogUtils {

    private LocationLogUtils() {
    }

    public static void i(String msg) {
        IKLog.i("IKLocation", msg);
    }
}
