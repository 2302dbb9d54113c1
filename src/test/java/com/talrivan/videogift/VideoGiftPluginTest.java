/*
 * Checks that starting a video gift for a file that does not exist adds a TextureView to the
 * activity content. Once that view's surface becomes available, the plugin sends exactly one event
 * with code 1 and its message.
 */
package com.talrivan.videogift;

import static org.junit.Assert.assertEquals;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewGroup;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class VideoGiftPluginTest {

    @Test
    public void startOfMissingFileSendsEventOne() {
        Dart.start();
        ViewGroup content = Dart.activity().findViewById(android.R.id.content);
        Dart.Events events = Dart.listen("com.talrivan.cupid/videogift_event", null);

        String missing = content.getContext().getFilesDir() + "/missing.mp4";
        assertEquals("success null", Dart.call("com.talrivan.cupid/videogift", "start", Map.of("filePath", missing)).toString());
        // The player view is the last child added to the content view.
        TextureView view = (TextureView) content.getChildAt(content.getChildCount() - 1);
        // Robolectric creates no real surface, so the listener is called by hand with a 720 by
        // 1280 texture; the event is only expected after this callback.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // Runs the pending looper work so that the event reaches the listener before the checks.
        Dart.idle();

        assertEquals(1, events.events.size());
        assertEquals(Map.of("code", 1, "message", "文件不存在"), events.events.get(0));
    }
}
