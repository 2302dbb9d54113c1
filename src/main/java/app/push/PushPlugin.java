/*
 * Delivers push links from Android Intents to Dart over two channels: a method channel that Dart
 * polls, and an event channel that pushes links to Dart as they arrive. dispatchPushData is the
 * shared path: it feeds an Intent to the PushLinkExtractor singleton, takes the pending link at
 * once, and posts it to the event sink on the main thread. It runs for the launch intent on
 * ON_CREATE, for each new intent, and again when Dart starts listening. A link dispatched while no
 * sink exists is consumed and dropped, and onListen recovers only what the activity's current
 * Intent still holds.
 */
package app.push;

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
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 推送通道交换数据
 */
public class PushPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    public Activity activity;

    public EventChannel eventChannel;

    public EventChannel.EventSink eventSink;

    public Handler mainHandler;

    public MethodChannel methodChannel;

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // Returning false reports the new intent as not consumed by this listener.
        binding.addOnNewIntentListener(intent -> {
            this.dispatchPushData(intent);
            return false;
        });

        // Retrieve and handle the original intent that provided by Android Activity directly
        ((HiddenLifecycleReference) binding.getLifecycle())
                .getLifecycle()
                .addObserver(
                        (LifecycleEventObserver)
                                (source, event) -> {
                                    // A lifecycle replays past events to a newly added observer,
                                    // so ON_CREATE arrives here even when the plugin attaches
                                    // after the activity was created; other events are ignored.
                                    if (event == Lifecycle.Event.ON_CREATE) {
                                        dispatchPushData(activity.getIntent());
                                    }
                                });
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // eventSink can only be set after this method has run, so the post in dispatchPushData
        // always finds this handler initialized.
        mainHandler = new Handler(Looper.getMainLooper());
        methodChannel = new MethodChannel(binding.getBinaryMessenger(),
                "com.talrivan.cupid/push");
        methodChannel.setMethodCallHandler(this);
        eventChannel = new EventChannel(binding.getBinaryMessenger(),
                "com.talrivan.cupid/push_event");

        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                // The sink is stored before the early return, so later intents still reach Dart
                // even when no activity is attached yet.
                eventSink = events;
                if (activity == null) {
                    return;
                }
                // 监听建立后, 补发当前 Intent 中的推送数据
                if (activity.getIntent() != null) {
                    PushPlugin.this.dispatchPushData(activity.getIntent());
                }
            }

            @Override
            public void onCancel(Object arguments) {
                // With the sink cleared, dispatchPushData stops posting, and links dispatched
                // meanwhile are consumed and lost.
                eventSink = null;
            }
        });
    }

    /**
     * Nothing is cleared here, so the old activity reference stays until
     * onReattachedToActivityForConfigChanges replaces it.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // The new activity's later intents reach Dart too; its launch intent was handled already.
        activity = binding.getActivity();
        binding.addOnNewIntentListener(intent -> {
            this.dispatchPushData(intent);
            return false;
        });
    }

    /**
     * The activity and sink fields stay set after detachment, so onListen can still read the last
     * activity's Intent.
     */
    @Override
    public void onDetachedFromActivity() {
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Removing the handlers stops both channels from calling into this plugin; the fields
        // themselves are left as they are.
        methodChannel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // This reads the same pending link that dispatchPushData consumes, so it returns a value
        // only when a link was saved and not yet taken; otherwise it returns null.
        if (methodCall.method.contentEquals("getPushLinkData")) {
            String push = PushLinkExtractor.getInstance().consumePendingLink();
            result.success(push);
        } else if (methodCall.method.contentEquals("getPushTrackerData")) {
            // Returns the extractor's deepLink field, which only setDeepLink assigns, so the
            // result can be null.
            String trackerData = PushLinkExtractor.getInstance().getDeepLink();
            result.success(trackerData);
        } else {
            result.notImplemented();
        }

    }

    public final void dispatchPushData(Intent intent) {

        PushLinkExtractor.getInstance().handleIntent(intent);

        // The link is consumed even when there is no sink, so it is not left behind for
        // getPushLinkData.
        String pushLinkData = PushLinkExtractor.getInstance().consumePendingLink();
        if (pushLinkData != null && eventSink != null) {
            // The lambda reads eventSink when it runs on the main thread, not when it is posted;
            // a stream Dart cancelled meanwhile gets nothing.
            mainHandler.post(() -> {
                if (eventSink != null) {
                    eventSink.success(pushLinkData);
                }
            });
        }

    }

}
