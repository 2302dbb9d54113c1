/*
 * Bridges log calls from Flutter on the "logger" method channel to IKLogRecorder on a background
 * thread. onMethodCall sends "log" to logFromFlutter, which queues the level and text as a Message
 * and replies at once. handleMessage then picks the recorder method by level on the handler
 * thread.
 */
package app.logger;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.quavatro.cyvozo.logger.recorder.IKLogRecorder;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class LoggerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, Handler.Callback {

  /**
   * Static, so a second attach replaces it, and detach clears the handler of the most recently
   * attached channel.
   */
  public static MethodChannel channel;

  public final Handler handler;

  public LoggerPlugin() {
    // The handler runs on this thread's looper, so log writes never block the thread that delivers
    // method calls.
    HandlerThread handlerThread = new HandlerThread("LoggerPlugin_Thread");
    handlerThread.start();

    handler = new Handler(handlerThread.getLooper(), this);
  }


  /**
   * These level codes become Message.what and are matched in handleMessage.
   */
  public static final int D = 0;
  public static final int I = 1;
  public static final int W = 2;
  public static final int E = 3;

  public final void logFromFlutter(MethodCall call, MethodChannel.Result result) {

    int level;

    if (call.argument("level") != null) {
      // The value is unboxed into an int, so a level that is present must arrive as an integer.
      level = call.argument("level");
    } else {
      level = D;
    }

    String logStr = call.argument("log");

    Message msg = Message.obtain(handler, level, logStr);
    msg.sendToTarget();

    // Flutter gets its reply as soon as the message is queued, before the log is written.
    result.success(null);
  }

  @Override
  public boolean handleMessage(Message msg) {
    String log = (String) msg.obj;
    // Codes outside 0 to 3 match no case, so that log is dropped.
    switch (msg.what) {
      case D:
        IKLogRecorder.d("Flutter-Cupid", log);
        break;
      case I:
        IKLogRecorder.i("Flutter-Cupid", log);
        break;
      case W:
        IKLogRecorder.w("Flutter-Cupid", log);
        break;
      case E:
        IKLogRecorder.e("Flutter-Cupid", log);
        break;
    }
    return false;
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "logger");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals("log")) {
      logFromFlutter(call, result);
    }
    else {
      result.notImplemented();
    }
  }

}
