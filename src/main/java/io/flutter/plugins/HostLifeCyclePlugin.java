/*
 * Streams the strings "attached" and "detached" to Dart over the "host_lifecycle/event" event
 * channel as the plugin gains and loses its activity. The sink is kept only between onListen and
 * either onCancel or engine detach, and events raised while it is null are dropped.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;

/**
 * Lifecycle plugin
 *
 */
public class HostLifeCyclePlugin implements FlutterPlugin, ActivityAware, EventChannel.StreamHandler
{
    public static final String TAG = "HostLifeCyclePlugin";

    public EventChannel mEventChannel;
    public EventChannel.EventSink mEventSink;

    /**
     * Configuration-change detach and reattach send nothing, so Dart sees no event across such a
     * change.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges()
    {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding)
    {

    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding)
    {
        mEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "host_lifecycle/event");
        mEventChannel.setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding flutterPluginBinding)
    {
        mEventChannel.setStreamHandler(null);
        mEventSink = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding)
    {
        if (mEventSink != null)
            mEventSink.success("attached");
    }

    @Override
    public void onDetachedFromActivity()
    {
        if (mEventSink != null)
            mEventSink.success("detached");
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events)
    {
        mEventSink = events;
        // A new listener gets "attached" at once, even if no activity is attached at that moment.
        mEventSink.success("attached");
    }

    @Override
    public void onCancel(Object arguments)
    {
        mEventSink = null;
    }
}
