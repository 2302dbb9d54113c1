/*
 * startPlay checks the file, starts a VideoGiftRender on the stored surface, and starts a
 * VideoDecoder whose frames the render draws. setDisplaySurface and setVideoPath must come before
 * startPlay, because it reads their fields. The decoder callbacks end playback through stopPlay
 * and then report events, so render and decoder are shared between them.
 */
package com.quavatro.gift.video.player;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import java.io.File;

/**
 * Plays a gift video onto a display surface through VideoGiftRender. Events: 0 first frame,
 * 1 file missing, 2 the file cannot be played, 3 played to the end; they go to the listener on
 * the thread they arise on.
 */
public class VideoGiftPlayer {
    private EventListener listener;
    private Surface surface;
    private int width;
    private int height;
    private String path;
    private VideoGiftRender render;
    private VideoDecoder decoder;

    public VideoGiftPlayer(Context context) {
    }

    /**
     * The handler is not stored, so events are not posted through it.
     */
    public void setEventListener(EventListener listener, Handler handler) {
        this.listener = listener;
    }

    public void setDisplaySurface(Surface surface, int width, int height) {
        this.surface = surface;
        this.width = width;
        this.height = height;
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    public void startPlay() {
        // Releases any earlier decoder and render, so a second startPlay does not leave two
        // playbacks running.
        stopPlay();
        if (path == null || !new File(path).isFile()) {
            send(1);
            return;
        }
        render = new VideoGiftRender();
        render.start(surface, width, height);
        decoder = new VideoDecoder(path, new VideoDecoder.Listener() {
            // Per-playback flag, so event 0 is sent only for the first frame.
            private boolean first = true;

            @Override
            public void onFrame(int textureId) {
                render.renderTexture(textureId);
                if (first) {
                    first = false;
                    send(0);
                }
            }

            @Override
            public void onComplete() {
                // Teardown comes before the event, so a listener that restarts playback begins
                // from a released state.
                stopPlay();
                send(3);
            }

            @Override
            public void onError() {
                stopPlay();
                send(2);
            }
        });
        decoder.start();
    }

    public void stopPlay() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        if (render != null) {
            render.stop();
            render = null;
        }
    }

    private void send(int event) {
        // The local copy means the null check and the call see the same listener.
        EventListener l = listener;
        if (l != null) {
            l.onVideoEvent(event, 0, null);
        }
    }

    public interface EventListener {
        void onVideoEvent(int event, int extra, Object arg);
    }
}
