/*
 * Registers, before the app is created, a provider that answers registry lookups for
 * NvwaConnService with an NvwaConnServiceImpl; attachBaseContext does nothing.
 */
package com.obronix.common.nvwaconnsdk;

import android.app.Application;
import android.content.Context;

import com.obronix.common.nvwaconnsdk.api.NvwaConnService;
import com.obronix.common.nvwaconnsdk.impl.NvwaConnServiceImpl;

import framework.support.service.provider.Provider;
import framework.support.lifecycle.AppLifecycleListener;
import framework.support.service.ServiceRegistry;

public class NvwaConnSdkComponent implements AppLifecycleListener {
    public void attachBaseContext(Context baseContext) {

    }

    @Override
    public void beforeAppCreate(Application app) {
        ServiceRegistry.getInstance().registerService(NvwaConnService.class, new Provider<NvwaConnService>() {
            @Override
            public NvwaConnService getImpl() {
                // Each getImpl call builds a new instance, and each instance adds its own
                // login-state listener in its constructor.
                return new NvwaConnServiceImpl();
            }
        });
    }
}
