/*
 * System memory callbacks that only log: the trim level as given at info, a low-memory call at
 * warning, and configuration changes not at all.
 */
package app.startup;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.quavatro.cyvozo.logger.IKLog;

/** Logs the memory warnings that the system sends to the app. */
public class MemoryObserver implements ComponentCallbacks2 {

    private static final String TAG = "MemoryObserver";

    @Override
    public void onTrimMemory(int level) {
        IKLog.i(TAG, "onTrimMemory: level = " + level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        IKLog.w(TAG, "onLowMemory");
    }
}
