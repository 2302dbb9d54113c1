/*
 * Flutter plugin that exposes gift-video players over the "gift.video.player" method channel. An
 * init call creates a Flutter surface texture and a player bound to it, registers the player under
 * the texture id and returns that id; play and stop then look the player up by that id, and stop
 * also removes it. Player events go back to Dart as onFirstFrame and onPlayEndFrame calls carrying
 * the id. Detaching from the engine drops pending callbacks and stops every remaining player.
 */
package com.quavatro.gift.video;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

public class GiftVideoPlayerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String NAME = "gift.video.player";
    public FlutterPlugin.FlutterPluginBinding mFlutterBinding;
    public boolean isAttached;
    public MethodChannel mMethodChannel;
    public Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Players keyed by texture id; entries are added only by init and removed by stop or detach.
     */
    public final LongSparseArray<GiftVideoPlayerTextureImpl> mVideoPlayers = new LongSparseArray<>();

    /**
     * Stops each player without firing its end callback, then empties the map so later ids never
     * resolve to a released player.
     */
    private void disposeAllPlayers() {
        for (int i = 0; i < this.mVideoPlayers.size(); i++) {
            this.mVideoPlayers.valueAt(i).stopPlay(false);
        }
        this.mVideoPlayers.clear();
    }

    private void init(MethodCall methodCall, MethodChannel.Result result) {
        final TextureRegistry.SurfaceTextureEntry entry = this.mFlutterBinding.getTextureRegistry().createSurfaceTexture();
        GiftVideoPlayerTextureImpl giftVideoPlayerTextureImpl = new GiftVideoPlayerTextureImpl(this.mFlutterBinding.getApplicationContext(), entry);
        // The channel is invoked through the main-looper handler rather than on whatever thread
        // the player reports from.
        giftVideoPlayerTextureImpl.setFirstFrameCallBack(v -> this.mUIHandler.post(() -> {
            Map<String, Object> map = new HashMap<>();
            map.put("id", entry.id());
            this.mMethodChannel.invokeMethod("onFirstFrame", map);
        }));
        giftVideoPlayerTextureImpl.setPlayEndCallBack(v -> this.mUIHandler.post(() -> {
            Map<String, Object> map = new HashMap<>();
            map.put("id", entry.id());
            this.mMethodChannel.invokeMethod("onPlayEndFrame", map);
        }));
        this.mVideoPlayers.put(entry.id(), giftVideoPlayerTextureImpl);
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", entry.id());
        result.success(hashMap);
    }

    private void play(MethodCall methodCall, MethodChannel.Result result) {
        // The id is unboxed into an int, so it must be present; the int widens to the long key
        // when the map is looked up.
        int id = methodCall.argument("id");
        String url = methodCall.argument("url");
        String path = methodCall.argument("path");
        if (this.mVideoPlayers.get(id) != null) {
            // A non-empty url takes priority over a local path; an unknown id, or two empty
            // values, does nothing, yet the call still succeeds.
            if (!TextUtils.isEmpty(url)) {
                this.mVideoPlayers.get(id).startPlay(url);
            } else if (!TextUtils.isEmpty(path)) {
                this.mVideoPlayers.get(id).startPlayPath(path);
            }
        }
        result.success("");
    }

    private void stop(MethodCall methodCall, MethodChannel.Result result) {
        int id = methodCall.argument("id");
        if (this.mVideoPlayers.get(id) != null) {
            this.mVideoPlayers.get(id).stopPlay(false);
            this.mVideoPlayers.remove(id);
        }
        result.success("");
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        this.mFlutterBinding = binding;
        // The channel is created only once, so reattaching reuses it instead of registering a
        // second handler.
        if (this.mMethodChannel == null) {
            this.mMethodChannel = new MethodChannel(binding.getBinaryMessenger(), NAME);
            this.mMethodChannel.setMethodCallHandler(this);
        }
        this.isAttached = true;
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        this.isAttached = false;
        this.mFlutterBinding = null;
        // Removing queued callbacks first keeps already posted onFirstFrame or onPlayEndFrame
        // messages from reaching a detached channel.
        this.mUIHandler.removeCallbacksAndMessages(null);
        disposeAllPlayers();
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Dispatch compares the string hash first and confirms with equals; branch 65535 marks an
        // unrecognised method, which is answered with notImplemented.
        char branch;
        String method = call.method;
        int hashCode = method.hashCode();
        if (hashCode != 3237136) {
            if (hashCode != 3443508) {
                if (hashCode == 3540994 && method.equals("stop")) {
                    branch = 2;
                } else {
                    branch = 65535;
                }
            } else if (method.equals("play")) {
                branch = 1;
            } else {
                branch = 65535;
            }
        } else if (method.equals("init")) {
            branch = 0;
        } else {
            branch = 65535;
        }
        if (branch == 0) {
            init(call, result);
        } else if (branch == 1) {
            play(call, result);
        } else if (branch != 2) {
            result.notImplemented();
        } else {
            stop(call, result);
        }
    }
}
