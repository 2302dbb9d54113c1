/*
 * Hooks the common connection component into app startup. The crash handler is set up from the
 * base context, and before the app is created, one service implementation is built and registered.
 * The registered provider returns that same instance on every lookup.
 */
package com.obronix.common.core;

import android.app.Application;
import android.content.Context;

import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.crash.NvwaCrashHandler;
import com.obronix.common.core.impl.NvwaCommonServiceImpl;

import framework.support.service.provider.Provider;
import framework.support.lifecycle.AppLifecycleListener;
import framework.support.service.ServiceRegistry;

public class NvwaCommonComponent implements AppLifecycleListener {

    public void attachBaseContext(Context context) {
        NvwaCrashHandler.getInstance().init(context);
    }

    @Override
    public void beforeAppCreate(Application application) {
        final NvwaCommonService service = new NvwaCommonServiceImpl();
        ServiceRegistry.getInstance().registerService(NvwaCommonService.class, new Provider<NvwaCommonService>() {
            @Override
            public NvwaCommonService getImpl() {
                return service;
            }
        });
    }

}
