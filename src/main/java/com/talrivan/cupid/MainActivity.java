/*
 * Flutter host activity that takes its engine from a cache and reuses one stored platform plugin
 * across instances. It keeps the engine alive when the activity is destroyed. onCreate records a
 * trace event with startup stats and clears the system-bar flag. After Flutter's first frame,
 * setupWindow leaves fullscreen, draws system bar backgrounds and keeps the screen on. It also
 * forces portrait after every configuration change, routes each new intent to "/index", and
 * corrects permission results that disagree with the current granted state.
 */
package com.talrivan.cupid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.quavatro.cyvozo.logger.IKLog;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformPlugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.engine.EngineManager;
import app.engine.PlatformPluginHelper;
import app.startup.PrivacyPrefs;
import app.startup.TraceEvents;

public class MainActivity extends FlutterActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Depth is raised before the stats are built, so this instance is counted. endEvent in
            // finally closes the event even if restoreWindow throws.
            TraceEvents.TraceState.incrementDepth();
            TraceEvents.startEventWith("MainActivity:onCreate", buildStartupStats());
            restoreWindow();
        } finally {
            TraceEvents.endEvent();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Every intent delivered to the running activity is sent to the index route, whatever it
        // carried.
        intent.putExtra("route", "/index");
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TraceEvents.reset();
    }

    @Override
    public void onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed();
        setupWindow();
    }

    /**
     * first_startup is read and then cleared, so only the first call after it was set reports
     * true. hot_start and main_show_count come from the trace depth.
     */
    public final Map<String, Object> buildStartupStats() {
        boolean isFirstStartup = PrivacyPrefs.isFirstStartup();
        Map<String, Object> stats = new HashMap<>();

        stats.put("first_startup", isFirstStartup);
        stats.put("hot_start", TraceEvents.TraceState.isNested());
        stats.put("main_show_count", TraceEvents.TraceState.getDepth());

        if (isFirstStartup) {
            PrivacyPrefs.clearFirstStartup();
        }
        return stats;
    }

    public final void setupWindow() {
        Window window = getWindow();
        // The window background is dropped once Flutter draws its own UI.
        window.setBackgroundDrawable(null);
        window.getDecorView().setKeepScreenOn(true);
        // Turns off fullscreen by removing only its flag from the layout params, then adds system
        // bar background drawing.
        WindowManager.LayoutParams attributes = window.getAttributes();
        // This clears fullscreen and keeps every other flag.
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attributes);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Called from onCreate, before setupWindow adds the system-bar flag back.
     */
    public final void restoreWindow() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        IKLog.i("MainActivity", String.format("onRequestPermissionsResult : permissions = %s, grantResults = %s",
            Arrays.toString(permissions),
            Arrays.toString(grantResults)));
        // Runs on M and later, where checkSelfPermission exists. The arrays are assumed to be the
        // same length. For example, if the reported result is denied (-1) but the permission is
        // granted (0), the entry becomes 0, so the superclass sees the current state. One toast is
        // shown for any number of mismatches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean showToast = false;
            for (int idx = 0, limit = permissions.length; idx < limit; idx++) {
                String permission = permissions[idx];
                int actualResult = checkSelfPermission(permission);
                if (actualResult != grantResults[idx]) {
                    IKLog.e("MainActivity", String.format(Locale.getDefault(), "onRequestPermissionsResult: permission = %s, " +
                            "expect result = %d, actual result =%d",
                        permission, grantResults[idx], actualResult));
                    grantResults[idx] = actualResult;
                    showToast = true;
                }
            }
            if (showToast) {
                Toast.makeText(this, "权限申请异常", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        IKLog.i("MainActivity", String.format(Locale.getDefault(), "onConfigurationChanged: old orientation = %d, " +
                "new orientation = %d",
            newConfig.orientation, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        // Portrait is forced after every configuration change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public FlutterEngine provideFlutterEngine(Context context) {
        // Returns the cached engine instead of letting the superclass create one.
        return EngineManager.getInstance().getCachedEngine();
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Superclass configuration and executeDart run only when hasShimPlugin reports false for
        // this engine.
        if (!EngineManager.getInstance().hasShimPlugin(flutterEngine)) {
            super.configureFlutterEngine(flutterEngine);
            EngineManager.getInstance().executeDart(flutterEngine);
        }
    }

    /**
     * Returning false keeps the cached engine alive after this activity is destroyed.
     */
    @Override
    public boolean shouldDestroyEngineWithHost() {
        return false;
    }

    @Override
    public PlatformPlugin providePlatformPlugin(Activity activity, FlutterEngine flutterEngine) {
        // The first activity creates the plugin through the superclass and stores it. Later
        // activities reuse it, pointing it at the new activity and at this engine's platform
        // channel.
        PlatformPlugin platformPlugin = PlatformPluginHelper.getInstance().getPlatformPlugin();
        if (platformPlugin != null) {
            PlatformPluginHelper.getInstance().setActivity(platformPlugin, activity);
            PlatformPluginHelper.getInstance().attachChannel(platformPlugin, flutterEngine.getPlatformChannel());
        } else {
            platformPlugin = super.providePlatformPlugin(activity, flutterEngine);
            PlatformPluginHelper.getInstance().setPlatformPlugin(platformPlugin);
        }
        return platformPlugin;
    }
}
