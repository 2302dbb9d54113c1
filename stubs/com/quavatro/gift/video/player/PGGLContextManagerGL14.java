// Stand-in for the EGL 1.4 context helper of the gift video renderer: no EGL; no context or
// surface is made.
package com.quavatro.gift.video.player;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;

public class PGGLContextManagerGL14 {
    public void initGLContext(int version) {
    }

    public void addSurface(Object surface) {
    }

    public void activateOurGLContext() {
    }

    public EGLSurface createEGLSurface(EGLBase10.MySurfaceHolder holder) {
        return null;
    }

    public void makeThisToCurrent(EGLSurface surface) {
    }

    public void presentToThis(EGLSurface surface) {
    }

    public EGLContext getEglContext() {
        return null;
    }

    public void releaseThisSurface(EGLSurface surface) {
    }

    public void releaseSurface() {
    }

    public void releaseContext() {
    }
}
