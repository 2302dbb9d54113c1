package com.talrivan.ktv.mediaplayer;

import com.zego.zegoavkit2.IZegoMediaPlayerVideoPlayWithIndexCallback;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;

/**
 * The capture device fed by the media player's video frames (the frame plumbing is the SDK's).
 */
public class LXMediaPlayerVideoCapture extends ZegoVideoCaptureDevice implements IZegoMediaPlayerVideoPlayWithIndexCallback {
}
