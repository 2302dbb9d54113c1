package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * Registers the app's plugins that the host set in EngineManager does not add: one plugin per
 * channel. v1-only plugins are served through the shim registry.
 */
public final class GeneratedPluginRegistrant {

    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        ShimPluginRegistry shim = new ShimPluginRegistry(flutterEngine);
        // http
        // end http
        // conn
        // end conn
        // media-a
        // end media-a
        // media-b
        flutterEngine.getPlugins().add(new app.beauty.BeautyPlugin());
        flutterEngine.getPlugins().add(new app.plugin.ktv.KtvPlugin());
        flutterEngine.getPlugins().add(new com.talrivan.videocall.TalriVanVideoCallPlugin());
        // end media-b
        // pushweb-a
        // end pushweb-a
        // pushweb-b
        // end pushweb-b
        // ident
        // end ident
    }
}
