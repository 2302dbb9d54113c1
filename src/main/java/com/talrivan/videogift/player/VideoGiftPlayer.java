package com.talrivan.videogift.player;

import android.content.Context;

/**
 * The gift video player with the two-argument listener of the videogift overlay.
 */
public class VideoGiftPlayer extends com.quavatro.gift.video.player.VideoGiftPlayer {

    public VideoGiftPlayer(Context context) {
        super(context);
    }

    public void setEventListener(EventListener listener) {
        setEventListener(listener == null ? null : (event, extra, arg) -> listener.onVideoEvent(event, extra), null);
    }

    public interface EventListener {
        void onVideoEvent(int eventCode, int extra);
    }
}
