/*
 * Flutter plugin that lets Dart set the app's launcher badge number over a method channel.
 * Attaching keeps the application context, registers this object as the channel handler and has
 * the shared BadgeManager choose a badger once; each updateBadgeCount call then goes through that
 * manager.
 */
package app.badge;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import app.badge.launcher.BadgeManager;

/**
 * 通知桌面应用数字角标
 */

public class BadgePlugin implements FlutterPlugin, MethodCallHandler {

    public MethodChannel channel;
    public Context context;

    /**
     * Replies true only when a count argument was sent and the chosen badger accepted it; a
     * missing count, or no badger chosen at attach time, replies false rather than an error.
     */
    public final void handleUpdateBadgeCount(MethodCall call, Result result) {
        boolean isSuccess = false;
        if (call.hasArgument("count")) {
            int count = call.argument("count");
            isSuccess = BadgeManager.getInstance().setCount(context, count);
        }
        result.success(isSuccess);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        context = flutterPluginBinding.getApplicationContext();

        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.talrivan.cupid/badge");
        channel.setMethodCallHandler(this);

        // Runs after the context is stored, because badger selection queries that context's
        // package manager.
        BadgeManager.getInstance().initBadger(context);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        if (call.method.equals("updateBadgeCount")) {
            handleUpdateBadgeCount(call, result);
        } else {
            // Any method name other than updateBadgeCount is reported as not implemented.
            result.notImplemented();
        }
    }
}
