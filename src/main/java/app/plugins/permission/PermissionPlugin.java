/*
 * Forwards Flutter engine and activity lifecycle events to three controllers that the plugin
 * creates and holds as fields. The widget controller receives only engine attach and detach, while
 * the permission and guard controllers receive every engine and activity event. In each callback
 * the calls run in the same fixed order: widget first where present, then permission, then guard.
 */
package app.plugins.permission;

import com.talrivan.videocall.GuardController;
import com.talrivan.videocall.PermissionController;
import com.talrivan.videocall.WidgetController;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class PermissionPlugin implements FlutterPlugin, ActivityAware {
  /**
   * Each controller is created once per plugin instance and is never replaced, so every lifecycle
   * call reaches the same objects.
   */
  public final WidgetController widgetController = new WidgetController();
  public final PermissionController permissionController = new PermissionController();
  public final GuardController guardController = new GuardController();

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    // The widget controller gets no activity callbacks here, so this class never hands it an
    // ActivityPluginBinding.
    permissionController.onAttachedToActivity(binding);
    guardController.onAttachedToActivity(binding);
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    widgetController.onAttachedToEngine(binding);
    permissionController.onAttachedToEngine(binding);
    guardController.onAttachedToEngine(binding);
  }

  @Override
  public void onDetachedFromActivity() {
    permissionController.onDetachedFromActivity();
    guardController.onDetachedFromActivity();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // Config-change detach is forwarded as its own event rather than as a full detach, so the
    // controllers can tell it apart from the final detach.
    permissionController.onDetachedFromActivityForConfigChanges();
    guardController.onDetachedFromActivityForConfigChanges();
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    widgetController.onDetachedFromEngine(binding);
    permissionController.onDetachedFromEngine(binding);
    guardController.onDetachedFromEngine(binding);
  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    // Mirrors the attach path, so both controllers receive the binding of the newly created
    // activity.
    permissionController.onReattachedToActivityForConfigChanges(binding);
    guardController.onReattachedToActivityForConfigChanges(binding);
  }
}
