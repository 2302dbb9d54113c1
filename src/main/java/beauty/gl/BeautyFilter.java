/*
 * A single shared instance holds fifteen float effect values and a sticker path. Each setter
 * stores its value under the instance lock and at once forwards it to the factory's current
 * filter. If no filter exists yet, the value waits in the array for applyAll. Nothing reaches a
 * filter until init has created the factory, because liveFilter returns null before then. Turning
 * reshape off keeps the reshape numbers and changes only the enabled flag sent with them.
 */
package beauty.gl;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.inke.effects.EffectsNative;
import com.talrivan.beauty.filter.VideoFilterFactory;
import com.talrivan.beauty.filter.VideoFilterGLTex2D;
import com.zego.zegoliveroomplugin.ZegoLiveRoomPlugin;

import java.util.Arrays;

/**
 * Keeps the beauty, reshape and sticker settings and applies them to the live filter of the
 * factory it installs on the Zego plugin; a new filter gets them all once its effects are set up.
 */
public class BeautyFilter {
    /** Effect type of each stored value; the first BEAUTY_COUNT are beauty, the rest reshape. */
    private static final int[] TYPES = {
            EffectsNative.IKCV_EFFECT_BEAUTY_BASE, EffectsNative.IKCV_EFFECT_BEAUTY_SMOOTH,
            EffectsNative.IKCV_EFFECT_BEAUTY_WHITE, EffectsNative.IKCV_EFFECT_BEAUTY_PINK,
            EffectsNative.IKCV_EFFECT_BEAUTY_REDDEN, EffectsNative.IKCV_EFFECT_RESHAPE_FACE_THIN,
            EffectsNative.IKCV_EFFECT_RESHAPE_EYE_ENLARGE, EffectsNative.IKCV_EFFECT_RESHAPE_FOREHEAD,
            EffectsNative.IKCV_EFFECT_RESHAPE_NOSE_THIN, EffectsNative.IKCV_EFFECT_RESHAPE_MOUTH,
            EffectsNative.IKCV_EFFECT_RESHAPE_FACE_LITTLE, EffectsNative.IKCV_EFFECT_RESHAPE_CHIN,
            EffectsNative.IKCV_EFFECT_RESHAPE_FACE_NARROW, EffectsNative.IKCV_EFFECT_RESHAPE_CHEEK,
            EffectsNative.IKCV_EFFECT_RESHAPE_JAW};
    /**
     * Indexes 0 to 4 are always sent as enabled; indexes 5 to 14 follow reshapeEnable.
     */
    private static final int BEAUTY_COUNT = 5;
    private static final BeautyFilter INSTANCE = new BeautyFilter();

    /**
     * Indexed the same way as TYPES; every value starts at 0.
     */
    private final float[] values = new float[TYPES.length];
    private boolean reshapeEnable = true;
    private String materialPath;
    /**
     * Created once and kept across repeated init calls.
     */
    private VideoFilterFactory factory;

    public static BeautyFilter getInstance() {
        return INSTANCE;
    }

    /**
     * A second call reuses the same factory, so its filter and the stored values survive, but the
     * factory is handed to the plugin again each time.
     */
    public synchronized void init(Context context) {
        if (factory == null) {
            factory = new VideoFilterFactory(context);
        }
        ZegoLiveRoomPlugin.setExternalVideoFilterFactory(factory);
    }

    /**
     * Each setter's index must match its position in TYPES, e.g. setSmooth writes index 1, which
     * is sent as IKCV_EFFECT_BEAUTY_SMOOTH.
     */
    public void setBase(float value) {
        set(0, value);
    }

    public void setSmooth(float value) {
        set(1, value);
    }

    public void setWhite(float value) {
        set(2, value);
    }

    public void setPink(float value) {
        set(3, value);
    }

    public void setRedden(float value) {
        set(4, value);
    }

    public void setFaceThin(float value) {
        set(5, value);
    }

    public void setEyeEnlarge(float value) {
        set(6, value);
    }

    public void setForehead(float value) {
        set(7, value);
    }

    public void setNoseThin(float value) {
        set(8, value);
    }

    public void setMouth(float value) {
        set(9, value);
    }

    public void setFaceLittle(float value) {
        set(10, value);
    }

    public void setChin(float value) {
        set(11, value);
    }

    public void setFaceNarrow(float value) {
        set(12, value);
    }

    public void setCheek(float value) {
        set(13, value);
    }

    public void setJaw(float value) {
        set(14, value);
    }

    /**
     * Re-sends every reshape value, indexes 5 to 14, with the new flag, so switching back on
     * restores the earlier numbers.
     */
    public synchronized void setReshapeEnable(boolean enable) {
        reshapeEnable = enable;
        for (int i = BEAUTY_COUNT; i < TYPES.length; i++) {
            apply(i);
        }
    }

    /**
     * A null or empty path is sent with the sticker disabled; any other path enables it.
     */
    public synchronized void setMaterialPath(String path) {
        materialPath = path;
        applyMaterial();
    }

    /** Back to no beauty and no reshape; the reshape switch and the sticker stay. */
    public synchronized void reset() {
        Arrays.fill(values, 0f);
        applyAll();
    }

    /** Pushes every stored setting to the live filter. */
    public synchronized void applyAll() {
        for (int i = 0; i < TYPES.length; i++) {
            apply(i);
        }
        // With a null path a new filter gets no sticker call at all, while an empty path still
        // sends a disabled sticker.
        if (materialPath != null) {
            applyMaterial();
        }
    }

    /**
     * Synchronized so that a write and its apply cannot interleave with applyAll or reset.
     */
    private synchronized void set(int index, float value) {
        values[index] = value;
        apply(index);
    }

    /**
     * Only called from synchronized methods. The value goes out as its decimal string, e.g. 0.5f
     * becomes "0.5".
     */
    private void apply(int index) {
        VideoFilterGLTex2D filter = liveFilter();
        if (filter != null) {
            filter.applyParams(TYPES[index], index < BEAUTY_COUNT || reshapeEnable, String.valueOf(values[index]));
        }
    }

    private void applyMaterial() {
        VideoFilterGLTex2D filter = liveFilter();
        if (filter != null) {
            filter.applyParams(EffectsNative.IKCV_EFFECT_STICKER, !TextUtils.isEmpty(materialPath), materialPath);
        }
    }

    /**
     * Null before init, and also while the factory has no filter.
     */
    private VideoFilterGLTex2D liveFilter() {
        return factory == null ? null : factory.getFilter();
    }
}
