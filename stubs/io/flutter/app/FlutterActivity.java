// Stand-in for Flutter's v1 FlutterActivity: a plugin registry over its own engine's messenger.
package io.flutter.app;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.view.FlutterView;

import java.util.HashSet;
import java.util.Set;

public class FlutterActivity extends Activity {
    private final Set<String> pluginKeys = new HashSet<>();
    private FlutterView flutterView;

    /** v1 plugins call this before registering, then register under their key. */
    public boolean hasPlugin(String key) {
        return !pluginKeys.add(key);
    }

    public FlutterView getFlutterView() {
        if (flutterView == null) {
            flutterView = new FlutterView(new FlutterEngine(this, null, false, false).getDartExecutor());
        }
        return flutterView;
    }
}
