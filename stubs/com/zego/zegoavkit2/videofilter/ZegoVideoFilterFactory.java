// Stand-in for the Zego SDK's external video filter factory.
package com.zego.zegoavkit2.videofilter;

public abstract class ZegoVideoFilterFactory {

    public abstract ZegoVideoFilter create();

    public abstract void destroy(ZegoVideoFilter filter);
}
