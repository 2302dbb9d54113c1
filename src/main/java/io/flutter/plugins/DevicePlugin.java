/*
 * Exposes a method channel that lets Dart turn the secure-window flag on or off for the activity
 * the plugin is attached to. onAttachedToActivity stores the binding and onDetachedFromActivity
 * clears it, and both screen methods read that binding, so they do nothing while no activity is
 * attached. onMethodCall maps "guardCaptureScreen" to guardScreen(true) and "unGuardCaptureScreen"
 * to unguardScreen, and replies true after either, even when nothing changed. The channel is held
 * statically, so whichever registration ran last owns it.
 */
package io.flutter.plugins;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import view.util.window.ViewWindowHelper;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DevicePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware
{
    public static final String NAME = "com.talrivan.cupid/device";

    /**
     * Static and shared by every instance; registerWith and onAttachedToEngine each overwrite it
     * with a new channel.
     */
    public static MethodChannel methodChannel;

    public Context mContext;

    /**
     * Set on activity attach and nulled on detach, including across configuration changes; both
     * screen methods read it on every call.
     */
    public ActivityPluginBinding activityPluginBinding;

    public static void registerWith(FlutterActivity activity)
    {
        methodChannel = new MethodChannel(activity.getFlutterView(), NAME);
        DevicePlugin instance = new DevicePlugin();
        instance.mContext = activity;
        methodChannel.setMethodCallHandler(instance);
    }

    /**
     * Clears the flag without the attached-window handling that guardScreen does, and any
     * exception is printed rather than passed on.
     */
    public void unguardScreen()
    {
        try
        {
            if (activityPluginBinding == null || activityPluginBinding.getActivity() == null)
                return;

            activityPluginBinding.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void guardScreen(boolean isCamera)
    {
        try
        {
            if (activityPluginBinding == null || activityPluginBinding.getActivity() == null)
                return;

            Activity activity = activityPluginBinding.getActivity();

            Window window = activity.getWindow();
            WindowManager windowManager = activity.getWindowManager();
            WindowManager.LayoutParams params = window.getAttributes();
            int flags = params.flags;
            // The two early returns skip all work when the flag already matches the request: with
            // isCamera true and the secure bit set, the window is not touched.
            if (isCamera && ((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0))
                return; // already guarded
            if (!isCamera && ((flags & WindowManager.LayoutParams.FLAG_SECURE) == 0))
                return; // already unguarded
            if (isCamera)
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            else
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

            // Removes and re-adds the decor view with the updated attributes, so a window already
            // on screen is registered again with the changed flags; a detached window simply keeps
            // them for when it is added.
            boolean isAttach = ViewWindowHelper.isAttachedToWindow(window.getDecorView());
            if (isAttach)
            {
                windowManager.removeViewImmediate(window.getDecorView());
                windowManager.addView(window.getDecorView(), window.getAttributes());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding)
    {
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), NAME);
        methodChannel.setMethodCallHandler(this);
        mContext = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding flutterPluginBinding)
    {
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result)
    {
        switch (call.method)
        {
            case "unGuardCaptureScreen":
                unguardScreen();
                result.success(true);
                break;
            case "guardCaptureScreen":
                guardScreen(true);
                result.success(true);
                break;

            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding)
    {
        activityPluginBinding = binding;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges()
    {
        // Config-change detach and reattach reuse the plain handlers, so the old binding is
        // dropped and then replaced by the new one.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding)
    {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity()
    {
        activityPluginBinding = null;
    }
}
