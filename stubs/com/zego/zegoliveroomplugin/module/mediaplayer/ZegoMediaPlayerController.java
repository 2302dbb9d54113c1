// Stand-in for the Zego Flutter plugin's media-player controller: one controller per player index,
// keeping the video-data callback and its pixel format.
package com.zego.zegoliveroomplugin.module.mediaplayer;

import com.zego.zegoavkit2.IZegoMediaPlayerVideoPlayWithIndexCallback;

import java.util.HashMap;
import java.util.Map;

public class ZegoMediaPlayerController {
    private static final Map<Integer, ZegoMediaPlayerController> instances = new HashMap<>();

    public IZegoMediaPlayerVideoPlayWithIndexCallback videoDataCallback;
    public int videoDataFormat;

    public static synchronized ZegoMediaPlayerController getInstance(int index) {
        ZegoMediaPlayerController controller = instances.get(index);
        if (controller == null) {
            controller = new ZegoMediaPlayerController();
            instances.put(index, controller);
        }
        return controller;
    }

    public void setVideoDataCallback(IZegoMediaPlayerVideoPlayWithIndexCallback callback, int format) {
        videoDataCallback = callback;
        videoDataFormat = format;
    }
}
