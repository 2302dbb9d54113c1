/*
 * Runnable that calls finish() on the Activity it was built with, each time it runs.
 */
package app.pay.result;

import android.app.Activity;

public final class ActivityFinisher implements Runnable {
    public final Activity activity;

    public ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
