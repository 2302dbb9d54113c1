package io.flutter.plugins.webviewflutter;

import com.quavatro.cyvozo.logger.IKLog;

/**
 * Holds the callback that web pages' console messages are logged through: the app's log.
 */
public final class WebViewFlutterPlugin {
    private static final IKLogCallback LOG_CALLBACK = message -> IKLog.i(FlutterWebWebChromeClient.TAG, message);

    private WebViewFlutterPlugin() {
    }

    public static IKLogCallback getIKLogCallback() {
        return LOG_CALLBACK;
    }

    public interface IKLogCallback {
        void log(String message);
    }
}
