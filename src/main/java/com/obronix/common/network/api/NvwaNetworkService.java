package com.obronix.common.network.api;

import android.app.Application;

/**
 * The network component's service, registered by NetworkComponent.
 */
public interface NvwaNetworkService {
    void init(Application application);

    /** Null when the app sets none. */
    HttpInterceptor getHttpInterceptor();

    NvwaHttpClient getHttpClient();
}
