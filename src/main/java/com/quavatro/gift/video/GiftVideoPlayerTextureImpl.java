/*
 * Drives one gift-video player that renders into a Flutter surface texture. The constructor sizes
 * the texture, wraps it in a Surface and creates the player. startPlay resolves a remote URL to a
 * file cached under the app's files directory, downloading it on an IO thread when absent, while
 * startPlayPath plays an existing local file. Playback always starts on the main thread through
 * mUIHandler, and player events are forwarded to the two callbacks set by the owner. stopPlay
 * tears down the player and, shortly after, the texture and surface.
 */
package com.quavatro.gift.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.quavatro.gift.video.player.VideoGiftPlayer;
import com.quavatro.cyvozo.base.utils.io.DownloadManager;

import io.flutter.view.TextureRegistry;

import java.io.File;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GiftVideoPlayerTextureImpl {
    public Context mContext;
    public VideoGiftPlayer mVideoPlayer = null;
    public Surface mSurface;
    public TextureRegistry.SurfaceTextureEntry mSurfaceTextureEntry;
    public SurfaceTexture mSurfaceTexture;
    public Handler mUIHandler = new Handler(Looper.getMainLooper());
    public Action1<Void> onFirstFrameCallBack;
    public Action1<Void> playEndCallBack;

    public void setFirstFrameCallBack(Action1<Void> callBack) {
        this.onFirstFrameCallBack = callBack;
    }

    public void setPlayEndCallBack(Action1<Void> callBack) {
        this.playEndCallBack = callBack;
    }

    public GiftVideoPlayerTextureImpl(Context context, TextureRegistry.SurfaceTextureEntry surfaceTextureEntry) {
        this.mContext = context;
        this.mSurfaceTextureEntry = surfaceTextureEntry;
        this.mSurfaceTexture = surfaceTextureEntry.surfaceTexture();
        int w = context.getResources().getDisplayMetrics().widthPixels;
        // The buffer is the screen width by a 16:9-tall height; a 1080-pixel-wide display gives
        // 1080 × 1920 (integer division).
        this.mSurfaceTexture.setDefaultBufferSize(w, (w * 16) / 9);
        this.mSurface = new Surface(this.mSurfaceTexture);
        initPlayerIfNeed();
    }

    /**
     * Recreates the player when stopPlay has cleared it, and reattaches the display surface at the
     * same 16:9 size on every call.
     */
    private void initPlayerIfNeed() {
        if (this.mVideoPlayer == null) {
            this.mVideoPlayer = new VideoGiftPlayer(this.mContext);
            this.mVideoPlayer.setEventListener(new VideoEventListener(), null);
        }
        int w = this.mContext.getResources().getDisplayMetrics().widthPixels;
        this.mVideoPlayer.setDisplaySurface(this.mSurface, w, (w * 16) / 9);
    }

    public void startPlay(final String path) {
        if (TextUtils.isEmpty(path) || this.mSurface == null) {
            return;
        }
        initPlayerIfNeed();
        // Filesystem checks and the download start run on an RxJava IO thread; any exception there
        // ends in DefaultSubscriber.onError.
        Observable.just(path).subscribeOn(Schedulers.io()).doOnNext(value -> {
            File file = new File(get3DGiftRootDir());
            if (!file.exists()) {
                file.mkdirs();
            }
            // Play the cached file if present, otherwise download it first
            File videoFilePath = new File(file, getVideoFileName(path));
            if (videoFilePath.exists()) {
                // The null check inside the posted task covers a stopPlay that ran between posting
                // and execution.
                this.mUIHandler.post(() -> {
                    VideoGiftPlayer videoGiftPlayer = this.mVideoPlayer;
                    if (videoGiftPlayer != null) {
                        videoGiftPlayer.setVideoPath(videoFilePath.getAbsolutePath());
                        this.mVideoPlayer.startPlay();
                    }
                });
                return;
            }
            DownloadManager.download(path, videoFilePath, new GiftDownloadListener() {
                @Override // com.quavatro.gift.video.GiftDownloadListener
                public void onSuccess(DownloadRecord record, String filePath) {
                    // The player is updated on the main thread, matching the cached-file path.
                    mUIHandler.post(() -> {
                        if (mVideoPlayer != null) {
                            mVideoPlayer.setVideoPath(filePath);
                            mVideoPlayer.startPlay();
                        }
                    });
                }

                @Override // com.quavatro.gift.video.GiftDownloadListener
                public void onFailure(DownloadRecord record, String filePath, String errorTxt) {
                }
            });
        }).subscribe(new DefaultSubscriber<>("GiftVideo"));
    }

    public void startPlayPath(String path) {
        if (TextUtils.isEmpty(path) || this.mSurface == null) {
            return;
        }
        initPlayerIfNeed();
        final File file = new File(path);
        // A missing local file is silently ignored and no callback fires.
        if (file.exists()) {
            this.mUIHandler.post(() -> {
                VideoGiftPlayer videoGiftPlayer = this.mVideoPlayer;
                if (videoGiftPlayer != null) {
                    videoGiftPlayer.setVideoPath(file.getAbsolutePath());
                    this.mVideoPlayer.startPlay();
                }
            });
        }
    }

    /**
     * sendEvent only decides whether the end callback fires here; the player's listener is
     * detached before the player is stopped.
     */
    public void stopPlay(boolean sendEvent) {
        Action1<Void> callback;
        if (sendEvent && (callback = this.playEndCallBack) != null) {
            callback.call(null);
        }
        VideoGiftPlayer videoGiftPlayer = this.mVideoPlayer;
        if (videoGiftPlayer != null) {
            videoGiftPlayer.setEventListener(null, null);
            this.mVideoPlayer.stopPlay();
            this.mVideoPlayer = null;
        }
        // Releasing the texture entry and surface is delayed 100 ms on the main thread, after
        // which both fields are null and the start methods return early.
        this.mUIHandler.postDelayed(() -> {
            if (this.mSurfaceTextureEntry != null) {
                try {
                    this.mSurfaceTextureEntry.release();
                } catch (Exception e) {
                }
                this.mSurfaceTextureEntry = null;
            }
            Surface surface = this.mSurface;
            if (surface != null) {
                surface.release();
                this.mSurface = null;
            }
        }, 100L);
    }

    /**
     * Event 0 triggers the first-frame callback and events 1, 2 and 3 trigger the play-end
     * callback; any other event is ignored.
     */
    public class VideoEventListener implements VideoGiftPlayer.EventListener {
        private VideoEventListener() {
        }

        @Override // com.quavatro.gift.video.player.VideoGiftPlayer.EventListener
        public void onVideoEvent(int event, int extra, Object arg) {
            if (event != 0) {
                if (event == 1 || event == 2 || event == 3) {
                    if (GiftVideoPlayerTextureImpl.this.playEndCallBack != null) {
                        GiftVideoPlayerTextureImpl.this.playEndCallBack.call(null);
                        return;
                    }
                    return;
                }
                return;
            }
            if (GiftVideoPlayerTextureImpl.this.onFirstFrameCallBack != null) {
                GiftVideoPlayerTextureImpl.this.onFirstFrameCallBack.call(null);
            }
        }
    }

    /**
     * Cache folder for downloaded videos, e.g. <filesDir>/3DGift; startPlay creates it when
     * absent.
     */
    private String get3DGiftRootDir() {
        return new File(this.mContext.getFilesDir(), "3DGift").getAbsolutePath();
    }

    private String getVideoFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String filename = path;
        String[] paths = filename.split("/");
        if (paths.length - 1 >= 0) {
            return paths[paths.length - 1];
        }
        return filename;
    }
}
