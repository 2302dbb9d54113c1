/*
 * Checks that beauty settings sent before any filter exists are the values a filter applies once
 * initEffect runs. Later settings reach that filter directly, and a filter whose effects were
 * never set up passes each texture through. EffectsNative records the applied values as strings
 * and keeps the set of enabled effect types.
 */
package app.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavatro.inke.effects.EffectsNative;
import com.talrivan.beauty.filter.VideoFilterGLTex2D;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;
import com.zego.zegoliveroomplugin.ZegoLiveRoomPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class BeautyPluginTest {
    private static final String CHANNEL = "com.talrivan.cupid/beauty";

    @Test
    public void valuesFromDartAreTheOnesTheFilterApplies() {
        Dart.start();
        // Single setters reply success with a null value.
        assertEquals("success null", Dart.call(CHANNEL, "setBeautySmooth", Map.of("value", 0.5)).toString());
        Map<String, Object> full = new HashMap<>();
        // Every key gets 0.25 except white (0.75) and jaw (0.125), so those two stand apart from
        // the rest when checked.
        for (String key : new String[]{"base", "smooth", "white", "pink", "redden", "faceThin", "eyeEnlarge",
                "foreHead", "noseThin", "mouth", "faceLittle", "chin", "faceNarrow", "cheek", "jaw"}) {
            full.put(key, 0.25);
        }
        full.put("white", 0.75);
        full.put("jaw", 0.125);
        assertEquals("success null", Dart.call(CHANNEL, "setFullBeautyParams", Map.of("beautyParams", full)).toString());
        // Face reshape is off before the filter is made, so jaw's value is still applied but its
        // type stays disabled, as checked below.
        assertEquals("success null", Dart.call(CHANNEL, "setFaceReshapeEnable", Map.of("enable", false)).toString());
        // loadSticker answers with the sticker path it was given.
        assertEquals("success /s.zip", Dart.call(CHANNEL, "loadSticker", Map.of("stickerZipPath", "/s.zip")).toString());

        // The camera pipeline asks the installed factory for a filter; its effects are set up on
        // the first frame of a licensed SDK, and then it gets every stored value.
        VideoFilterGLTex2D filter = (VideoFilterGLTex2D) ZegoLiveRoomPlugin.videoFilterFactory.create();
        filter.initEffect(720, 1280, RuntimeEnvironment.getApplication());
        // Values are stored as strings of the doubles sent, so 0.75 reads back as "0.75".
        assertEquals("0.75", EffectsNative.appliedValues.get(EffectsNative.IKCV_EFFECT_BEAUTY_WHITE));
        assertEquals("0.125", EffectsNative.appliedValues.get(EffectsNative.IKCV_EFFECT_RESHAPE_JAW));
        assertTrue(EffectsNative.enabledTypes.contains(EffectsNative.IKCV_EFFECT_BEAUTY_WHITE));
        assertFalse(EffectsNative.enabledTypes.contains(EffectsNative.IKCV_EFFECT_RESHAPE_JAW));
        assertEquals("/s.zip", EffectsNative.appliedValues.get(EffectsNative.IKCV_EFFECT_STICKER));

        // These calls come after initEffect, so chin 0.5 and the re-enabled reshape take effect on
        // the existing filter, jaw's type included.
        Dart.call(CHANNEL, "setReshapeChin", Map.of("value", 0.5));
        Dart.call(CHANNEL, "setFaceReshapeEnable", Map.of("enable", true));
        assertEquals("0.5", EffectsNative.appliedValues.get(EffectsNative.IKCV_EFFECT_RESHAPE_CHIN));
        assertTrue(EffectsNative.enabledTypes.contains(EffectsNative.IKCV_EFFECT_RESHAPE_JAW));
        // Reset sets white back to 0.0 on the live filter.
        assertEquals("success null", Dart.call(CHANNEL, "resetBeautyParams", null).toString());
        assertEquals("0.0", EffectsNative.appliedValues.get(EffectsNative.IKCV_EFFECT_BEAUTY_WHITE));
        // A method the plugin does not know answers not implemented.
        assertTrue(Dart.call(CHANNEL, "setGlow", null).notImplemented);
    }

    @Test
    public void unlicensedFilterPassesFramesThrough() {
        Dart.start();
        // This filter never gets initEffect, yet its client still sees textures 7 and 8 unchanged
        // and in order, as each frame is passed on.
        VideoFilterGLTex2D filter = (VideoFilterGLTex2D) ZegoLiveRoomPlugin.videoFilterFactory.create();
        List<Integer> textures = new ArrayList<>();
        filter.allocateAndStart(new ZegoVideoFilter.Client() {
            @Override
            public void onProcessCallback(int textureId, int width, int height, long timestamp) {
                textures.add(textureId);
            }

            @Override
            public void destroy() {
            }
        });
        filter.onProcessCallback(7, 720, 1280, 1L);
        filter.onProcessCallback(8, 720, 1280, 2L);
        assertEquals(List.of(7, 8), textures);
    }
}
