/*
 * Flutter plugin that opens the connsdk_plugin method channel on attach. It hands that channel and
 * the application context to the shared ConnsdkWrapper, sends every call to it, and forwards
 * detach to the same wrapper.
 */
package com.obronix.common.connsdk.connsdk_plugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

/**
 * Host of ConnsdkWrapper on the engine: channel "connsdk_plugin".
 */
public class ConnsdkPlugin implements FlutterPlugin {

    public static final String CHANNEL = "connsdk_plugin";

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        ConnsdkWrapper wrapper = ConnsdkWrapper.getInstance();
        // Channel and context are stored before the handler is set, so the wrapper holds both when
        // the first call arrives.
        wrapper.saveChannel(channel);
        wrapper.saveContext(binding.getApplicationContext());
        channel.setMethodCallHandler(wrapper::onMethodCall);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        ConnsdkWrapper.getInstance().onDetachedFromEngine(binding);
    }
}
