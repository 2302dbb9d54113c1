// Stand-in for Flutter's FlutterActivity: the host's part of the engine's work. It takes the
// engine from provideFlutterEngine (or makes one), configures it, makes the platform plugin,
// attaches the ActivityAware plugins, starts the Dart entrypoint in onStart when nothing runs
// yet, reports the first frame after resume, hands new intents and permission and activity
// results to the plugins' listeners and detaches on destroy. It renders nothing.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycling;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.platform.PlatformPlugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class FlutterActivity extends Activity implements LifecycleOwner {
    private final HostLifecycle lifecycle = new HostLifecycle(this);
    private FlutterEngine flutterEngine;
    private boolean engineFromHost;
    private PlatformPlugin platformPlugin;
    private ActivityPluginBinding activityPluginBinding;
    private boolean uiDisplayed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flutter first looks up a cached engine id from the launch intent in FlutterEngineCache
        // and only then asks provideFlutterEngine; this stub skips the cache and goes straight to
        // provideFlutterEngine before making a new engine.
        flutterEngine = provideFlutterEngine(this);
        engineFromHost = flutterEngine != null;
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this, null, false, false);
        }
        configureFlutterEngine(flutterEngine);
        platformPlugin = providePlatformPlugin(this, flutterEngine);
        activityPluginBinding = flutterEngine.getPlugins()
                .attachToActivity(this, new HiddenLifecycleReference(lifecycle));
        lifecycle.handle(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DartExecutor dartExecutor = flutterEngine.getDartExecutor();
        if (!dartExecutor.isExecutingDart()) {
            dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        }
        lifecycle.handle(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.handle(Lifecycle.Event.ON_RESUME);
        if (!uiDisplayed) {
            uiDisplayed = true;
            // The first frame comes after the activity is resumed.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!isDestroyed()) {
                    onFlutterUiDisplayed();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        lifecycle.handle(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.handle(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.handle(Lifecycle.Event.ON_DESTROY);
        if (flutterEngine != null) {
            // Flutter also destroys the platform plugin here, and on a configuration change it
            // detaches plugins only for that change; this stub always does a full detach.
            flutterEngine.getPlugins().detachFromActivity();
            activityPluginBinding = null;
            if (shouldDestroyEngineWithHost()) {
                flutterEngine.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (activityPluginBinding != null) {
            activityPluginBinding.onNewIntent(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (activityPluginBinding != null) {
            activityPluginBinding.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityPluginBinding != null) {
            activityPluginBinding.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onFlutterUiDisplayed() {
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    /** As in Flutter: generated plugins are registered only on an engine that the host did not supply. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        if (engineFromHost) {
            return;
        }
        PluginRegistry.registerGeneratedPlugins(flutterEngine);
    }

    public boolean shouldDestroyEngineWithHost() {
        return !engineFromHost;
    }

    public PlatformPlugin providePlatformPlugin(Activity activity, FlutterEngine flutterEngine) {
        return new PlatformPlugin(activity, flutterEngine.getPlatformChannel());
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** The activity's lifecycle as androidx.lifecycle observers see it. */
    static final class HostLifecycle extends Lifecycle {
        private final LifecycleOwner owner;
        private final Map<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();
        private State state = State.INITIALIZED;

        HostLifecycle(LifecycleOwner owner) {
            this.owner = owner;
        }

        @Override
        public void addObserver(LifecycleObserver observer) {
            // Unlike the androidx LifecycleRegistry, a newly added observer is not sent catch-up
            // events up to the current state; it only sees events handled after it was added.
            observers.put(observer, Lifecycling.lifecycleEventObserver(observer));
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void handle(Event event) {
            state = event.getTargetState();
            for (LifecycleEventObserver observer : new java.util.ArrayList<>(observers.values())) {
                observer.onStateChanged(owner, event);
            }
        }
    }
}
