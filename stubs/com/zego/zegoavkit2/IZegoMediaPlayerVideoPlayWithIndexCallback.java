// Stand-in for the Zego SDK's media-player video-data callback type (the stand-in decodes no frames).
package com.zego.zegoavkit2;

public interface IZegoMediaPlayerVideoPlayWithIndexCallback {
}
