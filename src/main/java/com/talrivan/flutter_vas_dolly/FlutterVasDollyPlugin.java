/*
 * Answers three Flutter method-channel queries on Android: the OS release string, the channel
 * value read by ChannelReaderUtil, and the external storage root path; any other method name is
 * reported as not implemented.
 */
package com.talrivan.flutter_vas_dolly;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.leon.channel.helper.ChannelReaderUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterVasDollyPlugin implements MethodChannel.MethodCallHandler {

  /**
   * Supplied at registration and used only for the ChannelReaderUtil lookup.
   */
  private Context context;

  public FlutterVasDollyPlugin(Context context) {
    this.context = context;
  }

  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "flutter_vas_dolly");
    channel.setMethodCallHandler(new FlutterVasDollyPlugin(registrar.context()));
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals("getChannel")) {
      String channel = ChannelReaderUtil.getChannel(context);
      // An empty or null channel is replaced by a fixed fallback string, so Dart always receives a
      // non-empty value.
      result.success(TextUtils.isEmpty(channel) ? "TG000017151" : channel);
    } else if (call.method.equals("getExternalStorageRootDirectory")){
      result.success(getExternalStorageRootDirectory());
    } else {
      result.notImplemented();
    }
  }

  String getExternalStorageRootDirectory() {
    return Environment.getExternalStorageDirectory().getPath();
  }
}
