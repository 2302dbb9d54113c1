/*
 * Supplies the SDK with a capture device that takes its frames from the media player: creating the
 * device registers it as the player's video data callback, and destroying it clears that callback,
 * both on the main thread.
 */
package com.talrivan.ktv.mediaplayer;

import android.os.Handler;
import android.os.Looper;

import com.zego.zegoavkit2.ZegoVideoCaptureDevice;
import com.zego.zegoavkit2.ZegoVideoCaptureFactory;
import com.zego.zegoliveroomplugin.module.mediaplayer.ZegoMediaPlayerController;

public class LXVideoCaptureFactory extends ZegoVideoCaptureFactory {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LXMediaPlayerVideoCapture capture;

    /**
     * One capture object serves the whole factory lifetime, so every create call returns this same
     * instance.
     */
    public LXVideoCaptureFactory() {
        capture = new LXMediaPlayerVideoCapture();
    }

    @Override
    public ZegoVideoCaptureDevice create(String deviceId) {
        // 在创建 ZegoVideoCaptureDevice 后设置 setVideoDataCallback
        // Posting makes the registration run on the main thread, and only after create has already
        // handed the device back.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ZegoMediaPlayerController.getInstance(0).setVideoDataCallback(capture, 4);
            }
        });
        return capture;
    }

    @Override
    public void destroy(ZegoVideoCaptureDevice zegoVideoCaptureDevice) {
        // The device argument is not used; the callback at index 0 is cleared whichever device is
        // destroyed.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ZegoMediaPlayerController.getInstance(0).setVideoDataCallback(null, 4);
            }
        });
    }
}
