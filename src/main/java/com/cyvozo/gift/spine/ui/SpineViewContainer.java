package com.cyvozo.gift.spine.ui;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;

import org.cocos2dx.lib.SpineHeadEntity;

import app.spine.player.AnimQueuePlayer;
import rx.functions.Action1;

/**
 * Spine animations in a view: the renderer view of an AnimQueuePlayer as its child, one
 * animation at a time from the player's queue.
 */
public class SpineViewContainer extends FrameLayout {
    private final AnimQueuePlayer queuePlayer;

    public SpineViewContainer(Context context) {
        super(context);
        queuePlayer = new AnimQueuePlayer(context, null);
        addView(queuePlayer.player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnAnimListener(Action1<String> listener) {
        queuePlayer.setCompletionCallback(listener);
    }

    public void runAnim(String path, List<SpineHeadEntity> heads) {
        queuePlayer.enqueue(path, heads);
    }

    public void stopAnim() {
        queuePlayer.stop();
    }
}
