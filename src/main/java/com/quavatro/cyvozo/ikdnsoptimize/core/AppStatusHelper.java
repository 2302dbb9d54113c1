/*
 * Counts started activities in one static counter updated by lifecycle callbacks, and tells the
 * listener when the count leaves or returns to zero; isForeground reads the same counter.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Foreground while at least one activity is started; reports each change.
 */
public class AppStatusHelper {

    private static int startedCount;

    public interface AppStatusChangedListener {
        void onChanged(boolean foreground);
    }

    public static boolean isForeground() {
        return startedCount > 0;
    }

    public static void attach(Application application, final AppStatusChangedListener listener) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment: only the move from 0 to 1 reports foreground, so a second
                // started activity stays silent.
                if (startedCount++ == 0) {
                    listener.onChanged(true);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The guard keeps the count from going below zero when a stop arrives without a
                // counted start, such as for an activity started before attach.
                if (startedCount > 0 && --startedCount == 0) {
                    listener.onChanged(false);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
