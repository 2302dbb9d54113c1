/*
 * Bridges push deep links to Flutter through two channels. The method channel answers
 * getPushLinkData with the extractor's pending link, and the event channel streams links as
 * intents arrive. handleLaunchIntent is the shared path: it passes the intent to the extractor's
 * handleIntent, reads consumePendingLink, and posts a non-null link to the main thread, but only
 * while a Dart listener holds mEventSink. It runs when Dart starts listening, on every new intent,
 * and on the activity's ON_CREATE event. Registration works through both the Registrar entry point
 * and the FlutterPlugin/ActivityAware callbacks.
 */
package com.talrivan.cupid.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import app.push.PushLinkExtractor;

public class PushLinkPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {
    public static final String METHOD_CHANNEL = "com.talrivan.cupid/push";
    public static final String EVENT_CHANNEL = "com.talrivan.cupid/push_event";
    private MethodChannel mMethodChannel;
    private EventChannel mEventChannel;
    /**
     * Set in onListen and cleared in onCancel; links reach Dart through the event channel only
     * while it is set.
     */
    private EventSink mEventSink;
    /**
     * Main-looper handler; calls on the event sink are posted through it so they run on the
     * platform main thread.
     */
    private Handler mHandler;
    private Activity mActivity;

    /**
     * Plugin registration.
     */
    public static void registerWith(Registrar registrar) {
        // Registrar path: this instance never goes through onAttachedToEngine, so it builds its
        // own handler, and mMethodChannel and mEventChannel stay unset.
        final PushLinkPlugin plugin = new PushLinkPlugin();
        plugin.mHandler = new Handler(Looper.getMainLooper());

        MethodChannel methodChannel = new MethodChannel(registrar.messenger(), METHOD_CHANNEL);
        methodChannel.setMethodCallHandler(plugin);
        EventChannel eventChannel = new EventChannel(registrar.messenger(), EVENT_CHANNEL);
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventSink eventSink) {
                plugin.mEventSink = eventSink;
                // Subscribing replays the activity's current intent, so a link that launched the
                // app reaches a listener that attaches later.
                plugin.handleLaunchIntent(registrar.activity().getIntent());
            }

            @Override
            public void onCancel(Object o) {
                plugin.mEventSink = null;
            }
        });

        // Returning false means this listener does not claim the new intent.
        registrar.addNewIntentListener(intent -> {
            plugin.handleLaunchIntent(intent);
            return false;
        });

    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        mHandler = new Handler(Looper.getMainLooper());
        mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), METHOD_CHANNEL);
        mMethodChannel.setMethodCallHandler(this);
        mEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), EVENT_CHANNEL);
        mEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventSink eventSink) {
                mEventSink = eventSink;
                // mActivity is set only once onAttachedToActivity has run, so a listen that comes
                // earlier skips the replay.
                if (mActivity != null && mActivity.getIntent() != null) {
                    handleLaunchIntent(mActivity.getIntent());
                }
            }

            @Override
            public void onCancel(Object o) {
                mEventSink = null;
            }
        });
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        mMethodChannel.setMethodCallHandler(null);
        mEventChannel.setStreamHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        if (call.method.contentEquals("getPushLinkData")) {
            // Replies with whatever consumePendingLink returns, which may be null.
            String linkData = PushLinkExtractor.getInstance().consumePendingLink();
            result.success(linkData);
        }
    }

    private void handleLaunchIntent(Intent intent) {
        PushLinkExtractor.getInstance().handleIntent(intent);
        // pushLink is effectively final, which the posted lambda requires.
        String pushLink = PushLinkExtractor.getInstance().consumePendingLink();
        if (pushLink != null && mEventSink != null) {
            mHandler.post(() -> mEventSink.success(pushLink));
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        this.mActivity = binding.getActivity();
        binding.addOnNewIntentListener(intent -> {
            handleLaunchIntent(intent);
            return false;
        });
        // Unwraps the embedding's HiddenLifecycleReference to observe the host activity's androidx
        // Lifecycle.
        Lifecycle lifecycle = ((HiddenLifecycleReference) binding.getLifecycle()).getLifecycle();
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_CREATE) {
                // Replays the launch intent if ON_CREATE is dispatched after the plugin attaches.
                handleLaunchIntent(mActivity.getIntent());
            }
        });
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    }

    @Override
    public void onDetachedFromActivity() {
    }
}
