/*
 * Exposes startup trace data to the Dart side over one named method channel. The handler is
 * registered when the engine attaches and cleared on detach. Each recognised call name maps to one
 * static query on TraceEvents, and its result is returned to the caller.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import app.startup.TraceEvents;

public class TracePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public MethodChannel channel;
    public static final String CHANNEL_NAME = "com.talrivan.cupid/trace_plugin";

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Created only here, so attach must run before detach, which dereferences this field.
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("dumpTraceEvent")) {
            result.success(TraceEvents.dumpEvents());
        } else if (call.method.equals("dumpPlatformDuration")) {
            // Passed on unchanged, so a null Long reaches the Dart caller as null.
            Long duration = TraceEvents.TraceState.takePendingDuration();
            result.success(duration);
        } else if (call.method.equals("dumpHotStartStatus")) {
            Boolean isNest = TraceEvents.TraceState.isNested();
            result.success(isNest);
        } else {
            // Any other name, for example "dumpAll", gets a not-implemented reply rather than an
            // error.
            result.notImplemented();
        }
    }
}
