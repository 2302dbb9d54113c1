/*
 * Exposes Spine animation players to Flutter over the "spine.texture" method channel, each drawing
 * into a Flutter texture. A "create" call needs both the engine and activity bindings, destroys
 * every existing player and returns the new texture id. "play", "stop" and "release" look a player
 * up by that id in mSpineTextures. Players are destroyed on release, on the next create and when
 * the activity detaches. The listener given to each player sends a path back to Dart as
 * "animationDidComplete" together with the texture id.
 */
package com.cyvozo.gift.spine.api;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;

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
     * Every created SurfaceTexture gets this 720 by 1080 default buffer size.
     */
    public static final int RENDER_WIDTH = 720;
    public static final int RENDER_HEIGHT = 1080;

    /**
     * Players keyed by Flutter texture id; handleCreate empties it before adding, so it holds at
     * most one entry.
     */
    private final LongSparseArray<SpineManager> mSpineTextures = new LongSparseArray<>();

    private ActivityPluginBinding mActivityBinding;
    private FlutterPluginBinding mPluginBinding;

    private MethodChannel mMethodChannel;

    public static final String NAME = "spine.texture";

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        mPluginBinding = flutterPluginBinding;
        // The null check keeps a repeated attach from replacing the handler; detach nulls the
        // channel so a later attach builds a fresh one.
        if (mMethodChannel == null) {
            mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), NAME);
            mMethodChannel.setMethodCallHandler(this);
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // 解除MethodChannel和它代理之间的绑定
        if (mMethodChannel != null) {
            mMethodChannel.setMethodCallHandler(null);
            mMethodChannel = null;
        }

        mPluginBinding = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "create":
                handleCreate(call, result);
                break;
            case "play":
                handlePlay(call, result);
                break;
            case "stop":
                handleStop(call, result);
                break;
            case "release":
                handleRelease(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void handleCreate(MethodCall call, MethodChannel.Result result) {
        // Both bindings are required: the activity is handed to the player and the engine binding
        // supplies the texture registry.
        if (mActivityBinding == null || mPluginBinding == null) {
            result.error("handleCreate", "no activity", null);
            return;
        }

        // 创建播放器前，先销毁可能存在的旧播放器
        disposeSpinePlayers();

        Activity activity = mActivityBinding.getActivity();
        TextureRegistry.SurfaceTextureEntry textureEntry = mPluginBinding.getTextureRegistry().createSurfaceTexture();

        final SurfaceTexture surface = textureEntry.surfaceTexture();
        surface.setDefaultBufferSize(RENDER_WIDTH, RENDER_HEIGHT);
        final long textureId = textureEntry.id();

        // The listener captures textureId and reads mMethodChannel only when it runs, so nothing
        // is sent if the engine has detached by then.
        SpineManager wrapper = new SpineManager(activity, textureEntry, path -> {
            if (mMethodChannel != null) {
                Map<String, Object> m = new HashMap<>();
                m.put("path", path);
                m.put("id", textureId);

                mMethodChannel.invokeMethod("animationDidComplete", m);
            }
        });
        mSpineTextures.put(textureId, wrapper);

        Map<String, Object> map = new HashMap<>();
        map.put("id", textureId);

        // Dart receives {"id": textureId} and must pass that id back in play, stop and release.
        result.success(map);
    }

    private SpineManager getSpineItem(MethodCall call) {
        // The id arrives as an Integer and is unboxed to long for the lookup; an id with no player
        // gives null, which each handler reports as "not found".
        final Integer id = call.argument("id");
        return mSpineTextures.get(id);
    }

    private void handlePlay(MethodCall call, MethodChannel.Result result) {
        SpineManager item = getSpineItem(call);
        if (item == null) {
            result.error("handlePlay", "not found", null);
            return;
        }

        final String url = call.argument("url");
        final String path = call.argument("path");
        final String assets = call.argument("asset");
        final String senderAvatar = call.argument("sender_avatar");
        final String receiverAvatar = call.argument("receive_avatar");

        // Sources are tried in the order url, path, asset, and the first non-empty one wins; if
        // all are empty nothing starts, but the call still succeeds with an empty string.
        if (!TextUtils.isEmpty(url)) {
            item.playFromUrl(url, senderAvatar, receiverAvatar);
        } else if (!TextUtils.isEmpty(path)) {
            item.loadSpine(path, senderAvatar, receiverAvatar);
        } else if (!TextUtils.isEmpty(assets)) {
            item.playAsset(assets, senderAvatar, receiverAvatar);
        }

        result.success("");
    }

    private void handleStop(MethodCall call, MethodChannel.Result result) {
        SpineManager item = getSpineItem(call);
        if (item == null) {
            result.error("handleStop", "not found", null);
            return;
        }

        item.stop();

        result.success("");
    }

    private void handleRelease(MethodCall call, MethodChannel.Result result) {
        SpineManager item = getSpineItem(call);
        if (item == null) {
            result.error("handleRelease", "not found", null);
            return;
        }

        item.destroy();
        final Integer id = call.argument("id");
        mSpineTextures.remove(id);

        result.success("");
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        this.mActivityBinding = binding;
    }

    /**
     * Nothing is released here, so players survive a configuration change and the old binding
     * stays until the reattach callback replaces it.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        this.mActivityBinding = binding;
    }

    @Override
    public void onDetachedFromActivity() {
        this.mActivityBinding = null;

        // 销毁旧播放器
        disposeSpinePlayers();
    }

    /**
     * Every player is destroyed first and the map is cleared after the loop, so removals never
     * shift the indices that valueAt reads.
     */
    private void disposeSpinePlayers() {
        for (int i = 0; i < mSpineTextures.size(); i++) {
            SpineManager wrapper = mSpineTextures.valueAt(i);
            wrapper.destroy();
        }
        mSpineTextures.clear();
    }
}
