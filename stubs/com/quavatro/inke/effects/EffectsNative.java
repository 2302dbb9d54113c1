// Stand-in for the native beauty/face-effects SDK: no GPU work; it refuses the licence, hands out
// effect handles and keeps the parameters applied to live handles.
package com.quavatro.inke.effects;

import android.content.res.AssetManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EffectsNative {
    public static final int IKCV_INFER_MASK_FACEALIMENT = 1;

    public static final int IKCV_EFFECT_BEAUTY_BASE = 1;
    public static final int IKCV_EFFECT_BEAUTY_SMOOTH = 2;
    public static final int IKCV_EFFECT_BEAUTY_WHITE = 3;
    public static final int IKCV_EFFECT_BEAUTY_PINK = 4;
    public static final int IKCV_EFFECT_BEAUTY_REDDEN = 5;
    public static final int IKCV_EFFECT_RESHAPE_FACE_THIN = 11;
    public static final int IKCV_EFFECT_RESHAPE_EYE_ENLARGE = 12;
    public static final int IKCV_EFFECT_RESHAPE_FOREHEAD = 13;
    public static final int IKCV_EFFECT_RESHAPE_NOSE_THIN = 14;
    public static final int IKCV_EFFECT_RESHAPE_MOUTH = 15;
    public static final int IKCV_EFFECT_RESHAPE_FACE_LITTLE = 16;
    public static final int IKCV_EFFECT_RESHAPE_CHIN = 17;
    public static final int IKCV_EFFECT_RESHAPE_FACE_NARROW = 18;
    public static final int IKCV_EFFECT_RESHAPE_CHEEK = 19;
    public static final int IKCV_EFFECT_RESHAPE_JAW = 20;
    public static final int IKCV_EFFECT_STICKER = 30;

    private static int lastHandle;
    private static final Set<Integer> liveHandles = new HashSet<>();
    /** Per effect type: the last value applied to a live handle, and whether it is switched on. */
    public static final Map<Integer, String> appliedValues = new HashMap<>();
    public static final Set<Integer> enabledTypes = new HashSet<>();

    /** No licence server here: every licence is refused. */
    public static int checkLicense(String license) {
        return -1;
    }

    public static synchronized int init(Object thiz, String callbackName, int width, int height, AssetManager assets) {
        liveHandles.add(++lastHandle);
        return lastHandle;
    }

    public static void setOutput(int handle, int width, int height, int rotation) {
    }

    public static void initDetector(int handle, String modelDir, int mask, Object listener) {
    }

    public static void detect(int handle, byte[] nv21, int width, int height, int rotation, int format,
                              int mirror, boolean front, long timestamp) {
    }

    /** -1: nothing processed, the caller keeps its texture. */
    public static int process(int handle, int texture, float[] matrix, long timestamp) {
        return -1;
    }

    public static synchronized void uninit(int handle) {
        liveHandles.remove(handle);
    }

    public static synchronized void applyEffectParam(int handle, int type, boolean enable, String value, int extra) {
        if (!liveHandles.contains(handle)) {
            return;
        }
        appliedValues.put(type, value);
        if (enable) {
            enabledTypes.add(type);
        } else {
            enabledTypes.remove(type);
        }
    }
}
