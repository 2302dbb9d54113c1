/*
 * Plays queued animation bundles one at a time on a CocosView that draws into a Flutter texture.
 * enqueue adds an item and calls playNext, which sends the next item to the view only while
 * nothing is playing. The view's completion listener clears playing, reports the finished path and
 * calls playNext again, so items chain until the queue is empty and stop runs. The playing and
 * released flags are shared by all these paths, and once release has run, enqueue, playNext and
 * the listener return early.
 */
package app.spine.player;

import android.content.Context;

import io.flutter.view.TextureRegistry;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import org.cocos2dx.lib.SpineHeadEntity;

import rx.functions.Action1;

import app.cocos.view.CocosView;

/**
 * 动画队列播放器
 */
public class AnimQueuePlayer {

    public final Queue<PlayItem> queue = new ArrayDeque<>();
    public CocosView player;
    public TextureRegistry.SurfaceTextureEntry textureEntry;
    /**
     * Set when an item is sent to the view and cleared by the completion listener or stop; it
     * keeps playNext from starting a second item over a running one.
     */
    public boolean playing;
    public boolean released;
    public Action1<String> completionCallback;

    public AnimQueuePlayer(Context context, TextureRegistry.SurfaceTextureEntry textureEntry) {
        this.textureEntry = textureEntry;
        createPlayer(context);
    }

    public final void createPlayer(Context context) {
        player = new CocosView(context, textureEntry);
        player.setPlayCompleteListener(path -> {
            // Clearing playing first lets the playNext at the end of the listener start the next
            // queued item.
            playing = false;
            if (released) {
                return;
            }
            if (completionCallback != null) {
                completionCallback.call(path);
            }

            playNext();
        });
        if (player != null) {
            player.resumeOnGlThread();
        }
        // A first playNext runs two seconds after creation; if the queue is still empty then, it
        // only calls stop.
        player.mainHandler.postDelayed(() -> {
            if (player != null)
                playNext();
        }, 2000L);
    }

    public final void playNext() {
        if (released) {
            return;
        }
        if (playing) {
            return;
        }
        PlayItem item = queue.poll();
        if (item != null) {
            playing = true;
            player.sendHeadEvent(item.path, item.entities);
        } else {
            stop();
        }
    }

    public void release() {
        released = true;
        if (player != null) {
            player.setPlayCompleteListener(null);
            player.destroy();
            player = null;
        }
    }

    public void stop() {
        queue.clear();
        if (playing && player != null) {
            player.onEnterBackground();
        }
        playing = false;
    }

    public void setCompletionCallback(Action1<String> callback) {
        this.completionCallback = callback;
    }

    public void notifyEmpty() {
        if (completionCallback != null) {
            completionCallback.call("");
        }
    }

    public void enqueue(String path, List<SpineHeadEntity> spineHeadEntities) {
        if (released) {
            return;
        }
        queue.add(new PlayItem(path, spineHeadEntities));
        playNext();
    }

    public static class PlayItem {
        public String path;
        public List<SpineHeadEntity> entities;

        public PlayItem(String path, List<SpineHeadEntity> entities) {
            this.path = path;
            this.entities = entities;
        }
    }
}
