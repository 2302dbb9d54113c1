/*
 * Passes device ids from LXIdentifierImpl to Dart, with a method channel for requests and an event
 * channel for results. When LXIdentifierImpl holds no ids yet, a fetchDeviceIds call is answered
 * with the return of identifier.fetchDeviceIds, passing this plugin as the updater whose onUpdate
 * later receives ids. When ids are already held, the call is answered with 10086 and the ids are
 * pushed at once. Ids reach Dart only through dispatchIds, which drops them while no listener is
 * attached. So Dart must listen on the event channel before fetching, or it misses them.
 */
package com.talrivan.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class OaidPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler,
        LXIdentifierImpl.DevicesIdsUpdater {
    public MethodChannel methodChannel;
    public EventChannel eventChannel;
    /**
     * Set by onListen and cleared by onCancel; while it is null, dispatched ids are dropped rather
     * than queued.
     */
    public EventChannel.EventSink eventSink;
    public Handler mainHandler;
    public Context context;

    public LXIdentifierImpl identifier;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.talrivan/oaid_plugin");
        methodChannel.setMethodCallHandler(this);
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "com.talrivan/oaid_event");
        eventChannel.setStreamHandler(this);
        context = flutterPluginBinding.getApplicationContext();
        // Lets dispatchIds move event sends onto the main thread, where Flutter requires channel
        // messages to be sent.
        mainHandler = new Handler(Looper.getMainLooper());
        // A shared instance; whether its getData is empty decides which path handleFetchDeviceIds
        // takes.
        identifier = LXIdentifierImpl.getInstance();
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        methodChannel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("fetchDeviceIds")) {
            handleFetchDeviceIds(call, result);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public void onCancel(Object arguments) {
        this.eventSink = null;
    }

    @Override
    public void onUpdate(final Map<String, String> ids) {
        // dispatchIds switches to the main thread if this callback runs on another one.
        dispatchIds(ids);
    }

    public final void handleFetchDeviceIds(MethodCall call, MethodChannel.Result result) {
        final Map<String, String> data = identifier.getData();
        // A null map and an empty map both count as no ids yet, which starts a fetch.
        if (data == null || data.isEmpty()) {
            result.success(identifier.fetchDeviceIds(context, this));
        } else {
            result.success(10086);
            dispatchIds(data);
        }
    }

    public final void dispatchIds(final Map<String, String> ids) {
        if (this.eventSink != null) {
            // Off the main thread, the send is posted to mainHandler rather than made directly.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dart may have cancelled since the post.
                        if (eventSink != null) {
                            eventSink.success(ids);
                        }
                    }
                });
            } else {
                eventSink.success(ids);
            }
        }
    }
}
