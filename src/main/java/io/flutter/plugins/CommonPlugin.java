/*
 * Attaching gives the singleton wrapper a fresh channel and the application context each time;
 * detaching is left entirely to the wrapper.
 */
package io.flutter.plugins;

import com.obronix.common.core.common_plugin.CommonWrapper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

/**
 * Host of CommonWrapper on the engine: channel "common_plugin".
 */
public class CommonPlugin implements FlutterPlugin {

    public static final String CHANNEL = "common_plugin";

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        CommonWrapper wrapper = CommonWrapper.getInstance();
        // The channel and context are stored before the handler is set, so the wrapper holds both
        // before any call can reach onMethodCall.
        wrapper.saveChannel(channel);
        wrapper.saveContext(binding.getApplicationContext());
        channel.setMethodCallHandler(wrapper::onMethodCall);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        CommonWrapper.getInstance().onDetachedFromEngine(binding);
    }
}
