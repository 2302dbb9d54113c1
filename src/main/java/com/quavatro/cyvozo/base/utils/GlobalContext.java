package com.quavatro.cyvozo.base.utils;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;

/**
 * The application and its context for code that has no Context of its own. Set once by
 * MyApplication in the main process.
 */
public final class GlobalContext {

    private static Context sAppContext;
    private static Application sApplication;

    private GlobalContext() {
    }

    public static void setAppContext(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static String getPackageName() {
        return sAppContext.getPackageName();
    }

    public static ContentResolver getContentResolver() {
        return sAppContext.getContentResolver();
    }
}
