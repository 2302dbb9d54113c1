/*
 * At application start, registers the network service and an atom-parameter service in
 * ServiceRegistry. It then initializes the network service and hands its HTTP client to
 * OkHttpClientManager. Both registrations come before the init calls, so code run during init can
 * already look the services up.
 */
package com.obronix.common.network;

import android.app.Application;
import android.content.Context;

import com.obronix.common.atom.api.AtomService;
import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.obronix.common.network.api.NvwaNetworkService;
import com.obronix.common.network.impl.NvwaNetworkServiceImpl;

import framework.support.lifecycle.AppLifecycleListener;
import framework.support.service.provider.Provider;
import framework.support.service.ServiceRegistry;

public class NetworkComponent implements AppLifecycleListener {

    @Override
    public void beforeAppCreate(final Application application) {

        final NvwaNetworkService service = new NvwaNetworkServiceImpl();
        // The provider returns the same instance each time: the one initialized below.
        ServiceRegistry.getInstance().registerService(NvwaNetworkService.class, new Provider<NvwaNetworkService>() {
            @Override
            public NvwaNetworkService getImpl() {
                return service;
            }
        });

        // NvwaURLBuilder reads the atom's common parameters through AtomService.
        ServiceRegistry.getInstance().registerService(AtomService.class, () -> () -> AtomManager.getInstance().getAtomModel().toNewMap());

        service.init(application);
        // OkHttpClientManager receives the client only after service.init has run.
        OkHttpClientManager.init(service.getHttpClient().getClientImpl(), application);
    }

    public void attachBaseContext(Context base) {

    }
}
