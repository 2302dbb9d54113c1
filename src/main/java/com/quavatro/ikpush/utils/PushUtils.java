package com.quavatro.ikpush.utils;

import android.app.Activity;

public final class PushUtils {
    private PushUtils() {
    }

    /**
     * True when the given activity is the root of its task, i.e. the tap started the app cold and
     * no other activity of the app is under it.
     */
    public static boolean noOtherActivity(Activity activity) {
        return activity.isTaskRoot();
    }
}
