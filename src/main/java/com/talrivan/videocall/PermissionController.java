/*
 * Lets Dart ask for and check the permission to draw overlay windows. A request opens the system
 * permission flow and replies at once; the real outcome comes later, when the activity resumes and
 * the current permission state is pushed as a boolean on the event channel.
 */
package com.talrivan.videocall;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import app.plugins.permission.overlay.OverlayPermissionHelper;

public class PermissionController extends BaseController implements EventChannel.StreamHandler {
    private static final String ENGINE_CHANNEL = "com.talrivan.cupid/method_talrivan_videocall_permissions";
    private static final String EVENT_CHANNEL = "com.talrivan.cupid/event_talrivan_videocall_permissions";
    private static final String METHOD_REQUEST_FLOAT_PERMISSION = "requestFloatPermission";
    private static final String METHOD_CHECK_FLOAT_PERMISSION = "checkFloatPermission";

    public EventChannel eventChannel;
    public EventChannel.EventSink eventSink;
    public boolean floatPermissionRequested;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super.onAttachedToEngine(flutterPluginBinding);
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), EVENT_CHANNEL);
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super.onDetachedFromEngine(flutterPluginBinding);
        eventChannel.setStreamHandler(null);
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink = events;
    }

    /**
     * The base implementation is empty, so skipping the super call loses nothing.
     */
    @Override
    public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        // The user comes back from the settings screen with a resume, which is when the answer is
        // read. The flag is never reset, so after one request every later resume with a listener
        // also emits.
        if (event == Lifecycle.Event.ON_RESUME) {
            if (eventSink != null && floatPermissionRequested) {
                boolean allowed = OverlayPermissionHelper.isOverlayAllowed(activity);
                eventSink.success(allowed);
            }
        }
    }

    @Override
    public String getChannelName() {
        return ENGINE_CHANNEL;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case METHOD_REQUEST_FLOAT_PERMISSION:
                handleRequestFloatPermission(result);
                break;
            case METHOD_CHECK_FLOAT_PERMISSION:
                handleCheckFloatPermission(result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    public final void handleRequestFloatPermission(MethodChannel.Result result) {
        // The true sent back only says the request was launched, not that the permission was
        // granted.
        OverlayPermissionHelper.requestOverlayPermission(activity);
        result.success(true);
        // Set after replying; until the first request, resumes send nothing.
        floatPermissionRequested = true;
    }

    public final void handleCheckFloatPermission(MethodChannel.Result result) {
        // Reads the current state directly, independent of the event stream and of whether a
        // request was made.
        boolean allowed = OverlayPermissionHelper.isOverlayAllowed(activity);
        result.success(allowed);
    }

}
