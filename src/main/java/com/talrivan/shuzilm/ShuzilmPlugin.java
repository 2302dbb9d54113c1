/*
 * Bridges the agent to Flutter. A method channel serves init, getSmid, getOaid and getStatus, and
 * an event channel pushes smid and oaid values that arrive later. A getSmid or getOaid call
 * answers at once, either with the cached value or, when there is none, with an empty string after
 * starting a fetch. The value then comes as an event through update(), or through onListen if Dart
 * subscribes while a request is still waiting. The status string records how far the latest
 * request got and decides whether onListen resends a value.
 */
package com.talrivan.shuzilm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.talrivan.cupid.shuzilm.ShuzilmAgent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.Observable;
import java.util.Observer;

import com.leon.channel.helper.ChannelReaderUtil;

public class ShuzilmPlugin implements FlutterPlugin, MethodCallHandler, Observer {
    public Context context;
    public EventChannel eventChannel;
    public EventChannel.EventSink eventSink;
    public MethodChannel methodChannel;
    /**
     * Moves to start_request_*, then to done_request_* or wait_response_*, and goes from waiting
     * to done only once an event has actually been sent.
     */
    public String status = "";

    /**
     * Sends a JSON-like string such as {"smid": "abc"}. Returns false, which makes callers leave
     * status unchanged, when no listener is attached or the value is empty.
     */
    public final boolean sendEvent(String event, String value) {
        if (eventSink == null || TextUtils.isEmpty(value)) {
            return false;
        }
        String responseID = String.format("{\"%s\": \"%s\"}", event, value);
        // The SDK answers on its own thread; the sink is called on the main thread.
        EventChannel.EventSink sink = eventSink;
        new Handler(Looper.getMainLooper()).post(() -> sink.success(responseID));
        return true;
    }


    public final void replyStatus(MethodCall call, Result result) {
        // Reports the current status string so Dart can poll it.
        result.success(status);
    }

    @Override
    public void onMethodCall(MethodCall mc, Result result) {
        switch (mc.method) {
            case "init": {
                // Replies with null once the agent's init has been called.
                ShuzilmAgent.getInstance().init(context);
                result.success(null);
                break;
            }
            case "getSmid": {
                requestSmid(mc, result);
                break;
            }
            case "getOaid": {
                requestOaid(mc, result);
                break;
            }
            case "getStatus": {
                replyStatus(mc, result);
                break;
            }
            default:
                result.notImplemented();
        }
    }

    /**
     * Either returns a non-empty cached smid, or starts a fetch using the app's channel and
     * replies with an empty string. Dart must therefore treat "" as pending and listen on the
     * event channel.
     */
    public final void requestSmid(MethodCall call, Result result) {
        status = "start_request_smid";
        String smid = ShuzilmAgent.getInstance().getSmid();
        if (!TextUtils.isEmpty(smid)) {
            status = "done_request_smid";
            result.success(smid);
        } else {
            // The result arrives later through update()
            ShuzilmAgent.getInstance().fetchSmid(context, getChannel(context));
            result.success("");
            status = "wait_response_smid";
        }
    }

    public final void requestOaid(MethodCall call, Result result) {
        status = "start_request_oaid";
        String oaid = ShuzilmAgent.getInstance().getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            status = "done_request_oaid";
            result.success(oaid);
        } else {
            ShuzilmAgent.getInstance().fetchOaid(context);
            result.success("");
            status = "wait_response_oaid";
        }
    }

    /**
     * Reads the channel stored in the app package; an empty or null result falls back to the fixed
     * id below.
     */
    public static String getChannel(Context context) {
        String channel = ChannelReaderUtil.getChannel(context);
        // Falls back to a default channel id
        if (TextUtils.isEmpty(channel)) {
            channel = "TG000017151";
        }
        return channel;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding pluginBinding) {
        this.context = pluginBinding.getApplicationContext();
        this.methodChannel = new MethodChannel(pluginBinding.getBinaryMessenger(), "com.talrivan.cupid/shuzilm");
        this.methodChannel.setMethodCallHandler(this);

        this.eventChannel = new EventChannel(pluginBinding.getBinaryMessenger(), "com.talrivan.cupid/shuzilmEvent");
        this.eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, final EventChannel.EventSink eventSink) {
                // A new listener gets any value that came in while no sink was attached. If a
                // request is waiting and the agent now has a non-empty value, it is sent and the
                // request is marked done.
                ShuzilmPlugin.this.eventSink = eventSink;
                if (status.equals("wait_response_smid")) {
                    String smidStr = ShuzilmAgent.getInstance().getSmid();
                    if (ShuzilmPlugin.this.sendEvent("smid", smidStr)) {
                        status = "done_request_smid";
                    }
                } else if (status.equals("wait_response_oaid")) {
                    String oaid = ShuzilmAgent.getInstance().getOaid();
                    if (ShuzilmPlugin.this.sendEvent("oaid", oaid)) {
                        status = "done_request_oaid";
                    }
                }
            }

            @Override
            public void onCancel(Object o) {
                ShuzilmPlugin.this.eventSink = null;
            }
        });
        // Registers this plugin for agent notifications, which arrive in update().
        ShuzilmAgent.getInstance().addObserver(this);

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing both handlers stops incoming method calls and event subscriptions for this
        // engine.
        this.methodChannel.setMethodCallHandler(null);
        this.eventChannel.setStreamHandler(null);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only Pair values with both parts non-null and a first part of "smid" or "oaid" are
        // forwarded; anything else is ignored.
        if (!(arg instanceof Pair)) {
            return;
        }
        Pair<String, String> pair = (Pair<String, String>) arg;
        if (pair.first == null || pair.second == null) {
            return;
        }
        if (pair.first.equals("smid")) {
            // Status becomes done only if the event was sent. With no listener it stays waiting,
            // so onListen can send the value later.
            if (sendEvent("smid", pair.second)) {
                status = "done_request_smid";
            }
        } else if (pair.first.equals("oaid")) {
            if (sendEvent("oaid", pair.second)) {
                status = "done_request_oaid";
            }
        }
    }

}
