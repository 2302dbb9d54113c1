package app.platform;

import android.annotation.SuppressLint;
import android.view.View;

import io.flutter.plugin.platform.PlatformView;

// Default (no-op) implementations of PlatformView's optional callbacks.
public final class PlatformViewDefaults {
  /**
   * Attach and detach default to no-ops, so views ignoring the host view needn't override them.
   */
  @SuppressLint("NewApi")
  public static void $default$onFlutterViewAttached(PlatformView pv, View flutterView) {
    // Do nothing
  }

  @SuppressLint("NewApi")
  public static void $default$onFlutterViewDetached(PlatformView pv) {
    // Do nothing
  }

  /**
   * Input connection lock and unlock also do nothing by default.
   */
  @SuppressLint("NewApi")
  public static void $default$onInputConnectionLocked(PlatformView pv) {
    // Do nothing
  }

  @SuppressLint("NewApi")
  public static void $default$onInputConnectionUnlocked(PlatformView pv) {
    // Do nothing
  }
}
