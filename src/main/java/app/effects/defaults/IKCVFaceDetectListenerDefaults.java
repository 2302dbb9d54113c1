/*
 * Gives a static no-op body for the face-detection callback; the listener and the CheetahResult
 * array are both ignored.
 */
package app.effects.defaults;

import com.quavatro.inke.effects.CheetahResult;
import com.quavatro.inke.effects.IKCVFaceDetectListener;

public final class IKCVFaceDetectListenerDefaults {
    /**
     * Default implementation of IKCVFaceDetectListener.faceDetectResult.
     */
    public static void faceDetectResult(IKCVFaceDetectListener listener, CheetahResult[] results) {
    }
}
