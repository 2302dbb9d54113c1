/*
 * Wires service info into the app lifecycle: before the app is created it registers a provider for
 * ServiceInfoService and stores the application context, and after that it forwards login and
 * logout events to a refresh strategy bound to the shared manager.
 */
package com.obronix.common.serviceinfo;

import android.app.Application;
import android.content.Context;

import com.obronix.common.serviceinfo.api.ServiceInfoService;
import com.obronix.common.serviceinfo.impl.ServiceInfoServiceImpl;

import framework.support.service.provider.Provider;
import framework.support.lifecycle.AppLifecycleListener;
import framework.support.service.ServiceRegistry;

public class ServiceInfoComponent implements AppLifecycleListener {

    /**
     * Bound to the manager's single static instance, so refreshes triggered here update the same
     * stores that getUrl reads.
     */
    public RefreshStrategy refreshStrategy = new RefreshStrategy(ServiceInfoManager.getInstance());

    public void attachBaseContext(Context baseContext) { }

    @Override
    public void beforeAppCreate(Application app) {
        ServiceRegistry.getInstance().registerService(ServiceInfoService.class, new Provider<ServiceInfoService>() {
            @Override
            public ServiceInfoService getImpl() {
                return new ServiceInfoServiceImpl();
            }
        });
        // readAssets loads the bundled configs through this context, so it must be set before any
        // store is built.
        ServiceInfoContext.setAppContext(app);
    }

    @Override
    public void onEvent(String event, Object... args) {
        // Only afterLogin and afterLogout trigger a refresh; any other event name is ignored.
        switch (event) {
            case "afterLogin":
                refreshStrategy.onLogin();
                break;
            case "afterLogout":
                refreshStrategy.onLogout();
                break;
        }
    }
}
