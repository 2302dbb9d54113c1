/*
 * Exposes the ShuzilmAgent singleton's smid and oaid values to Flutter. The method channel handles
 * init, getSmid, getOaid and getStatus; other names get notImplemented. Each getter replies at
 * once with the cached value, or with "" after asking the agent to fetch it. Fetched values come
 * back through the agent as Observer updates. update turns a ("smid" or "oaid", value) Pair into a
 * one-key JSON string and sends it on the UI thread. A status string tracks only the smid request,
 * for getStatus.
 */
package com.talrivan.cupid.shuzilm;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.leon.channel.helper.ChannelReaderUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.Observable;
import java.util.Observer;

public class ShuzilmPlugin implements FlutterPlugin, ActivityAware, MethodCallHandler, Observer {
    private MethodChannel mMethodChannel;
    private EventChannel mEventChannel;
    /**
     * Set by registerWith or onAttachedToActivity. handleInit, handleGetSmid, handleGetOaid and
     * the posting in update all dereference it, so these need an attached activity.
     */
    public Activity activity;

    public static void registerWith(Registrar registrar) {
        final ShuzilmPlugin plugin = new ShuzilmPlugin();
        plugin.activity = registrar.activity();
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "com.talrivan.cupid/shuzilm");
        channel.setMethodCallHandler(plugin);
        final EventChannel eventChannel =
                new EventChannel(registrar.messenger(), "com.talrivan.cupid/shuzilmEvent");
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventSink eventSink) {
                plugin.eventSink = eventSink;
            }

            @Override
            public void onCancel(Object o) {
                plugin.eventSink = null;
            }
        });
        // Without this registration update never runs, and fetched values never reach the event
        // channel.
        ShuzilmAgent.getInstance().addObserver(plugin);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        mMethodChannel = new MethodChannel(binding.getBinaryMessenger(), "com.talrivan.cupid/shuzilm");
        mMethodChannel.setMethodCallHandler(this);
        mEventChannel = new EventChannel(binding.getBinaryMessenger(), "com.talrivan.cupid/shuzilmEvent");
        mEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventSink eventSink) {
                // Qualified because the write happens inside the anonymous handler; the
                // unqualified write in onCancel targets the same field.
                ShuzilmPlugin.this.eventSink = eventSink;
            }

            @Override
            public void onCancel(Object o) {
                eventSink = null;
            }
        });
        ShuzilmAgent.getInstance().addObserver(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        mMethodChannel.setMethodCallHandler(null);
        mEventChannel.setStreamHandler(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        activity = activityPluginBinding.getActivity();
    }

    @Override
    public void onMethodCall(final MethodCall call, final Result result) {
        switch (call.method) {
            case "init":
                handleInit(call, result);
                break;
            case "getSmid":
                handleGetSmid(call, result);
                break;
            case "getOaid":
                handleGetOaid(call, result);
                break;
            case "getStatus":
                handleGetStatus(call,result);
                break;
            default:
                // Dart receives this as a MissingPluginException.
                result.notImplemented();
                break;
        }
    }

    private void handleInit(final MethodCall call, final Result result) {
        // Passes the current activity's application context, so activity must be non-null here.
        ShuzilmAgent.getInstance().init(activity.getApplicationContext());
        result.success(null);
    }

    /**
     * Status moves through start_request_smid, then done_request_smid if a value is cached,
     * otherwise wait_response_smid after the fetch starts. Example: on a first call with nothing
     * cached, Dart gets "" and the status is wait_response_smid. When update later receives
     * ("smid", "abc") with a listener attached, Dart gets {"smid": "abc"} and the status becomes
     * done_request_smid.
     */
    private void handleGetSmid(MethodCall call, Result result) {
        status = Status.START_SMID;
        String smid =
                ShuzilmAgent.getInstance()
                        .getSmid();
        if (!TextUtils.isEmpty(smid)) {
            status = Status.DONE_SMID;
            result.success(smid);
        } else {
            final Context context = activity.getApplicationContext();
            final String channel = getChannel(context);
            ShuzilmAgent.getInstance().fetchSmid(context, channel);
            result.success("");
            status = Status.WAIT_SMID;
        }
    }

    /**
     * Same cache-or-fetch shape as getSmid, but status is not touched, so getStatus reflects only
     * the smid flow.
     */
    private void handleGetOaid(MethodCall call, Result result) {
        String oaid = ShuzilmAgent.getInstance().getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            result.success(oaid);
        } else {
            final Context context = activity.getApplicationContext();
            ShuzilmAgent.getInstance().fetchOaid(context);
            result.success("");
        }
    }

    /**
     * Reads the packaged channel with ChannelReaderUtil; an empty result falls back to the fixed
     * default, so fetchSmid always receives a non-empty channel.
     */
    private static String getChannel(Context context) {
        String channel = ChannelReaderUtil.getChannel(context);
        if (TextUtils.isEmpty(channel)) {
            channel = "TG000017151";
        }
        Log.d("ShuziLmPlugin", "channel=" + channel);
        return channel;
    }

    /**
     * update sends only while this is non-null. A result that arrives with no listener is not
     * sent, and in that case status is not moved to done.
     */
    private EventSink eventSink;

    @Override
    public void update(Observable o, final Object arg) {
        // Arguments that are not Pairs, and Pairs keyed other than "smid" or "oaid", are ignored
        // without logging.
        if (arg instanceof Pair) {
            if (((Pair) arg).first == null || ((Pair) arg).second == null) {
                Log.e("ShuziLmPlugin", "update fail, pair element is null:" + arg);
            } else {
                if (eventSink != null) {
                    if (((Pair) arg).first.equals("smid")) {
                        // The value goes in through %s using its toString(); for example, second
                        // "abc" gives {"smid": "abc"}.
                        final String smidPairJson = String.format("{\"smid\": \"%s\"}", ((Pair) arg).second);
                        // EventSink calls must run on the platform main thread, and update runs on
                        // whichever thread notifies the observers.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                eventSink.success(smidPairJson);
                            }
                        });
                        // Set as soon as the send is posted, before the UI-thread runnable runs.
                        status = Status.DONE_SMID;
                    } else if (((Pair) arg).first.equals("oaid")) {
                        final String oaidPairJson = String.format("{\"oaid\": \"%s\"}", ((Pair) arg).second);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                eventSink.success(oaidPairJson);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Of these constants, only the smid ones are assigned in this class.
     */
    private interface Status {
        String START_SMID = "start_request_smid";

        String WAIT_SMID = "wait_response_smid";

        String DONE_SMID = "done_request_smid";

        String START_OAID = "start_request_oaid";

        String WAIT_OAID = "wait_response_oaid";

        String DONE_OAID = "done_request_oaid";
    }

    /**
     * Stays empty until the first getSmid call; getStatus returns it unchanged.
     */
    private String status = "";

    private void handleGetStatus(MethodCall call, Result result) {
        result.success(status);
    }

    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {

    }
}
