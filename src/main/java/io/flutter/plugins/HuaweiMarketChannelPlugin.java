/*
 * Answers the "getMarketTrackId" method call with a track id from RomUtil when RomUtil's version
 * check passes, and with an error otherwise, logging the outcome through IKLogRecorder either way.
 */
package io.flutter.plugins;

import android.text.TextUtils;

import com.quavatro.cyvozo.logger.recorder.IKLogRecorder;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import app.startup.RomUtil;

public class HuaweiMarketChannelPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler
{

    public static final String TAG = "HuaweiMarketChannelPlug";

    public static final String NAME = "com.talrivan.cupid/huawei_market_channel";
    public MethodChannel channel;

    /**
     * Returns early when the activity already reports a plugin under NAME; the channel made here
     * is a local, so the instance's channel field stays null on this path.
     */
    public static void registerWith(FlutterActivity activity)
    {
        if (activity.hasPlugin(NAME))
        {
            return;
        }

        HuaweiMarketChannelPlugin instance = new HuaweiMarketChannelPlugin();
        final MethodChannel channel = new MethodChannel(activity.getFlutterView(), NAME);
        channel.setMethodCallHandler(instance);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding)
    {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding flutterPluginBinding)
    {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result)
    {
        // TextUtils.equals is null-safe, so a null method name simply fails the match.
        if (TextUtils.equals("getMarketTrackId", call.method))
        {
            if (RomUtil.isEmuiVersionSupported())
            {
                String id = RomUtil.getMarketTrackId();
                // The reply is sent before the log line is written.
                result.success(id);
                IKLogRecorder.i(TAG, "getMarketTrackId : " + id);
            }
            else
            {
                IKLogRecorder.w(TAG, "getMarketTrackId error, current OS platform not support Huawei.");
                // The error carries code "-1" and no details, so Dart receives a PlatformException
                // whenever the version check fails.
                result.error("-1", "current OS platform not support Huawei.", null);
            }

        }
    }
}
