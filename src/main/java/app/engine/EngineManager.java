/*
 * Creates one Flutter engine, stores it in FlutterEngineCache under a fixed key, and registers the
 * app's plugins on it. getCachedEngine reads the engine back with the same key. initEngine does
 * not start Dart, so a caller must later pass the engine to executeDart. A single shared instance
 * is reached through the nested holder class. The static initializer looks up a shim registrar
 * class by name so that hasShimPlugin can test for it without a compile-time reference.
 */
package app.engine;

import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugins.CommonPlugin;
import io.flutter.plugins.DevicePlugin;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.plugins.HostLifeCyclePlugin;
import io.flutter.plugins.HuaweiMarketChannelPlugin;
import io.flutter.plugins.HumeFlutterPlugin;
import io.flutter.plugins.TracePlugin;
import io.flutter.plugins.UserInfoPlugin;
import io.flutter.plugins.WebviewPlugin;

import app.push.PushPlugin;

public class EngineManager {

    public void initEngine(Context context) {
        // The third argument, false, turns off the engine's own automatic plugin registration, so
        // the plugins come from registerPlugins below.
        FlutterEngine flutterEngine = new FlutterEngine(context, null, false, false);
        // The key must match the one read in getCachedEngine exactly, or that method returns null.
        FlutterEngineCache.getInstance().put("com.talrivan.cupid_engine", flutterEngine);
        registerPlugins(flutterEngine);
    }

    public void executeDart(FlutterEngine flutterEngine) {
        // A second call on an engine that is already running Dart returns here, so calling
        // executeDart more than once is harmless.
        if (flutterEngine.getDartExecutor().isExecutingDart()) {
            return;
        }
        // createDefault runs the main function of the app's default Dart bundle.
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
    }

    public static EngineManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public final void registerPlugins(FlutterEngine engine) {
        // HostLifeCyclePlugin marks the whole group: if it is already present, none of the nine
        // plugins below is added again, so a repeated call on one engine adds no duplicates. The
        // generated registrant still runs on every call.
        if (!engine.getPlugins().has(HostLifeCyclePlugin.class)) {
            engine.getPlugins().add(new HostLifeCyclePlugin());
            engine.getPlugins().add(new PushPlugin());
            engine.getPlugins().add(new TracePlugin());
            engine.getPlugins().add(new HumeFlutterPlugin());
            engine.getPlugins().add(new WebviewPlugin());
            engine.getPlugins().add(new UserInfoPlugin());
            engine.getPlugins().add(new CommonPlugin());
            engine.getPlugins().add(new HuaweiMarketChannelPlugin());
            engine.getPlugins().add(new DevicePlugin());
        }
        GeneratedPluginRegistrant.registerWith(engine);
    }

    public EngineManager() {
    }

    /**
     * Stays null when the class cannot be loaded, and hasShimPlugin then reports false.
     */
    public static Class<? extends FlutterPlugin> SHIM_AGGREGATE_CLASS;

    static {
        try {
            // Loading by name means a missing class raises ClassNotFoundException, which is caught
            // and leaves the field null.
            SHIM_AGGREGATE_CLASS =
                    (Class<? extends FlutterPlugin>)
                            Class.forName(
                                    "io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry$ShimRegistrarAggregate");
        } catch (ClassNotFoundException e) {
            final String stackTrace = Log.getStackTraceString(e);
        }
    }

    public boolean hasShimPlugin(FlutterEngine engine) {
        if (SHIM_AGGREGATE_CLASS != null) {
            return engine.getPlugins().has(SHIM_AGGREGATE_CLASS);
        }
        return false;
    }

    public static class InstanceHolder {

        /**
         * The JVM initializes the holder class once, on first use, so this instance is created
         * lazily and only once.
         */
        public static final EngineManager INSTANCE = new EngineManager();

        public static EngineManager getInstance() {
            return INSTANCE;
        }
    }

    public FlutterEngine getCachedEngine() {
        return FlutterEngineCache.getInstance().get("com.talrivan.cupid_engine");
    }
}
