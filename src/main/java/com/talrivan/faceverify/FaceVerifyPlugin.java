/*
 * Exposes face verification on a method channel with three methods: getPlatformVersion, verifyId
 * and openCloudFaceService. Every reply goes through a MainThreadResult that wraps the channel's
 * result. openCloudFaceService reads each field from the call's arguments and passes them, with
 * the stored Activity, to FaceVerifyHelper.startFaceVerify.
 */
package com.talrivan.faceverify;

import android.app.Activity;

import app.flutter.network.MainThreadResult;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Channel "talrivan_faceverify". The Activity comes from the activity binding and is needed to
 * launch verification.
 */
public class FaceVerifyPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

  public MethodChannel methodChannel;
  public Activity activity;

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    // Detach callbacks leave this reference as it is; a config change's reattach replaces it.
    activity = binding.getActivity();
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    methodChannel = new MethodChannel(binding.getBinaryMessenger(), "talrivan_faceverify");
    methodChannel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    // Only the handler is removed; the methodChannel field keeps its reference.
    methodChannel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Every branch below replies through this wrapper and never through the raw result.
    MainThreadResult wrapper = new MainThreadResult(result);
    if (call.method.equals("getPlatformVersion")) {
      wrapper.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals("verifyId")) {
      // A missing "id" argument arrives as null, and isValidIdCard returns false for it.
      boolean isValid = FaceVerifyHelper.isValidIdCard(call.argument("id"));
      wrapper.success(isValid);
    } else if (call.method.equals("openCloudFaceService")) {
      String faceId = call.argument("faceId");
      String userName = call.argument("userName");
      String idType = call.argument("idType");
      String idNo = call.argument("idNo");
      String orderNo = call.argument("orderNo");
      String appId = call.argument("appId");
      String version = call.argument("version");
      String nonce = call.argument("nonce");
      String userId = call.argument("userId");
      String sign = call.argument("sign");
      // The Integer argument is unboxed to an int, so a missing "mode" argument throws a
      // NullPointerException here.
      int mode = call.argument("mode");
      String keyLicence = call.argument("keyLicence");
      String compareType = call.argument("compareType");
      // The reply is sent asynchronously from the SDK callbacks, not before this method returns.
      FaceVerifyHelper.startFaceVerify(activity,faceId,userName, idType, idNo, orderNo, appId,
              version, nonce, userId,sign,mode, keyLicence,compareType,wrapper);
    } else {
      wrapper.notImplemented();
    }
  }

  /**
   * The empty body leaves activity set until the reattach replaces it.
   */
  @Override
  public void onDetachedFromActivityForConfigChanges() {

  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivity() {

  }
}
