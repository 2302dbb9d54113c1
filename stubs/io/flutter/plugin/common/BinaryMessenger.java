// Stand-in for the Flutter engine's BinaryMessenger: no codec and no bytes; channels hand
// MethodCalls and stream handlers straight to the messenger, which keeps them by channel name.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    /** A call that native code sends to Dart with MethodChannel.invokeMethod. */
    void sendToDart(String channel, MethodCall call);
}
