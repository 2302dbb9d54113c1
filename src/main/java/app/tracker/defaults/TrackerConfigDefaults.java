package app.tracker.defaults;

import com.quavatro.cyvozo.tracker.TrackerConfig;

import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * Fallbacks that ignore the config argument they receive.
 */
public final class TrackerConfigDefaults {
    /**
     * Default implementation of TrackerConfig.getBiz.
     */
    public static String getBiz(TrackerConfig config) {
        return "";
    }

    /**
     * Default implementation of TrackerConfig.getExtras.
     */
    public static HashMap getExtras(TrackerConfig config) {
        // Returns null, not an empty map, so callers must check before use.
        return null;
    }

    /**
     * Default implementation of TrackerConfig.getLogId.
     */
    public static String getLogId(TrackerConfig config) {
        return "";
    }

    /**
     * Default implementation of TrackerConfig.getMdPath.
     */
    public static String getMdPath(TrackerConfig config) {
        return "";
    }

    /**
     * Default implementation of TrackerConfig.getOkHttpClient.
     */
    public static OkHttpClient getOkHttpClient(TrackerConfig config) {
        // No client by default; a caller needing one must check for null.
        return null;
    }

    /**
     * Default implementation of TrackerConfig.getRetryInterval.
     */
    public static int getRetryInterval(TrackerConfig config) {
        // Zero retry interval unless the config supplies its own value.
        return 0;
    }

    /**
     * Default implementation of TrackerConfig.getSourceInfo.
     */
    public static String getSourceInfo(TrackerConfig config) {
        return "";
    }

    /**
     * Default implementation of TrackerConfig.isDebuggable.
     */
    public static boolean isDebuggable(TrackerConfig config) {
        return false;
    }
}
