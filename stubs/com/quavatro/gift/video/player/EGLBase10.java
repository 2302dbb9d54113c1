// Stand-in for the EGL 1.0 helper of the gift video renderer: only the holder of a window surface.
package com.quavatro.gift.video.player;

import android.view.Surface;

public class EGLBase10 {
    public static class MySurfaceHolder {
        public MySurfaceHolder(Surface surface) {
        }
    }
}
