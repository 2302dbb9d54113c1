/*
 * Plays a video gift over the host activity for Flutter. "start" adds a transparent full-screen
 * TextureView once and plays the given file on its surface, and "stop" halts playback. Player
 * events become maps pushed to Dart over an event channel while a listener is attached. The method
 * handler and the surface callbacks share the player, the view and isSurfaceReady, which decide
 * whether a start plays at once or waits for the surface. The activity must be set, by
 * registerWith or onAttachedToActivity, before start is called.
 */
package com.talrivan.videogift;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.talrivan.videogift.player.VideoGiftPlayer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频礼物播放器 插件
 */
public class VideoGiftPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler , EventChannel.StreamHandler {

    public static final String PLUGIN_NAME = "com.talrivan.cupid/videogift";
    public static final String EVENT_NAME = "com.talrivan.cupid/videogift_event";

    /**
     * Event codes reported by the player; the code of each event received is copied into the
     * "code" entry of the event map.
     */
    public static final int GiftPlayerEventCode_playSuccess = 0;
    public static final int GiftPlayerEventCode_fileNotExist = 1;
    public static final int GiftPlayerEventCode_formatError = 2;
    public static final int GiftPlayerEventCode_playComplete = 3;

    private MethodChannel mMethodChannel;
    private VideoGiftPlayer videoGiftPlayer;
    private TextureView mTextureView;
    private Activity mActivity;
    /**
     * True only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; while it is true
     * a start can play straight away.
     */
    private boolean isSurfaceReady = false;

    private EventChannel mEventChannel;
    /**
     * Set by onListen and cleared by onCancel; events are dropped while it is null.
     */
    private EventChannel.EventSink mEventSink;

    //V1 embedding
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Registers with the V1 embedding, taking the activity straight from the registrar; one
        // instance handles both channels.
        final VideoGiftPlugin instance = new VideoGiftPlugin();
        instance.mActivity = registrar.activity();
        final MethodChannel channel = new MethodChannel(registrar.messenger(), PLUGIN_NAME);
        channel.setMethodCallHandler(instance);

        instance.mEventChannel = new EventChannel(registrar.messenger(), EVENT_NAME);
        instance.mEventChannel.setStreamHandler(instance);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        //V2 embedding
        mMethodChannel = new MethodChannel(binding.getBinaryMessenger(), PLUGIN_NAME);
        mMethodChannel.setMethodCallHandler(this);

        mEventChannel = new EventChannel(binding.getBinaryMessenger(), EVENT_NAME);
        mEventChannel.setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        mMethodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, @NonNull MethodChannel.Result result) {
        // 开始视频播放
        if (call.method.equals("start")) {
            //初始化播放器
            initVideoGiftPlayer();
            // On the first start, or after the surface was destroyed, this only creates the view;
            // playback then begins in onSurfaceTextureAvailable, which reads filePath from this
            // same call.
            if (mTextureView == null){
                //初始化 TextureView
                mTextureView = new TextureView(mActivity);
                mActivity.addContentView(mTextureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // Non-opaque so that areas the video leaves transparent show the content beneath.
                mTextureView.setOpaque(false);

                //设置播放surface
                mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                        // Creates the player, with its event listener, if none exists before the
                        // surface is handed over.
                        if (videoGiftPlayer == null){
                            initVideoGiftPlayer();
                        }
                        // width and height are the surface size in pixels.
                        videoGiftPlayer.setDisplaySurface(new Surface(surfaceTexture), width, height);
                        isSurfaceReady = true;

                        //设置 视频播放地址
                        String filePath = call.argument("filePath");
                        videoGiftPlayer.setVideoPath(filePath);
                        //开始播放
                        videoGiftPlayer.startPlay();
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                        // Tears the player down and forgets the view, so the next start builds a
                        // new player and a new TextureView. Returning true lets the TextureView
                        // release the SurfaceTexture itself.
                        isSurfaceReady = false;
                        //释放播放器资源
                        if (videoGiftPlayer != null){
                            videoGiftPlayer.stopPlay();
                            videoGiftPlayer.setDisplaySurface(null, 0, 0);
                            videoGiftPlayer.setEventListener(null);
                            videoGiftPlayer = null;
                        }
                        mTextureView = null;
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                    }
                });
            }

            // On a later start with the surface already up, the existing player switches to the
            // new file and plays; on the first start this is skipped because isSurfaceReady is
            // still false.
            if(isSurfaceReady && videoGiftPlayer != null){
                String filePath = call.argument("filePath");
                videoGiftPlayer.setVideoPath(filePath);
                //开始播放
                videoGiftPlayer.startPlay();
            }

            // Replies at once; the outcome of playback arrives later as an event.
            result.success(null);
            //停止视频播放
        } else if (call.method.equals("stop")) {
            // Stop leaves the player, view and surface in place, so the next start reuses them.
            if (videoGiftPlayer != null){
                videoGiftPlayer.stopPlay();
            }
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    //初始化视频播放器
    private void initVideoGiftPlayer(){
        // Does nothing when a player already exists, so calling it on every start keeps one player
        // with one listener.
        if (videoGiftPlayer == null){
            //初始化视频播放器
            videoGiftPlayer = new VideoGiftPlayer(mActivity);
            //设置播放器事件监听
            videoGiftPlayer.setEventListener(new VideoGiftPlayer.EventListener() {
                @Override
                public void onVideoEvent(int eventCode, int extra) {
                    // A playComplete event (3) yields a map with code 3 and a message. Code 0 and
                    // any unknown code build the map but post nothing.
                    final Map data = new HashMap();
                    data.put("code", eventCode);
                    switch (eventCode) {
                        case GiftPlayerEventCode_playSuccess:
                            break;
                        case GiftPlayerEventCode_fileNotExist:
                            data.put("message", "文件不存在");
                            // Posted to the UI thread since Flutter event sinks are used from the
                            // platform thread; the sink is checked inside the runnable because
                            // onCancel can clear it before the runnable runs.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mEventSink != null){
                                        mEventSink.success(data);
                                    }
                                }
                            });
                            break;
                        case GiftPlayerEventCode_formatError:
                            data.put("message", "播放失败");
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mEventSink != null){
                                        mEventSink.success(data);
                                    }
                                }
                            });
                            break;
                        case GiftPlayerEventCode_playComplete:
                            data.put("message", "播放完成");
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mEventSink != null){
                                        mEventSink.success(data);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                        }
                }
            });
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        mEventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        mEventSink = null;
    }

    //V2 embedding
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Only the activity is taken from the binding; the config-change and detach callbacks
        // below leave it unchanged.
        mActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }
}
