/*
 * Static dispatch methods, one per AppLifecycleListener callback. Every body is empty, so a call
 * neither invokes the listener nor reads its arguments.
 */
package framework.support.lifecycle;

import android.app.Application;

/**
 * No-op default implementations of the lifecycle callbacks.
 */
public final class AppLifecycleHelper {

    public static void dispatchEvent(AppLifecycleListener listener, String event, Object... args) {
    }

    public static void dispatchForeground(AppLifecycleListener listener) {
    }

    public static void dispatchAttached(AppLifecycleListener listener, Application app) {
    }

    public static void dispatchDestroy(AppLifecycleListener listener) {
    }

    public static void dispatchBackground(AppLifecycleListener listener) {
    }
}
