// Stand-in for the cocos2d-x spine renderer view: draws nothing; each animation sent to it
// completes at once by posting onPlayComplete(path) on the main handler.
package app.cocos.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.flutter.view.TextureRegistry;

import java.util.List;

import org.cocos2dx.lib.SpineHeadEntity;

/**
 * Keeps the listener and only the latest posted completion, so backgrounding or destroying cancels
 * that one while completions posted earlier still reach the listener.
 */
public class CocosView extends View {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayCompleteListener listener;
    private Runnable playing;

    public CocosView(Context context, TextureRegistry.SurfaceTextureEntry textureEntry) {
        super(context);
    }

    public void setPlayCompleteListener(PlayCompleteListener listener) {
        this.listener = listener;
    }

    public void resumeOnGlThread() {
    }

    public void sendHeadEvent(String path, List<SpineHeadEntity> heads) {
        playing = () -> {
            if (listener != null) {
                listener.onPlayComplete(path);
            }
        };
        mainHandler.post(playing);
    }

    public void onEnterBackground() {
        mainHandler.removeCallbacks(playing);
    }

    public void destroy() {
        mainHandler.removeCallbacks(playing);
    }

    public interface PlayCompleteListener {
        void onPlayComplete(String path);
    }
}
