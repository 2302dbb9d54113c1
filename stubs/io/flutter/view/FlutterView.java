// Stand-in for the v1 FlutterView: only a messenger over an engine's DartExecutor.
package io.flutter.view;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Unlike Flutter's, this is no SurfaceView: it cannot join a layout or show frames.
 */
public class FlutterView implements BinaryMessenger {
    private final DartExecutor dartExecutor;

    public FlutterView(DartExecutor dartExecutor) {
        this.dartExecutor = dartExecutor;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartExecutor.setMethodCallHandler(channel, handler);
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        dartExecutor.setStreamHandler(channel, handler);
    }

    @Override
    public void sendToDart(String channel, MethodCall call) {
        dartExecutor.sendToDart(channel, call);
    }
}
