/*
 * Drives the video call plugin through its three method channels: a call banner added to the
 * window manager as an overlay, the draw-over-apps permission check and request with the result
 * reported on resume, and a guard service that runs in the foreground while the activity is
 * stopped. Each test starts a fresh engine with Dart.start and then creates MainActivity, because
 * the permission and guard behaviour follow the activity lifecycle. One test swaps the registered
 * plugin for a fresh instance to drive configuration-change callbacks by hand. Another sets the
 * manufacturer to reach the vendor permission page and the app-op check.
 */
package com.talrivan.videocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrivan.cupid.MainActivity;
import com.talrivan.videocall.service.GuardService;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class TalriVanVideoCallPluginTest {
    /**
     * Method channel for the call banner; the plugin also uses it to send onAnswer, onJump and
     * onHangUp to Dart.
     */
    private static final String WIDGET = "com.talrivan.cupid/talrivan_videocall";
    /**
     * Method channel for checking and requesting the overlay permission; the result of a request
     * arrives later on the separate permissions event channel.
     */
    private static final String PERMISSION = "com.talrivan.cupid/method_talrivan_videocall_permissions";
    /**
     * Method channel that starts and stops the guard notification service.
     */
    private static final String GUARD = "com.talrivan.cupid/method_talrivan_videocall_guard_service";

    @Test
    public void remindBannerShowsAndItsButtonsReachDartAndMainActivity() {
        Dart.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        // A mutable copy, so that the deeplink entry can be removed at the end to make the plugin
        // reject the arguments; the icon path names no file, and the banner still shows.
        Map<String, Object> args = new HashMap<>(Map.of("icon", "/missing.png", "title", "Ann calls",
                "desc", "video call", "deeplink", "cupid://call/7"));
        assertEquals("success null", Dart.call(WIDGET, "showVideoCallRemind", args).toString());
        // The banner is the first view added to the shadow window manager. The clicks below go
        // through this one reference, so they only reach the plugin if each new show puts this
        // same view back.
        View banner = windows.getViews().get(0);
        assertEquals("Ann calls", ((TextView) banner.findViewById(R.id.tv_title)).getText().toString());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) banner.getLayoutParams();
        // TYPE_APPLICATION_OVERLAY is the window type that draws over other apps and needs the
        // overlay permission.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);

        // Answering removes the banner and opens MainActivity without the deeplink extra.
        banner.findViewById(R.id.iv_video_answer_phone).performClick();
        assertTrue(windows.getViews().isEmpty());
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), answer.getComponent().getClassName());
        assertNull(answer.getStringExtra("cupidDeepLink"));

        Dart.call(WIDGET, "showVideoCallRemind", args);
        ((ViewGroup) banner).getChildAt(0).performClick();
        assertEquals("cupid://call/7", shadowOf(app).getNextStartedActivity().getStringExtra("cupidDeepLink"));
        Dart.call(WIDGET, "showVideoCallRemind", args);
        // Hanging up sends onHangUp. The next show is closed by cancelViewCallRemind, which sends
        // nothing to Dart, so the recorded list holds exactly three calls.
        banner.findViewById(R.id.iv_hang_up_phone).performClick();
        Dart.call(WIDGET, "showVideoCallRemind", args);
        assertEquals("success null", Dart.call(WIDGET, "cancelViewCallRemind", null).toString());
        assertTrue(windows.getViews().isEmpty());
        assertEquals(List.of("onAnswer", "onJump", "onHangUp"), Dart.engine().getDartExecutor().sentToDart(WIDGET)
                .stream().map(call -> call.method).collect(Collectors.toList()));

        // Without the deeplink entry the plugin replies with an error whose details carry a
        // ClassCastException string.
        args.remove("deeplink");
        Dart.Reply refused = Dart.call(WIDGET, "showVideoCallRemind", args);
        assertEquals("VideoCall parameter error", refused.errorMessage);
        assertTrue(String.valueOf(refused.errorDetails).startsWith("java.lang.ClassCastException"));
    }

    @Test
    public void overlayPermissionIsCheckedRequestedAndReportedOnResume() {
        Dart.start();
        Dart.Events events = Dart.listen("com.talrivan.cupid/event_talrivan_videocall_permissions", null);
        // setup runs create, start and resume, so the plugin is bound to a live activity before
        // the calls.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // With the permission off, the check answers false, and nothing is emitted until a request
        // completes.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals("success false", Dart.call(PERMISSION, "checkFloatPermission", null).toString());
        assertTrue(events.events.isEmpty());

        // The request replies true as soon as the settings page is started; the granted state is
        // only reported later, on the event channel.
        assertEquals("success true", Dart.call(PERMISSION, "requestFloatPermission", null).toString());
        ShadowActivity.IntentForResult request = shadowOf(activity.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:com.talrivan.sweetlove", request.intent.getDataString());
        // The request code must match the one the plugin passes.
        assertEquals(9527, request.requestCode);
        // In the app's task, so the result comes back when the user leaves the page, not at once.
        assertEquals(0, request.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Granting the permission and then pausing and resuming the activity makes the plugin
        // check again and emit true on the event channel.
        ShadowSettings.setCanDrawOverlays(true);
        activity.pause().resume();
        assertEquals(List.of(true), events.events);
        assertEquals("success true", Dart.call(PERMISSION, "checkFloatPermission", null).toString());
    }

    @Test
    public void aDestroyedActivityUnbindsTheGuardAndARotationMovesTheControllersToTheNewOne() {
        Dart.start();
        Application app = RuntimeEnvironment.getApplication();
        // Setup plus an idle looper lets the activity bind the guard service, which gives one
        // bound connection.
        ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
        Dart.idle();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // Destroying the activity must unbind that connection.
        gone.pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        // One plugin per channel: this one takes the registered one's place and gets a rotation's
        // callbacks as the engine sends them.
        Dart.engine().getPlugins().remove(TalriVanVideoCallPlugin.class);
        TalriVanVideoCallPlugin plugin = new TalriVanVideoCallPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, Dart.engine()));
        Dart.Events events = Dart.listen("com.talrivan.cupid/event_talrivan_videocall_permissions", null);
        // Created only, so the binding is attached before start and resume, in the order the
        // engine uses.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).create();
        plugin.onAttachedToActivity(new ActivityPluginBinding(first.get(), new HiddenLifecycleReference(first.get().getLifecycle())));
        first.start().resume();
        ShadowSettings.setCanDrawOverlays(false);
        // Leaves a request pending, so its result is expected after the rotation.
        Dart.call(PERMISSION, "requestFloatPermission", null);
        // Detaching for a configuration change also unbinds the guard service.
        plugin.onDetachedFromActivityForConfigChanges();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        first.pause().stop().destroy();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).create();
        // The new activity takes over the pending request: its resume, with the permission now
        // granted, emits true.
        plugin.onReattachedToActivityForConfigChanges(new ActivityPluginBinding(second.get(), new HiddenLifecycleReference(second.get().getLifecycle())));
        ShadowSettings.setCanDrawOverlays(true);
        second.start().resume();
        assertEquals(List.of(true), events.events);
    }

    @Test
    public void onFlymeTheVendorPageAndTheAppOpDecide() {
        // The manufacturer is set before the engine starts, so the plugin sees it from the start.
        ShadowBuild.setManufacturer("Meizu");
        Dart.start();
        MainActivity activity = Dart.activity();
        // Even with canDrawOverlays true, a request opens the vendor security page and passes the
        // package name as an extra.
        ShadowSettings.setCanDrawOverlays(true);
        Dart.call(PERMISSION, "requestFloatPermission", null);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.meizu.safe.security.SHOW_APPSEC", request.getAction());
        assertEquals("com.talrivan.sweetlove", request.getStringExtra("packageName"));
        AppOpsManager ops = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // On this path the check follows app op 24 for this uid and package: MODE_IGNORED gives
        // false and MODE_ALLOWED gives true, while Settings already reports the permission as
        // granted.
        shadowOf(ops).setMode(24, Binder.getCallingUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals("success false", Dart.call(PERMISSION, "checkFloatPermission", null).toString());
        shadowOf(ops).setMode(24, Binder.getCallingUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertEquals("success true", Dart.call(PERMISSION, "checkFloatPermission", null).toString());
    }

    @Test
    public void guardRunsInTheForegroundWhileTheActivityIsStopped() {
        Dart.start();
        Application app = RuntimeEnvironment.getApplication();
        // The service instance that can be shadowed; its foreground notification is inspected
        // after the activity stops.
        GuardService service = Dart.guardService;
        Dart.Events events = Dart.listen("com.talrivan.cupid/event_talrivan_videocall_guard_service", null);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        Dart.idle();
        // Starting the activity starts GuardService itself, before any Dart call.
        assertEquals(GuardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowSettings.setCanDrawOverlays(true);

        // Supplies the notification title and content; the foreground checks come after the
        // activity has stopped.
        assertEquals("success null", Dart.call(GUARD, "start_guard_server",
                Map.of("title", "In a call", "content", "Tap to return")).toString());
        // Stopping the activity puts the service in the foreground with the given notification and
        // emits onGuardServerStart.
        activity.pause().stop();
        ShadowService shadow = shadowOf(service);
        Notification notification = shadow.getLastForegroundNotification();
        assertEquals(999999, shadow.getLastForegroundNotificationId());
        assertEquals("LxGuardChannelId", notification.getChannelId());
        assertEquals("In a call", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(List.of("onGuardServerStart"), events.events);

        // Coming back to the foreground ends foreground mode and emits onGuardServerStop.
        activity.restart().resume();
        assertTrue(shadow.isForegroundStopped());
        assertEquals(List.of("onGuardServerStart", "onGuardServerStop"), events.events);
        // After stop_guard_server stops the service, a later stop of the activity emits nothing
        // more, so the list stays at two events.
        assertEquals("success null", Dart.call(GUARD, "stop_guard_server", null).toString());
        assertEquals(GuardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        activity.pause().stop();
        assertEquals(2, events.events.size());
    }
}
