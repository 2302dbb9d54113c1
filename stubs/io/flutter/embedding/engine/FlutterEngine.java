// Stand-in for Flutter's FlutterEngine: a DartExecutor (the messenger), a plugin registry, a
// platform channel and a texture registry; no VM and no rendering.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformChannel platformChannel = new PlatformChannel(dartExecutor);
    private final FlutterRenderer renderer = new FlutterRenderer();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context, String[] dartVmArgs, boolean automaticallyRegisterPlugins,
                         boolean waitForRestorationData) {
        plugins = new PluginRegistry(context.getApplicationContext(), this);
        if (automaticallyRegisterPlugins) {
            PluginRegistry.registerGeneratedPlugins(this);
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public PlatformChannel getPlatformChannel() {
        return platformChannel;
    }

    public FlutterRenderer getRenderer() {
        return renderer;
    }

    /**
     * This only removes the plugins, while Flutter's destroy also shuts down the Dart executor,
     * the renderer and the native engine.
     */
    public void destroy() {
        plugins.removeAll();
    }
}
