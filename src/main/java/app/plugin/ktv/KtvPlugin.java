/*
 * Flutter plugin that installs LXVideoCaptureFactory before it opens the "talrivan_ktv" method
 * channel. Because of that order, the factory is already in place by the time the handler can
 * receive any Dart call. Incoming calls reach onMethodCall, which sends no reply. Detaching clears
 * the handler.
 */
package app.plugin.ktv;

import com.talrivan.ktv.mediaplayer.LXVideoCaptureFactory;
import com.zego.zegoliveroomplugin.ZegoLiveRoomPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plugin on channel "talrivan_ktv". On attach it installs LXVideoCaptureFactory as
 * ZegoLiveRoomPlugin's external video capture factory.
 */
public class KtvPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public MethodChannel channel;

    public void registerCaptureFactory(){
        ZegoLiveRoomPlugin.setExternalVideoCaptureFactory(new LXVideoCaptureFactory());
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {

        registerCaptureFactory();

        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "talrivan_ktv");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only the handler is removed. The field still points to the old channel until the next
        // attach replaces it.
        channel.setMethodCallHandler(null);
    }
}
