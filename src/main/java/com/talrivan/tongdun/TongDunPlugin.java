/*
 * Starts FMAgent from a Flutter method call and pushes the blackbox string that FMAgent later
 * reports to Dart over an event stream. The instance is wired up either through registerWith or
 * through onAttachedToEngine and onAttachedToActivity. initWithCallback reads the stored Activity,
 * so one must be attached first. The latest blackbox is kept in a field so a listener that
 * subscribes after it arrives still receives it.
 */
package com.talrivan.tongdun;

import android.app.Activity;
import android.util.Log;

import cn.tongdun.android.shell.FMAgent;
import cn.tongdun.android.shell.inter.FMCallback;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * TongdunPlugin
 */
public class TongDunPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    private final static String TAG = "TongDunPlugin";

    private MethodChannel methodChannel;

    private EventChannel mEventChannel;

    /**
     * Non-null only while Dart is listening; set in onListen and cleared in onCancel.
     */
    private EventChannel.EventSink mEventSink;

    private Activity mActivity;

    /**
     * The last value reported by FMAgent, kept for replay in onListen; null until the first
     * report.
     */
    private String mBlackBox;

    /// Plugin registration.
    public static void registerWith(PluginRegistry.Registrar registrar) {
        TongDunPlugin instance = new TongDunPlugin();
        MethodChannel methodChannel = new MethodChannel(registrar.messenger(), "tongdun_plugin/method");
        methodChannel.setMethodCallHandler(instance);

        EventChannel eventChannel = new EventChannel(registrar.messenger(), "tongdun_plugin/event");
        eventChannel.setStreamHandler(instance);

        // The older embedding has no activity lifecycle callbacks, so the Activity is taken from
        // the registrar here.
        instance.mActivity = registrar.activity();
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "tongdun_plugin/method");
        methodChannel.setMethodCallHandler(this);
        mEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "tongdun_plugin/event");
        mEventChannel.setStreamHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("initWithCallback")) {
            handleInitWithCallback(call, result);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Clears both handlers so the engine's channels stop routing to this instance.
        methodChannel.setMethodCallHandler(null);
        mEventChannel.setStreamHandler(null);
    }


    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // The Activity supplies the application context for FMAgent and the thread used to emit
        // events.
        mActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    }

    @Override
    public void onDetachedFromActivity() {
    }

    private void handleInitWithCallback(MethodCall call, MethodChannel.Result result) {
        // Defaults to false, so an absent or null argument selects the sandbox environment and
        // only an explicit true selects production.
        boolean isRelease = false;
        if (call.hasArgument("isRelease")) {
            Boolean value = call.argument("isRelease");
            if (value != null) {
                isRelease = value;
            }
        }

        FMAgent.initWithCallback(mActivity.getApplicationContext(), isRelease ? FMAgent.ENV_PRODUCTION : FMAgent.ENV_SANDBOX, new FMCallback() {
            @Override
            public void onEvent(String s) {
                Log.i("TongDunPlugin", "blackbox:" + s);
                mBlackBox = s;
                // Emission is posted to the UI thread because Flutter channel messages must be
                // sent on the platform main thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEventSink != null) {
                            mEventSink.success(mBlackBox);
                        }
                    }
                });
            }
        });
        // Replies true right after starting FMAgent, before any blackbox exists; the value itself
        // arrives later on the event channel.
        result.success(true);
    }


    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        mEventSink = eventSink;
        // Replays a blackbox that arrived before Dart subscribed, so a late listener does not miss
        // it.
        if (mBlackBox != null) {
            mEventSink.success(mBlackBox);
        }
    }

    @Override
    public void onCancel(Object o) {
        mEventSink = null;
    }
}
