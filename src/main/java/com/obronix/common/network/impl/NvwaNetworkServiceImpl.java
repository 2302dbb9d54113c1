/*
 * init records the application context for the network component. The interceptor is a public
 * field that stays null until a caller assigns it. The OkHttp client is built on first use and
 * then shared.
 */
package com.obronix.common.network.impl;

import android.app.Application;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.obronix.common.network.NetworkContext;
import com.obronix.common.network.api.HttpInterceptor;
import com.obronix.common.network.api.NvwaHttpClient;
import com.obronix.common.network.api.NvwaNetworkService;

import app.flutter.network.FlutterHttpClient;
import okhttp3.OkHttpClient;

/**
 * The app's client is the one FlutterHttpClient.HTTP_CLIENT configures (timeouts that a single
 * request may override, logging, proxy choice), built once.
 */
public class NvwaNetworkServiceImpl implements NvwaNetworkService {

    public HttpInterceptor httpInterceptor;

    /**
     * Suppliers.memoize builds the client once, on the first get, and returns that same instance
     * to every later caller and thread.
     */
    private final Supplier<OkHttpClient> client = Suppliers.memoize(() -> FlutterHttpClient.HTTP_CLIENT.get().build());

    @Override
    public void init(Application application) {
        NetworkContext.setAppContext(application);
    }

    @Override
    public HttpInterceptor getHttpInterceptor() {
        return httpInterceptor;
    }

    @Override
    public NvwaHttpClient getHttpClient() {
        // Each call returns a new NvwaHttpClient lambda, but every one of them hands out the one
        // memoized client.
        return client::get;
    }
}
