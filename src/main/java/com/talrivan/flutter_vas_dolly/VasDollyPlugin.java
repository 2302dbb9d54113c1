/*
 * Answers method-channel calls using a Context given at construction. It can return the platform
 * version, the packaging channel that ChannelReaderUtil reads for the app, and the path of the
 * root of external storage. Registration uses the PluginRegistry.Registrar API.
 */
package com.talrivan.flutter_vas_dolly;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import com.leon.channel.helper.ChannelReaderUtil;

public class VasDollyPlugin implements MethodChannel.MethodCallHandler {
  public Context appContext;
  public VasDollyPlugin(Context context) {
    this.appContext = context;
  }

  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "flutter_vas_dolly");
    // The handler is built with the registrar's context, and getChannel later reads through that
    // context.
    channel.setMethodCallHandler(new VasDollyPlugin(registrar.context()));
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals("getChannel")) {
        String channel = ChannelReaderUtil.getChannel(appContext);
        // A null or empty channel is replaced by a fixed default, so getChannel always returns a
        // non-empty string.
        if (TextUtils.isEmpty(channel)){
            channel = "TG000017151";
        }
        result.success(channel);
    }else if(call.method.equals("getExternalStorageRootDirectory")) {
        result.success(getExternalStorageDirectoryPath());
    } else {
      result.notImplemented();
    }
  }

    public String getExternalStorageDirectoryPath() {
        // This returns the path of the primary shared or external storage root as given by
        // Environment.
        return Environment.getExternalStorageDirectory().getPath();
    }
}
