/*
 * Returns the channel value that HumeSDK.getChannel reads for the app's context, over the
 * "com.talrivan.cupid/hume" method channel. The context comes from the activity in registerWith or
 * from the application context on engine attach.
 */
package io.flutter.plugins;

import android.content.Context;

import com.bytedance.hume.readapk.HumeSDK;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class HumeFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler
{
    public static final String NAME = "com.talrivan.cupid/hume";

    public MethodChannel channel;

    public Context mContext;

    /**
     * Returns early if the activity already has a plugin named NAME; the channel here is a local,
     * leaving the channel field unset.
     */
    public static void registerWith(FlutterActivity activity)
    {
        if (activity.hasPlugin(NAME))
        {
            return;
        }
        HumeFlutterPlugin instance = new HumeFlutterPlugin();
        instance.mContext = activity;
        final MethodChannel channel = new MethodChannel(activity.getFlutterView(), NAME);
        channel.setMethodCallHandler(instance);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding)
    {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
        mContext = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding flutterPluginBinding)
    {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result)
    {
        if (call.method.equals("getChannel"))
        {
            // mContext must already be set by registerWith or onAttachedToEngine, since it is
            // passed straight to the SDK.
            result.success(HumeSDK.getChannel(mContext));
        }
        else
        {

            String content = "方法未实现! InkeSearchFlutterPlugin method=" + call.method;
        }
    }
}
