// Stand-in for the hardware video decoder (MediaExtractor and MediaCodec decoding into the
// render's external texture): decodes nothing. An MP4 file gives one frame (texture 0, none) and
// then its end, a file that is no MP4 an error; each is posted on the main looper.
package com.quavatro.gift.video.player;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class VideoDecoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String path;
    private final Listener listener;

    public VideoDecoder(String path, Listener listener) {
        this.path = path;
        this.listener = listener;
    }

    public void start() {
        if (!isMp4()) {
            handler.post(listener::onError);
            return;
        }
        handler.post(() -> listener.onFrame(0));
        handler.post(listener::onComplete);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    private boolean isMp4() {
        byte[] head = new byte[8];
        try (InputStream in = new FileInputStream(path)) {
            return in.read(head) == 8 && new String(head, 4, 4, "US-ASCII").equals("ftyp");
        } catch (IOException e) {
            return false;
        }
    }

    public interface Listener {
        void onFrame(int textureId);

        void onComplete();

        void onError();
    }
}
