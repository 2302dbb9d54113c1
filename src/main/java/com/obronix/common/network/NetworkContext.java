package com.obronix.common.network;

import android.content.Context;

/**
 * The application context of the network component, set by NvwaNetworkService.init.
 */
public class NetworkContext {
    private static volatile Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }
}
