/*
 * Flutter plugin that drives Spine animations rendered into Flutter external textures. Calls on
 * the "spine.texture" channel reach onMethodCall. create makes a SurfaceTexture and a SpineManager
 * and returns the texture id; play, stop and release look the manager up by the "id" argument.
 * Creating releases every existing manager first, so at most one is live. Completion events go
 * back to Dart as "animationDidComplete" with path and id, and detaching from the activity
 * destroys all managers.
 */
package spine.texture.plugin;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.quavatro.cyvozo.logger.IKLog;

import app.spine.player.SpineManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

public class SpineTexturePlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    /**
     * Held from onAttachedToEngine to onDetachedFromEngine; handleCreate needs its texture
     * registry.
     */
    public FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
    /**
     * Non-null only while attached to an activity; handleCreate refuses to run without it.
     */
    public ActivityPluginBinding activityPluginBinding;
    public MethodChannel channel;
    /**
     * Live managers keyed by their Flutter texture id.
     */
    public final LongSparseArray<SpineManager> spineTextures = new LongSparseArray<>();

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activityPluginBinding = binding;
    }

    /**
     * Nothing is released here, so managers survive a configuration change and reattachment
     * replaces the binding.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        activityPluginBinding = binding;
    }

    @Override
    public void onDetachedFromActivity() {
        activityPluginBinding = null;
        releaseAll();
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        flutterPluginBinding = binding;
        // The channel is created once; a repeated attach keeps the existing handler.
        if (channel == null) {
            channel = new MethodChannel(binding.getBinaryMessenger(), "spine.texture");
            channel.setMethodCallHandler(this);
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Managers are not destroyed here; only activity detachment releases them.
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
        flutterPluginBinding = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        IKLog.i("SpineTexturePlugin", String.format("onMethodCall: %s", call.method), new Object[0]);
        switch (call.method) {
            case "play":
                handlePlay(call, result);
                break;
            case "stop":
                handleStop(call, result);
                break;
            case "create":
                handleCreate(call, result);
                break;
            case "release":
                handleRelease(call, result);
                break;
            default:
                result.notImplemented();
        }
    }

    public final void handleCreate(MethodCall call, MethodChannel.Result result) {
        if (activityPluginBinding == null || flutterPluginBinding == null) {
            result.error("handleCreate", "no activity", null);
            return;
        }
        // Releasing first keeps a single live animation, so ids returned by earlier create calls
        // become unknown and later calls on them report "not found".
        releaseAll();
        Activity activity = activityPluginBinding.getActivity();

        // 创建外接纹理
        TextureRegistry.SurfaceTextureEntry textureEntry = flutterPluginBinding.getTextureRegistry().createSurfaceTexture();
        SurfaceTexture texture = textureEntry.surfaceTexture();
        // 固定的纹理缓冲区大小
        texture.setDefaultBufferSize(720, 1080);
        final long textureId = textureEntry.id();
        IKLog.i("SpineTexturePlugin", String.format("handleCreate: id = %d, texture = %s", textureId, textureEntry), new Object[0]);
        // The callback sends nothing once engine detachment has cleared the channel.
        SpineManager spineTexture = new SpineManager(activity, textureEntry, path -> {
            if (channel != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("path", path);
                params.put("id", textureId);
                channel.invokeMethod("animationDidComplete", params);
            }
        });
        spineTextures.put(textureId, spineTexture);
        IKLog.i("SpineTexturePlugin", "handleCreate: spineTexture = " + spineTexture, new Object[0]);
        Map<String, Object> data = new HashMap<>();
        data.put("id", textureId);
        result.success(data);
    }

    public final void handleRelease(MethodCall call, MethodChannel.Result result) {
        SpineManager spineTexture = findSpineTexture(call);
        if (spineTexture == null) {
            result.error("handleRelease", "not found", null);
            return;
        }
        // Destroyed, then removed, so later calls with this id fail with "not found".
        spineTexture.destroy();
        int id = call.argument("id");
        spineTextures.remove(id);
        result.success("");
    }

    public final SpineManager findSpineTexture(MethodCall call) {
        // The "id" argument is read as an int and widened to the long key.
        int id = call.argument("id");
        SpineManager spineTexture = spineTextures.get(id);
        IKLog.i("SpineTexturePlugin", String.format("getSpineItem: id = %d, spineTexture = %s, mSpineTextures size = %d", id, spineTexture, spineTextures.size()), new Object[0]);
        return spineTexture;
    }

    public final void handleStop(MethodCall call, MethodChannel.Result result) {
        SpineManager spineTexture = findSpineTexture(call);
        if (spineTexture == null) {
            result.error("handleStop", "not found", null);
            return;
        }
        spineTexture.stop();
        result.success("");
    }

    /**
     * Sources are tried in the order url, path, asset, and the first non-empty one plays. If all
     * are empty nothing plays but success is still reported; avatar arguments pass through as
     * given, possibly null.
     */
    public final void handlePlay(MethodCall call, MethodChannel.Result result) {
        SpineManager spineTexture = findSpineTexture(call);
        if (spineTexture == null) {
            result.error("handlePlay", "not found", null);
            return;
        }
        String url = call.argument("url");
        String path = call.argument("path");
        String asset = call.argument("asset");
        String senderAvatar = call.argument("sender_avatar");
        String receiveAvatar = call.argument("receive_avatar");
        if (!TextUtils.isEmpty(url)) {
            spineTexture.playFromUrl(url, senderAvatar, receiveAvatar);
        } else if (!TextUtils.isEmpty(path)) {
            spineTexture.loadSpine(path, senderAvatar, receiveAvatar);
        } else if (!TextUtils.isEmpty(asset)) {
            spineTexture.playAsset(asset, senderAvatar, receiveAvatar);
        }
        result.success("");
    }

    /**
     * Destroys each manager, then empties the map; called before create and on activity detach.
     */
    public final void releaseAll() {
        for (int i = 0; i < spineTextures.size(); i++) {
            SpineManager spineTexture = spineTextures.valueAt(i);
            spineTexture.destroy();
        }
        spineTextures.clear();
    }
}
