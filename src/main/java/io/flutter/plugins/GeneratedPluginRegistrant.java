package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins that the host set in EngineManager does not add: one plugin per
 * channel. v1-only plugins are served through the shim registry.
 */
public final class GeneratedPluginRegistrant {

    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        // http
        // end http
        // conn
        // end conn
        // media
        // end media
        // pushweb
        // end pushweb
        // ident
        // end ident
    }
}
