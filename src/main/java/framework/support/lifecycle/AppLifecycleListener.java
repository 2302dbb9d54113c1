/*
 * Callbacks for application lifecycle stages. Implementers must supply beforeAppCreate, and every
 * other method defaults to doing nothing.
 */
package framework.support.lifecycle;

import android.app.Application;

public interface AppLifecycleListener {

    default void onEvent(String event, Object... args) {
    }

    void beforeAppCreate(Application app);

    default void onAppAttached(Application app) {
    }

    default void onAppForeground() {
    }

    default void onAppBackground() {
    }

    default void onAppDestroy() {
    }
}
