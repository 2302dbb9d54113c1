/*
 * Combines three controllers into one Flutter plugin by forwarding each engine and activity
 * lifecycle callback to them, always in the order widget, permission, guard. The plugin keeps no
 * state of its own beyond the three controllers, which are created once with the plugin and reused
 * across every attachment.
 */
package com.talrivan.videocall;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class TalriVanVideoCallPlugin implements FlutterPlugin, ActivityAware {
    /**
     * WidgetController receives only engine attach and detach and is never given an activity
     * binding.
     */
    private final WidgetController mWidgetController = new WidgetController();
    private final PermissionController mPermissionController = new PermissionController();
    private final GuardController mGuardController = new GuardController();

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        mWidgetController.onAttachedToEngine(flutterPluginBinding);
        mPermissionController.onAttachedToEngine(flutterPluginBinding);
        mGuardController.onAttachedToEngine(flutterPluginBinding);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        mWidgetController.onDetachedFromEngine(binding);
        mPermissionController.onDetachedFromEngine(binding);
        mGuardController.onDetachedFromEngine(binding);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        mPermissionController.onAttachedToActivity(binding);
        mGuardController.onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Configuration-change callbacks are passed through separately from a full detach, so each
        // controller can tell the two cases apart.
        mPermissionController.onDetachedFromActivityForConfigChanges();
        mGuardController.onDetachedFromActivityForConfigChanges();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        mPermissionController.onReattachedToActivityForConfigChanges(binding);
        mGuardController.onReattachedToActivityForConfigChanges(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        mPermissionController.onDetachedFromActivity();
        mGuardController.onDetachedFromActivity();
    }
}
