package com.talrivan.videocall;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Base for the video-call plugins. It opens a MethodChannel named by getChannelName when attached
 * to the engine and registers with the activity lifecycle. Subclasses override onMethodCall and
 * onStateChanged.
 */
public abstract class BaseController implements
        FlutterPlugin,
        ActivityAware,
        LifecycleEventObserver,
        MethodChannel.MethodCallHandler {
    public Activity activity;
    public Context context;
    public MethodChannel channel;
    public Lifecycle lifecycle;

    public abstract String getChannelName();

    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        activity = activityPluginBinding.getActivity();
        // This cast only holds when the binding's lifecycle is a HiddenLifecycleReference;
        // anything else throws ClassCastException.
        lifecycle = ((HiddenLifecycleReference) activityPluginBinding.getLifecycle()).getLifecycle();
        lifecycle.addObserver(this);
    }

    /**
     * The config-change detach and reattach hooks run the full detach and attach, so activity and
     * lifecycle move to the new activity across that pair.
     */
    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
        onAttachedToActivity(activityPluginBinding);
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // This is the application context, so it stays valid after the activity detaches.
        context = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(),
                getChannelName());
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {

    }

    @Override
    public void onDetachedFromActivity() {
        // lifecycle must have been set by onAttachedToActivity; detaching without a prior attach
        // throws NullPointerException.
        lifecycle.removeObserver(this);
        activity = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel.setMethodCallHandler(null);
    }


    @Override
    public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {

    }

}
