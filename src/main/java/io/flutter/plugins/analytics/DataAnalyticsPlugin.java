/*
 * Answers the inke_data_analytics method channel, registered through a PluginRegistry.Registrar.
 * getPlatformVersion returns the Android release string, and track forwards a map argument to
 * AnalyticsTracker.
 */
package io.flutter.plugins.analytics;

import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

public class DataAnalyticsPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "inke_data_analytics");
        channel.setMethodCallHandler(new DataAnalyticsPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getPlatformVersion":
                result.success("Android " + Build.VERSION.RELEASE);
                break;
            case "track":
                // Non-map arguments get an error whose code holds the message text, with empty
                // message and details. success(null) follows any map, even when the tracker drops
                // the event.
                if (!(call.arguments instanceof Map)) {
                    result.error("埋点参数必须为Map类型", "", "");
                } else {
                    AnalyticsTracker.track((Map<String, ?> ) call.arguments);
                    result.success(null);
                }
                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
