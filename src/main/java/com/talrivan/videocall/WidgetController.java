/*
 * Shows an incoming video call reminder as an overlay window and relays the user's choice back to
 * Dart. Dart sends the call details to show the reminder or asks to cancel it. The call view
 * reports hang-up, answer or deep link through the CallActionListener methods; each hides the
 * window and invokes the matching method on the channel, and answer and deep link first bring up
 * the main activity.
 */
package com.talrivan.videocall;

import android.content.ComponentName;
import android.content.Intent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import video.call.overlay.CallActionListener;
import video.call.overlay.OverlayWindow;
import video.call.overlay.VideoCallArgs;
import video.call.overlay.VideoCallView;

public class WidgetController extends BaseController implements CallActionListener {
    private static final String ENGINE_CHANNEL = "com.talrivan.cupid/talrivan_videocall";
    private static final String METHOD_SHOW_VIDEO_CALL_REMIND = "showVideoCallRemind";
    private static final String METHOD_CANCEL_VIEW_CALL_REMIND = "cancelViewCallRemind";
    private static final String METHOD_NATIVE_HANG_UP = "onHangUp";
    private static final String METHOD_NATIVE_JUMP = "onJump";
    private static final String METHOD_NATIVE_ANSWER = "onAnswer";


    public OverlayWindow remindWindow;
    public VideoCallView callView;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super.onAttachedToEngine(flutterPluginBinding);
        // Window and view are built once per engine attach from the application context, so a
        // reminder can be shown with no activity attached; later shows reuse the same view with
        // new arguments.
        remindWindow = new OverlayWindow(context);
        callView = new VideoCallView(context, this);
    }

    @Override
    public String getChannelName() {
        return ENGINE_CHANNEL;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case METHOD_CANCEL_VIEW_CALL_REMIND:
                handleCancelCallRemind(methodCall, result);
                break;
            case METHOD_SHOW_VIDEO_CALL_REMIND:
                handleShowCallRemind(methodCall, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    public final void handleCancelCallRemind(MethodCall methodCall, MethodChannel.Result result) {
        hideRemind();
        result.success(null);
    }

    public final void handleShowCallRemind(MethodCall methodCall, MethodChannel.Result result) {
        // Each show replaces the view's arguments and sets it on the window again before showing.
        VideoCallArgs args = VideoCallArgs.fromCall(methodCall);
        callView.setArgs(args);
        remindWindow.setView(callView);
        showRemind();
        result.success(null);
    }

    public final void showRemind() {
        remindWindow.show();
    }

    public final void hideRemind() {
        remindWindow.hide();
    }

    @Override
    public void onHangUp() {
        hideRemind();
        channel.invokeMethod(METHOD_NATIVE_HANG_UP, null);
    }

    @Override
    public void onOpenDeeplink(String url) {
        launchMainActivity(url);
        hideRemind();
        channel.invokeMethod(METHOD_NATIVE_JUMP, null);
    }

    @Override
    public void onAnswer() {
        launchMainActivity(null);
        hideRemind();
        channel.invokeMethod(METHOD_NATIVE_ANSWER, null);
    }

    public final void launchMainActivity(String url) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.talrivan.cupid.MainActivity"));
        // NEW_TASK is required because the context is the application context rather than an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // With no URL, as from onAnswer, the activity is launched without the deep link extra.
        if (url != null) {
            intent.putExtra("cupidDeepLink", url);
        }
        context.startActivity(intent);
    }

}
