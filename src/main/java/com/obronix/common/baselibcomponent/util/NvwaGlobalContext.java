/*
 * Static volatile holder of a Context, stored exactly as passed; get returns null until set.
 */
package com.obronix.common.baselibcomponent.util;

import android.content.Context;

public final class NvwaGlobalContext {

    private static volatile Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
