// Stand-in for the Zego SDK's external video capture device base (no capture in the stand-in).
package com.zego.zegoavkit2;

public abstract class ZegoVideoCaptureDevice {
}
