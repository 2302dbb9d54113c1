/*
 * Keeps one shared list of logout listeners. notifyAllLoginOut calls each listener in registration
 * order on the caller's thread.
 */
package com.obronix.common.baselibcomponent.manager;

import com.obronix.common.baselibcomponent.listener.LoginStateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the SDK modules that the user has logged out.
 */
public final class LoginStateObserverManager {

    private static final LoginStateObserverManager INSTANCE = new LoginStateObserverManager();

    /**
     * Copy-on-write, so a listener added during a notification does not break the loop and is not
     * called in that pass. Duplicates are called once per registration.
     */
    private final List<LoginStateListener> listeners = new CopyOnWriteArrayList<>();

    public static LoginStateObserverManager getInstance() {
        return INSTANCE;
    }

    public void addLoginStateListener(LoginStateListener listener) {
        listeners.add(listener);
    }

    public void notifyAllLoginOut() {
        for (LoginStateListener listener : listeners) {
            listener.onLoginOut();
        }
    }
}
