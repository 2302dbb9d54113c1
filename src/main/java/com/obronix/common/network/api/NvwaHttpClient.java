package com.obronix.common.network.api;

import okhttp3.OkHttpClient;

/**
 * The HTTP client of the network component.
 */
public interface NvwaHttpClient {
    OkHttpClient getClientImpl();
}
