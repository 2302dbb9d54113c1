// Stand-in for Flutter's ShimPluginRegistry: serves v1 plugins (Registrar) on a v2 engine. The
// aggregate plugin is added to the engine and hands the engine and activity bindings on to the
// registrars and their listeners.
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShimPluginRegistry implements PluginRegistry {
    private final FlutterEngine flutterEngine;
    private final Map<String, Object> pluginMap = new HashMap<>();
    private final ShimRegistrarAggregate shimRegistrarAggregate;

    public ShimPluginRegistry(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
        shimRegistrarAggregate = new ShimRegistrarAggregate();
        flutterEngine.getPlugins().add(shimRegistrarAggregate);
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        if (pluginMap.containsKey(pluginKey)) {
            throw new IllegalStateException("Plugin key " + pluginKey + " is already in use");
        }
        pluginMap.put(pluginKey, null);
        ShimRegistrar registrar = new ShimRegistrar(flutterEngine);
        shimRegistrarAggregate.addRegistrar(registrar);
        return registrar;
    }

    static class ShimRegistrar implements Registrar, FlutterPlugin, ActivityAware {
        private final FlutterEngine engine;
        private final List<NewIntentListener> newIntentListeners = new ArrayList<>();
        private final List<RequestPermissionsResultListener> permissionListeners = new ArrayList<>();
        private FlutterPluginBinding pluginBinding;
        private ActivityPluginBinding activityBinding;

        ShimRegistrar(FlutterEngine engine) {
            this.engine = engine;
        }

        @Override
        public Activity activity() {
            return activityBinding != null ? activityBinding.getActivity() : null;
        }

        @Override
        public Context context() {
            return pluginBinding != null ? pluginBinding.getApplicationContext() : null;
        }

        @Override
        public BinaryMessenger messenger() {
            // This stub returns the engine's DartExecutor even before onAttachedToEngine has run,
            // unlike Flutter's ShimRegistrar, which takes the messenger from its plugin binding
            // and gives null while no binding is attached.
            return engine.getDartExecutor();
        }

        @Override
        public Registrar addNewIntentListener(NewIntentListener listener) {
            newIntentListeners.add(listener);
            if (activityBinding != null) {
                activityBinding.addOnNewIntentListener(listener);
            }
            return this;
        }

        @Override
        public Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
            permissionListeners.add(listener);
            if (activityBinding != null) {
                activityBinding.addRequestPermissionsResultListener(listener);
            }
            return this;
        }

        @Override
        public void onAttachedToEngine(FlutterPluginBinding binding) {
            pluginBinding = binding;
        }

        @Override
        public void onDetachedFromEngine(FlutterPluginBinding binding) {
            pluginBinding = null;
        }

        @Override
        public void onAttachedToActivity(ActivityPluginBinding binding) {
            activityBinding = binding;
            for (NewIntentListener listener : newIntentListeners) {
                binding.addOnNewIntentListener(listener);
            }
            for (RequestPermissionsResultListener listener : permissionListeners) {
                binding.addRequestPermissionsResultListener(listener);
            }
        }

        @Override
        public void onDetachedFromActivityForConfigChanges() {
            activityBinding = null;
        }

        @Override
        public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
            onAttachedToActivity(binding);
        }

        @Override
        public void onDetachedFromActivity() {
            activityBinding = null;
        }
    }

    public static class ShimRegistrarAggregate implements FlutterPlugin, ActivityAware {
        private final List<ShimRegistrar> registrars = new ArrayList<>();
        private FlutterPluginBinding pluginBinding;
        private ActivityPluginBinding activityBinding;

        void addRegistrar(ShimRegistrar registrar) {
            registrars.add(registrar);
            if (pluginBinding != null) {
                registrar.onAttachedToEngine(pluginBinding);
            }
            if (activityBinding != null) {
                registrar.onAttachedToActivity(activityBinding);
            }
        }

        @Override
        public void onAttachedToEngine(FlutterPluginBinding binding) {
            pluginBinding = binding;
            for (ShimRegistrar registrar : registrars) {
                registrar.onAttachedToEngine(binding);
            }
        }

        @Override
        public void onDetachedFromEngine(FlutterPluginBinding binding) {
            for (ShimRegistrar registrar : registrars) {
                registrar.onDetachedFromEngine(binding);
            }
            pluginBinding = null;
        }

        @Override
        public void onAttachedToActivity(ActivityPluginBinding binding) {
            activityBinding = binding;
            for (ShimRegistrar registrar : registrars) {
                registrar.onAttachedToActivity(binding);
            }
        }

        @Override
        public void onDetachedFromActivityForConfigChanges() {
            onDetachedFromActivity();
        }

        @Override
        public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
            onAttachedToActivity(binding);
        }

        @Override
        public void onDetachedFromActivity() {
            for (ShimRegistrar registrar : registrars) {
                registrar.onDetachedFromActivity();
            }
            activityBinding = null;
        }
    }
}
