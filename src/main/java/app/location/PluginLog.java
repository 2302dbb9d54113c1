/*
 * Sends plugin messages to IKLog at info or error level under one fixed tag.
 */
package app.location;

import com.quavatro.cyvozo.logger.IKLog;

/**
 * 定位插件Log工具类
 */
public class PluginLog {

    public static void logInfo(String msg) {
        IKLog.i("InkeLocationPlugin", msg);
    }

    public static void logError(String msg) {
        IKLog.e("InkeLocationPlugin", msg);
    }
}
