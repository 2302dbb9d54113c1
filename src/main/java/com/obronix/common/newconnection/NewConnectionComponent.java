/*
 * Registers one shared NewConnServiceImpl as the NewConnectionService provider in ServiceRegistry
 * before the application is created. The other lifecycle callbacks are passed to
 * AppLifecycleHelper with this component as the source.
 */
package com.obronix.common.newconnection;

import android.app.Application;
import android.content.Context;

import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.newconnection.impl.NewConnServiceImpl;

import framework.support.service.provider.Provider;
import framework.support.lifecycle.AppLifecycleHelper;
import framework.support.lifecycle.AppLifecycleListener;
import framework.support.service.ServiceRegistry;

public class NewConnectionComponent implements AppLifecycleListener {

    @Override
    public void onAppAttached(Application application) {
        AppLifecycleHelper.dispatchAttached(this, application);
    }

    @Override
    public void onAppForeground() {
        AppLifecycleHelper.dispatchForeground(this);
    }

    @Override
    public void onAppBackground() {
        AppLifecycleHelper.dispatchBackground(this);
    }

    @Override
    public void onAppDestroy() {
        AppLifecycleHelper.dispatchDestroy(this);
    }

    @Override
    public void onEvent(String event, Object... args) {
        AppLifecycleHelper.dispatchEvent(this, event, args);
    }

    /**
     * Intentionally left empty; nothing is set up before the base context is attached.
     */
    public void attachBaseContext(Context base) {

    }

    @Override
    public void beforeAppCreate(Application app) {
        // Created once and captured by the provider, so every getImpl call returns this same
        // instance.
        final NewConnectionService connectionService = new NewConnServiceImpl();
        ServiceRegistry.getInstance().registerService(NewConnectionService.class,
                new Provider<NewConnectionService>() {
                    @Override
                    public NewConnectionService getImpl() {
                        return connectionService;
                    }
                });
    }

    /**
     * Fixed value of 1700 reported to the lifecycle framework; changing it can change where this
     * component runs relative to others.
     */
    public short getPriority() {
        return 1700;
    }
}
