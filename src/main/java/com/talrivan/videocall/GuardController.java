/*
 * Keeps a guard service running for the video call and shows its foreground notification while the
 * app is in the background. Dart switches the guard on or off over the method channel and supplies
 * the notification text; the activity lifecycle does the rest. Each resume starts and binds the
 * service if none is connected, or otherwise removes the notification, and each stop shows it when
 * the guard is on and overlay permission is granted. Notification start and stop are reported to
 * Dart as strings on the event channel.
 */
package com.talrivan.videocall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.talrivan.videocall.service.GuardService;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import app.plugins.permission.overlay.OverlayPermissionHelper;

public class GuardController extends BaseController implements EventChannel.StreamHandler {
    private static final String ENGINE_CHANNEL = "com.talrivan.cupid/method_talrivan_videocall_guard_service";
    private static final String EVENT_CHANNEL = "com.talrivan.cupid/event_talrivan_videocall_guard_service";
    private static final String METHOD_START_GUARD_SERVER = "start_guard_server";
    private static final String METHOD_STOP_GUARD_SERVER = "stop_guard_server";


    public GuardService service;
    public ServiceConnection connection;
    public GuardService.LocalBinder binder;
    public IBinder.DeathRecipient deathRecipient;
    public String title;
    public String content;
    public boolean guardActive;

    public EventChannel eventChannel;
    public EventChannel.EventSink eventSink;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super.onAttachedToEngine(flutterPluginBinding);
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(),
                EVENT_CHANNEL);
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onCancel(Object arguments) {
        // With no listener the sink is null and the notification methods skip their events.
        eventSink = null;
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super.onDetachedFromEngine(flutterPluginBinding);
        eventChannel.setStreamHandler(null);
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink = events;
    }

    /**
     * The service was bound through this activity on resume, so the binding goes with it. The
     * service itself was also started and keeps running.
     */
    @Override
    public void onDetachedFromActivity() {
        // Unbinding comes before the base call because that call sets activity to null;
        // unbindService throws for a connection that was never bound, which is swallowed here.
        try {
            activity.unbindService(connection);
        } catch (Exception ignored) {
        }
        super.onDetachedFromActivity();
    }

    @Override
    public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        super.onStateChanged(lifecycleOwner, event);
        if (event == Lifecycle.Event.ON_RESUME) {
            // service is set only in onServiceConnected and cleared in onServiceDisconnected, so
            // the first resume, or one after the service went away, starts it again.
            if (service == null) {
                startGuardService();
            } else {
                notifyGuardStopped();
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            showGuardNotification();
        }
    }

    @Override
    public String getChannelName() {
        return ENGINE_CHANNEL;
    }

    public final void startGuardService() {
        if (connection == null) {
            // Created once and reused, so binderDied and later resumes bind with the same
            // connection object.
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    binder = (GuardService.LocalBinder) iBinder;
                    service = binder.getService();
                    // deathRecipient is built below before any bind is issued, so it is already
                    // set when this callback links it.
                    binder.linkToDeath(deathRecipient, 0);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    if (deathRecipient != null) binder.unlinkToDeath(deathRecipient, 0);
                    service = null;
                }
            };
        }
        if (deathRecipient == null) {
            deathRecipient = new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    // Binding again with BIND_AUTO_CREATE recreates the service, and
                    // onServiceConnected then refills binder and service.
                    Intent bindIntent = new Intent(activity, GuardService.class);
                    activity.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
                }
            };
        }

        try {
            Intent startIntent = new Intent(activity, GuardService.class);
            // Starting as well as binding keeps the service running after the binding is released
            // on detach.
            activity.startService(startIntent);
            activity.bindService(startIntent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception ignored) {
        }
    }

    public final void stopGuardService() {
        try {
            Intent stopIntent = new Intent(activity, GuardService.class);
            // The binding is not released and service is not cleared here, so a later resume takes
            // the notifyGuardStopped branch while the field remains set.
            activity.stopService(stopIntent);
        } catch (Exception ignored) {
        }
    }

    public final void showGuardNotification() {
        // Example: after start_guard_server with overlay allowed, an ON_STOP with no service
        // connected still sends onGuardServerStart; only the notification is skipped.
        if (guardActive) {
            if (OverlayPermissionHelper.isOverlayAllowed(activity)) {
                if (service != null) {
                    service.startForegroundNotification(title, content);
                }
                if (eventSink != null) {
                    eventSink.success("onGuardServerStart");
                }
            }
        }
    }

    public final void notifyGuardStopped() {
        if (service != null) {
            service.stopForegroundNotification();
        }
        if (eventSink != null) {
            eventSink.success("onGuardServerStop");
        }
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case METHOD_START_GUARD_SERVER:
                handleStartGuardServer(methodCall, result);
                break;
            case METHOD_STOP_GUARD_SERVER:
                handleStopGuardServer(result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    public final void handleStartGuardServer(MethodCall methodCall, MethodChannel.Result result) {
        guardActive = true;
        // Missing arguments leave title and content null; nothing is shown now, the values are
        // used on the next ON_STOP.
        title = methodCall.argument("title");
        content = methodCall.argument("content");
        result.success(null);
    }

    public final void handleStopGuardServer(MethodChannel.Result result) {
        guardActive = false;
        stopGuardService();
        result.success(null);
    }
}
