package com.quavatro.ikpush;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push framework's entry: holds the listeners that tapped notifications are handed to.
 */
public final class PushFacade {
    private static final PushFacade INSTANCE = new PushFacade();

    private final List<PushListener> pushListeners = new CopyOnWriteArrayList<>();

    public static PushFacade getInstance() {
        return INSTANCE;
    }

    public void addPushListener(PushListener listener) {
        pushListeners.add(listener);
    }

    public List<PushListener> getPushListeners() {
        return pushListeners;
    }
}
