/*
 * Static volatile holder of the service-info Context, stored as given; null until set.
 */
package com.obronix.common.serviceinfo;

import android.content.Context;

public final class ServiceInfoContext {

    private static volatile Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
