/*
 * Static fallbacks for two LogUploadConfig URL getters; both return an empty string instead of
 * null, and the config argument is ignored.
 */
package app.log.upload.defaults;

import com.quavatro.cyvozo.log.upload.manager.LogUploadConfig;

public final class LogUploadConfigDefaults {
    /**
     * Default implementation of LogUploadConfig.getResultUpdateUrl.
     */
    public static String getResultUpdateUrl(LogUploadConfig config) {
        return "";
    }

    /**
     * Default implementation of LogUploadConfig.getStatusQueryUrl.
     */
    public static String getStatusQueryUrl(LogUploadConfig config) {
        return "";
    }
}
