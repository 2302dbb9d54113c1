// Stand-in for the Zego Flutter live-room plugin: keeps the external capture and filter factories
// the app installs, as the plugin hands them to the SDK.
package com.zego.zegoliveroomplugin;

import com.zego.zegoavkit2.ZegoVideoCaptureFactory;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory;

public class ZegoLiveRoomPlugin {
    public static ZegoVideoCaptureFactory videoCaptureFactory;
    public static ZegoVideoFilterFactory videoFilterFactory;

    public static void setExternalVideoCaptureFactory(ZegoVideoCaptureFactory factory) {
        videoCaptureFactory = factory;
    }

    public static void setExternalVideoFilterFactory(ZegoVideoFilterFactory factory) {
        videoFilterFactory = factory;
    }
}
