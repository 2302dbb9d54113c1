/*
 * Callback that LoginStateObserverManager calls on each registered listener at logout.
 */
package com.obronix.common.baselibcomponent.listener;

public interface LoginStateListener {
    void onLoginOut();
}
